package com.jalrovex.ui;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Moves EarnPercentView's sweep with the animator (0 to 1) and redraws it.
 */
final class AnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final EarnPercentView view;

    AnimUpdateListener(EarnPercentView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float animator; an int animator would throw ClassCastException here.
        view.mAnimPercent = (Float) animation.getAnimatedValue();
        view.invalidate();
    }
}
