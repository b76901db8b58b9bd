/*
 * Works as a Runnable that swaps two stacked images with a flip. It hides the image currently
 * shown, makes the other one visible and focused, and animates the newly visible image with a
 * Flip3dAnimation about image1's center.
 */
package de.talvorio.vermeer_mobile;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public final class SwapViews implements Runnable {
	private boolean mIsFirstView;
	
	ImageView image1;
	ImageView image2;

	public SwapViews(boolean start, ImageView v1, ImageView v2) {
		mIsFirstView = start;
		image1 = v1;
		image2 = v2;
	}

	public void run() {
		final float centerX = image1.getWidth() / 2.0f;
		final float centerY = image1.getHeight() / 2.0f;
		Flip3dAnimation rotation;

		if (mIsFirstView) {
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.VISIBLE);
			image2.requestFocus();
			rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
		} else {
			image2.setVisibility(View.GONE);
			image1.setVisibility(View.VISIBLE);
			image1.requestFocus();
			rotation = new Flip3dAnimation(90, 0, centerX, centerY);
		}

		// The animation runs for 300 ms and slows down as it ends. setFillAfter keeps the final
		// transform after it finishes.
		rotation.setDuration(300);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());

		if (mIsFirstView) {
			image2.startAnimation(rotation);
		} else {
			image1.startAnimation(rotation);
		}
	}
}
