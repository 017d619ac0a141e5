package com.jalrovex.finance;

import android.graphics.Color;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Fades in the dim backdrop of the points popup: the animated value is the backdrop's alpha.
 */
final class PopupFadeListener implements ValueAnimator.AnimatorUpdateListener {
	final SignInActivity activity;
	final View contentView;

	PopupFadeListener(SignInActivity activity, View contentView) {
		this.activity = activity;
		this.contentView = contentView;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		// The animator must run over ints, since the value is cast to Integer. 0 is clear and 255
		// fully black.
		int alpha = (Integer) animation.getAnimatedValue();
		contentView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
	}
}
