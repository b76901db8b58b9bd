/*
 * Moves a view along a quadratic curve rather than a straight line. initialize turns the eight
 * type/value pairs into pixel positions once the view and parent sizes are known.
 * applyTransformation then sets the translation for each frame from those positions. The positions
 * are filled in only by initialize, so they are valid only after Animation has initialized.
 */
package de.talvorio.vermeer_mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view like TranslateAnimation, but along a curve: a quadratic Bezier path from the start
 * to the end point, bent through the point (end x, start y). Used for the flying coins.
 */
public class ArcTranslateAnimation extends Animation {
    private final int mFromXType;
    private final float mFromXValue;
    private final int mToXType;
    private final float mToXValue;
    private final int mFromYType;
    private final float mFromYValue;
    private final int mToYType;
    private final float mToYValue;
    private float mFromX, mToX, mFromY, mToY;

    public ArcTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                 int fromYType, float fromYValue, int toYType, float toYValue) {
        mFromXType = fromXType;
        mFromXValue = fromXValue;
        mToXType = toXType;
        mToXValue = toXValue;
        mFromYType = fromYType;
        mFromYValue = fromYValue;
        mToYType = toYType;
        mToYValue = toYValue;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // resolveSize turns each value into pixels according to its type: absolute, relative to
        // the view, or relative to the parent.
        mFromX = resolveSize(mFromXType, mFromXValue, width, parentWidth);
        mToX = resolveSize(mToXType, mToXValue, width, parentWidth);
        mFromY = resolveSize(mFromYType, mFromYValue, height, parentHeight);
        mToY = resolveSize(mToYType, mToYValue, height, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float rest = 1 - interpolatedTime;
        // control point (mToX, mFromY)
        float dx = rest * rest * mFromX + 2 * rest * interpolatedTime * mToX + interpolatedTime * interpolatedTime * mToX;
        float dy = rest * rest * mFromY + 2 * rest * interpolatedTime * mFromY + interpolatedTime * interpolatedTime * mToY;
        t.getMatrix().setTranslate(dx, dy);
    }
}
