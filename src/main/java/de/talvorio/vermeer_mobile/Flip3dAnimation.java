/*
 * Rotates a view in 3D about the vertical axis between two angles, pivoting on a fixed point, as a
 * view Animation. initialize creates the Camera and applyTransformation uses it each frame, so the
 * animation has to be initialized before it runs.
 */
package de.talvorio.vermeer_mobile;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Flip3dAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private Camera mCamera;

    public Flip3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = mFromDegrees;
        // The angle moves linearly with the interpolated time, e.g. from 0 to 90 at
        // interpolatedTime 0.5 gives 45 degrees.
        float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        // save and restore stop each frame's rotation from adding to the last, so the camera keeps
        // no state between frames.
        camera.save();

        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Rotate around the given center point
        matrix.preTranslate(-centerX, -centerY);
        // The pre-translate moves the pivot to the origin before the rotation and the
        // post-translate moves it back, so the turn happens about (centerX, centerY) and not the
        // view's top-left corner.
        matrix.postTranslate(centerX, centerY);
    }
}
