/*
 * Draws the TextView's text over a ring split into two arcs, the huoqi and dingqi colors, with
 * sizes in degrees that always add up to 360. setVal turns a 0..1 share into those angles and sets
 * mAnimPercent to 0. onDraw then paints the first mAnimPercent of the full circle, with a grey
 * ring underneath until mAnimPercent reaches 1. runAnim runs a 0→1 ValueAnimator over
 * ANIM_DURATION ms.
 */
package com.jalrovex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 年收益率，显示定期、活期比例的内容
 */
public class EarnPercentView extends TextView {

    private int mBgColor;
    private int mHuoqiColor;
    private int mDingqiColor;
    private int mDisableColor;
    //color end

    private float mHuoqiVal = 100;
    private float mDingqiVal = 260;
    private float mDivWidth;
    private float mStrokeWidth;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    private RectF mDivRect = new RectF();

    private ValueAnimator mAnimation;
    static final int ANIM_DURATION = 1500;
    /**
     * A value of 1 draws the whole ring, and any other value also draws the grey ring underneath.
     */
    float mAnimPercent = 1;

    /**
     * 是否是无效状态
     */
    private boolean mIsDisabled = false;

    public EarnPercentView(Context context) {
        super(context);
        init(context, null);
    }

    public EarnPercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EarnPercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The strokeWidth read here is replaced in onSizeChanged.
     */
    private void init(Context context, AttributeSet attrs) {
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EarnPercentView);
        mBgColor = a.getColor(R.styleable.EarnPercentView_bgColor, context.getResources().getColor(R.color.def_bg));
        mHuoqiColor = a.getColor(R.styleable.EarnPercentView_huoqiColor, 0xff12bfbe);
        mDingqiColor = a.getColor(R.styleable.EarnPercentView_dingqiColor, 0xffff8b6c);
        mDisableColor = a.getColor(R.styleable.EarnPercentView_disableColor, 0xffe0e0e0);

        mDivWidth = a.getDimension(R.styleable.EarnPercentView_divWidth, density * 5.4f);
        mStrokeWidth = a.getDimension(R.styleable.EarnPercentView_strokeWidth, density * 42);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float wid;
        // Fits the ring to the shorter side. For example, with w=400, h=300, no padding and
        // density 2: wid=300, stroke=min(84,60)=60, wid=240, rect (80,30)-(320,270).
        if (w > h) {
            wid = (h - getPaddingTop() - getPaddingBottom());
        } else {
            wid = (w - getPaddingLeft() - getPaddingRight());
        }
        mStrokeWidth = Math.min(getResources().getDisplayMetrics().density * 42, wid * 0.2f);
        // The stroke is centred on mRect's outline, so shrinking by one stroke width keeps the
        // ring inside the measured area.
        wid = wid - mStrokeWidth;
        float left = (w - wid) / 2;
        float top = (h - wid) / 2;
        mRect.set(left, top, left + wid, top + wid);
        // A bar divWidth thick that crosses the ring at 3 o'clock; onDraw rotates it to cut gaps
        // between the arcs.
        mDivRect.set(mRect.right - mStrokeWidth, mRect.centerY() - mDivWidth / 2, mRect.right + mStrokeWidth, mRect.centerY() + mDivWidth / 2);
    }

    public void setVal(float val) {
        // -1 marks the disabled state: only the grey ring and the text are drawn.
        if (val == -1) {
            mIsDisabled = true;
            invalidate();
        } else {
            mIsDisabled = false;
            val = Math.max(0, Math.min(val, 1));

            // Only exactly 0 or 1 give a single-color ring. Other shares are held to 15..345
            // degrees so both arcs stay visible; for example, 0.02 → 7.2 → 15, with dingqi at 345.
            if (val == 0) {
                mDingqiVal = 360;
                mHuoqiVal = 0;
            } else if(val == 1){
                mDingqiVal = 0;
                mHuoqiVal = 360;
            }else{
                val = val * 360;
                if (val < 15) {
                    val = 15;
                } else if (val > 345) {
                    val = 345;
                }
                mHuoqiVal = val;
                mDingqiVal = 360 - mHuoqiVal;
            }

            // Draws the grey placeholder ring first; mAnimPercent stays 0 until the posted task
            // starts the sweep.
            mAnimPercent = 0;
            invalidate();
            postDelayed(new ResetPercentTask(this), 300);
        }
    }

    public void runAnim() {
        // The animator is created once. Ending a running one first lets start() begin again from
        // 0.
        if (mAnimation == null) {
            mAnimation = ValueAnimator.ofFloat(0f, 1f);
            mAnimation.setDuration(ANIM_DURATION);
            mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimation.addUpdateListener(new AnimUpdateListener(this));

        } else if (mAnimation.isRunning()) {
            mAnimation.end();
        }

        mAnimation.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBgColor);

        if (mIsDisabled || mAnimPercent != 1) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setColor(mDisableColor);
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width() / 2, mPaint);
        }

        if (mIsDisabled) {
            super.onDraw(canvas);
        } else {
            // The sweep is filled with huoqi first and the rest goes to dingqi. For example, with
            // mHuoqiVal=90 and mAnimPercent=0.5: sweep 180, huoqi 90, dingqi 90.
            float huoqi = 360 * mAnimPercent;
            if (mHuoqiVal < huoqi) {
                huoqi = mHuoqiVal;
            }

            float dingqi = 0;
            if (huoqi < 360 * mAnimPercent) {
                dingqi = 360 * mAnimPercent - huoqi;
            }

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setColor(mHuoqiColor);
            canvas.drawArc(mRect, -90, huoqi, false, mPaint);

            if (dingqi > 0) {
                mPaint.setColor(mDingqiColor);
                canvas.drawArc(mRect, -90 + huoqi, dingqi, false, mPaint);
            }

            // Gaps are drawn only when both arcs exist. The rotations add up: -90 moves the bar to
            // 12 o'clock, then a further mHuoqiVal moves it to the boundary between the arcs.
            if (!(mHuoqiVal == 0 || mHuoqiVal == 360)) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mBgColor);
                canvas.save();
                if (360 * mAnimPercent > 0) {
                    canvas.rotate(-90, mRect.centerX(), mRect.centerY());
                    canvas.drawRect(mDivRect, mPaint);
                }
                if (dingqi > 0) {
                    canvas.rotate(mHuoqiVal, mRect.centerX(), mRect.centerY());
                    canvas.drawRect(mDivRect, mPaint);
                }
                canvas.restore();
            }
            // The text is drawn last so it sits on top of the ring.
            super.onDraw(canvas);
        }
    }

}
