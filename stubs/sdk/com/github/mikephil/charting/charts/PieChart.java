// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts.PieChart), with the
// set-ups the app calls. Draws the slices of the data it is given.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

public class PieChart extends View {

    private static final int DEFAULT_COLOR = 0xFF8CEAFF;

    /** The chart's legend: a row of colour marks with the slice names under the pie. */
    public static class Legend {
        boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Legend mLegend = new Legend();
    private final float mDensity;

    private PieData mData;
    private Highlight[] mHighlights;
    private OnChartValueSelectedListener mListener;
    private String mDescription = "Description";
    /**
     * The hole is off and both radii are 0 until they are set, unlike MPAndroidChart, which draws
     * a 50% hole inside a 55% transparent circle by default.
     */
    private boolean mDrawHole;
    private boolean mHoleTransparent;
    private boolean mDrawSliceText = true;
    private boolean mUsePercentValues;
    /**
     * Touch starts off here, so taps are ignored until setTouchEnabled(true) is called;
     * MPAndroidChart turns touch on by default.
     */
    private boolean mTouchEnabled;
    /**
     * Highlighting starts off here, unlike MPAndroidChart, which turns it on by default.
     */
    private boolean mHighlightEnabled;
    private float mHoleRadiusPercent;
    private float mTransparentCircleRadiusPercent;
    private float mExtraLeft;
    private float mExtraTop;
    private float mExtraRight;
    private float mExtraBottom;
    private float mRotationAngle = 270f;
    private float mPhase = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * mDensity);
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
        mHoleTransparent = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    /** true: values are written as shares of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    /** true: a tap highlights a slice and tells the listener. */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /** Room kept free around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left * mDensity;
        mExtraTop = top * mDensity;
        mExtraRight = right * mDensity;
        mExtraBottom = bottom * mDensity;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Clears the highlight. */
    public void setData(PieData data) {
        mData = data;
        mHighlights = null;
        invalidate();
    }

    /** null clears. */
    public void highlightValues(Highlight[] highlights) {
        mHighlights = highlights;
        invalidate();
    }

    /** The slices sweep out from the start angle. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        // The easing argument is ignored and this interpolator is always used, unlike
        // MPAndroidChart, which applies the easing option it is given.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float total() {
        float total = 0;
        for (Entry entry : mData.dataSet.entries) {
            total += entry.val;
        }
        return total;
    }

    private float radius() {
        float shift = mData != null ? mData.dataSet.selectionShift * mDensity : 0;
        return Math.max(0, Math.min(getWidth() - mExtraLeft - mExtraRight,
                getHeight() - legendHeight() - mExtraTop - mExtraBottom) / 2f - shift);
    }

    private float legendHeight() {
        return mLegend.enabled ? mTextPaint.getTextSize() * 2 : 0;
    }

    private float centerX() {
        return mExtraLeft + (getWidth() - mExtraLeft - mExtraRight) / 2f;
    }

    private float centerY() {
        return mExtraTop + (getHeight() - legendHeight() - mExtraTop - mExtraBottom) / 2f;
    }

    private float holeRadius(float outer) {
        return mDrawHole ? outer * mHoleRadiusPercent / 100f : 0;
    }

    private int colorAt(int index) {
        PieDataSet set = mData.dataSet;
        return set.colors.isEmpty() ? DEFAULT_COLOR : set.colors.get(index % set.colors.size());
    }

    private boolean isHighlighted(int index) {
        if (!mHighlightEnabled || mHighlights == null) {
            return false;
        }
        for (Highlight h : mHighlights) {
            if (h != null && h.xIndex == index && h.dataSetIndex == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.dataSet.entries.isEmpty()) {
            return;
        }
        float total = total();
        if (total <= 0) {
            return;
        }
        PieDataSet set = mData.dataSet;
        float cx = centerX();
        float cy = centerY();
        float outer = radius();
        float hole = holeRadius(outer);

        float angle = mRotationAngle;
        for (int i = 0; i < set.entries.size(); i++) {
            Entry entry = set.entries.get(i);
            float sweep = entry.val / total * 360f * mPhase;
            float r = outer + (isHighlighted(i) ? set.selectionShift * mDensity : 0);
            mSlicePaint.setColor(colorAt(i));
            float gap = set.entries.size() > 1 ? Math.min(set.sliceSpace, sweep) : 0;
            if (hole > 0) {
                // A ring: a stroke as wide as the space between hole and rim leaves the hole empty.
                float mid = (r + hole) / 2f;
                mSlicePaint.setStyle(Paint.Style.STROKE);
                mSlicePaint.setStrokeWidth(r - hole);
                mRect.set(cx - mid, cy - mid, cx + mid, cy + mid);
                canvas.drawArc(mRect, angle + gap / 2, sweep - gap, false, mSlicePaint);
            } else {
                mSlicePaint.setStyle(Paint.Style.FILL);
                mRect.set(cx - r, cy - r, cx + r, cy + r);
                canvas.drawArc(mRect, angle + gap / 2, sweep - gap, true, mSlicePaint);
            }
            drawSliceLabel(canvas, i, entry, total, cx, cy, (outer + hole) / 2f, angle + sweep / 2);
            angle += sweep;
        }

        if (hole > 0) {
            mSlicePaint.setStyle(Paint.Style.FILL);
            if (mTransparentCircleRadiusPercent > mHoleRadiusPercent) {
                mSlicePaint.setColor(0x64FFFFFF);
                canvas.drawCircle(cx, cy, outer * mTransparentCircleRadiusPercent / 100f, mSlicePaint);
            }
            if (!mHoleTransparent) {
                mSlicePaint.setColor(0xFFFFFFFF);
                canvas.drawCircle(cx, cy, hole, mSlicePaint);
            }
        }

        if (mDescription != null && mDescription.length() > 0) {
            mTextPaint.setColor(0xFF000000);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - 5 * mDensity, getHeight() - 5 * mDensity, mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        if (mLegend.enabled) {
            drawLegend(canvas);
        }
    }

    private void drawSliceLabel(Canvas canvas, int index, Entry entry, float total, float cx, float cy,
            float radius, float angle) {
        StringBuilder label = new StringBuilder();
        if (mDrawSliceText && index < mData.xVals.size()) {
            label.append(mData.xVals.get(index));
        }
        if (mData.drawValues) {
            float value = mUsePercentValues ? entry.val / total * 100f : entry.val;
            if (label.length() > 0) {
                label.append(' ');
            }
            label.append(mData.valueFormatter != null ? mData.valueFormatter.getFormattedValue(value) : String.valueOf(value));
        }
        if (label.length() == 0) {
            return;
        }
        double rad = Math.toRadians(angle);
        mTextPaint.setColor(mData.valueTextColor);
        canvas.drawText(label.toString(), cx + (float) (radius * Math.cos(rad)),
                cy + (float) (radius * Math.sin(rad)) - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }

    private void drawLegend(Canvas canvas) {
        float size = mTextPaint.getTextSize();
        float x = 5 * mDensity;
        float y = getHeight() - size;
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mSlicePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mData.xVals.size(); i++) {
            mSlicePaint.setColor(colorAt(i));
            canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, mSlicePaint);
            x += size;
            mTextPaint.setColor(0xFF000000);
            canvas.drawText(mData.xVals.get(i), x, y, mTextPaint);
            x += mTextPaint.measureText(mData.xVals.get(i)) + size;
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        // Only the lift of a tap is handled, so dragging never rotates the pie, unlike
        // MPAndroidChart, where rotating by touch is on by default.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = sliceAt(event.getX(), event.getY());
            if (index < 0 || !mHighlightEnabled) {
                highlightValues(null);
                if (mListener != null) {
                    mListener.onNothingSelected();
                }
            } else {
                Highlight highlight = new Highlight(index, 0);
                highlightValues(new Highlight[] { highlight });
                if (mListener != null) {
                    mListener.onValueSelected(mData.dataSet.entries.get(index), 0, highlight);
                }
            }
        }
        return true;
    }

    /** The slice under the point, or -1 when the point is off the ring. */
    private int sliceAt(float x, float y) {
        float total = total();
        float cx = centerX();
        float cy = centerY();
        double distance = Math.hypot(x - cx, y - cy);
        float outer = radius();
        float hole = holeRadius(outer);
        if (total <= 0 || distance > outer || distance < hole) {
            return -1;
        }
        double angle = Math.toDegrees(Math.atan2(y - cy, x - cx)) - mRotationAngle;
        angle = ((angle % 360) + 360) % 360;
        float start = 0;
        for (int i = 0; i < mData.dataSet.entries.size(); i++) {
            start += mData.dataSet.entries.get(i).val / total * 360f;
            if (angle < start) {
                return i;
            }
        }
        return -1;
    }
}
