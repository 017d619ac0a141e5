package com.jalrovex.finance;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Posted to the pig once it is laid out, so its size is known: the pig rocks around its bottom
 * centre and its shadow sways under it, both on the same pulse and forever.
 */
final class PigAnimRunnable implements Runnable {
	final SignInActivity activity;
	final ImageView pig;
	final ImageView shadow;

	PigAnimRunnable(SignInActivity activity, ImageView pig, ImageView shadow) {
		this.activity = activity;
		this.pig = pig;
		this.shadow = shadow;
	}

	@Override
	public final void run() {
		// The pivot is the bottom centre. For a pig 100 wide and 120 high it is (50, 120).
		Animation rock = activity.new RotateAnim(pig.getWidth() / 2f, pig.getHeight());
		rock.setDuration(1200);
		rock.setRepeatCount(Animation.INFINITE);
		pig.startAnimation(rock);

		Animation sway = activity.new TranslateAnim(shadow.getWidth() / 8f);
		// Both animations run for 1200 ms and repeat forever, so the pig and its shadow stay in
		// step.
		sway.setDuration(1200);
		sway.setRepeatCount(Animation.INFINITE);
		shadow.startAnimation(sway);
	}
}
