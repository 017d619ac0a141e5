package com.anim.core;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Animates a float between the given values and reports each frame to its update listeners.
 */
public class FloatAnimator {

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(FloatAnimator animation);
    }

    private final ValueAnimator mAnimator;

    private FloatAnimator(float... values) {
        mAnimator = ValueAnimator.ofFloat(values);
    }

    public static FloatAnimator ofFloat(float... values) {
        return new FloatAnimator(values);
    }

    public FloatAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void addUpdateListener(final AnimatorUpdateListener listener) {
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onAnimationUpdate(FloatAnimator.this);
            }
        });
    }

    public Object getAnimatedValue() {
        return mAnimator.getAnimatedValue();
    }

    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    public void start() {
        mAnimator.start();
    }

    public void end() {
        mAnimator.end();
    }

    public void cancel() {
        mAnimator.cancel();
    }
}
