package com.jalrovex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track with a round knob at its left (off) or right (on) end. A tap flips
 * it and tells the listener; setStatus changes it silently.
 */
public class SlideSwitch extends View {

    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;

    public interface OnSwitchChangedListener {
        void onSwitchChanged(SlideSwitch switchView, int state);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private int mState = SWITCH_OFF;
    private OnSwitchChangedListener mListener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that a tap reaches performClick.
        setClickable(true);
    }

    /**
     * Changes the state without calling the listener.
     */
    public void setStatus(boolean on) {
        mState = on ? SWITCH_ON : SWITCH_OFF;
        invalidate();
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // Flipped before the listener runs, so it sees the new state; super then calls any
        // OnClickListener.
        mState = mState == SWITCH_ON ? SWITCH_OFF : SWITCH_ON;
        invalidate();
        if (mListener != null) {
            mListener.onSwitchChanged(this, mState);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 52×30dp; resolveSize still honours exact and at-most specs.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // Half the height makes the track ends semicircles, and the knob centre sits one radius in
        // from the chosen end.
        float radius = h / 2;
        mTrack.set(0, 0, getWidth(), h);
        mPaint.setColor(mState == SWITCH_ON ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);

        // The knob is inset by 1/15 of the height; at 30 px that is 2 px, giving a knob radius of
        // 13.
        float inset = h / 15;
        float knobX = mState == SWITCH_ON ? getWidth() - radius : radius;
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(knobX, radius, radius - inset, mPaint);
    }
}
