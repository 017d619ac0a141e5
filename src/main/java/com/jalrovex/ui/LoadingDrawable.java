package com.jalrovex.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A turning arc drawn as the indeterminate drawable of a progress view. The light variant is
 * white, for dark backgrounds; the other is grey.
 */
public class LoadingDrawable extends Drawable implements Animatable {

    private static final long TURN_DURATION = 1000;

    /**
     * Used only to reach resources for the display density.
     */
    private final View mParent;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final ValueAnimator mAnimator;
    private float mRotation;

    public LoadingDrawable(View parent, boolean light) {
        mParent = parent;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(light ? 0xFFFFFFFF : 0xFF999999);
        mPaint.setStrokeWidth(3 * parent.getResources().getDisplayMetrics().density);

        // One full turn per second, repeated without end; the linear interpolator keeps the speed
        // even.
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(TURN_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The arc is inset by the stroke width so the stroke stays inside the bounds; 48 px bounds
        // with a 6 px stroke give a 36 px square arc.
        float inset = mPaint.getStrokeWidth();
        float size = Math.min(bounds.width(), bounds.height()) - 2 * inset;
        mArcBounds.set(bounds.centerX() - size / 2, bounds.centerY() - size / 2,
                bounds.centerX() + size / 2, bounds.centerY() + size / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        // A 270° arc starting at mRotation, so the 90° gap is what turns.
        canvas.drawArc(mArcBounds, mRotation, 270f, false, mPaint);
    }

    @Override
    public void start() {
        // Calling start() while it is running does not restart it.
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        // After cancel the arc stays at the angle it had reached.
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    @Override
    public int getIntrinsicWidth() {
        // Intrinsic size is a 24dp square.
        return (int) (24 * mParent.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getIntrinsicHeight() {
        return getIntrinsicWidth();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because only the anti-aliased arc is painted and the rest stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
