package de.talvorio.vermeer_mobile;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Listens to the first half of a card flip: when the turned view stands edge-on, SwapViews shows
 * the other view and turns it the rest of the way.
 */
public final class DisplayNextView implements Animation.AnimationListener {
	private boolean mCurrentView;
	ImageView image1;
	ImageView image2;

	public DisplayNextView(boolean currentView, ImageView image1, ImageView image2) {
		mCurrentView = currentView;
		this.image1 = image1;
		this.image2 = image2;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		image1.post(new SwapViews(mCurrentView, image1, image2));
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
