/*
 * Draws a line chart of (label, value) pairs with a shaded area under the line, five value labels
 * down the left, one text label under each point, a bubble showing the last value, and optional
 * left and right titles. setValue copies the data, builds the five Y labels in calcYAxis and
 * invalidates. onDraw then lays out the plot from the view size and calls drawContent, drawY and
 * drawX, which share one Paint and one scratch Rect and set the paint state each needs. The plot
 * is revealed left to right: mAnimPercent scales a clip width, and runAnim drives it from 0 to 1
 * after the 300 ms delay that setValue posts.
 */
package com.jalrovex.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalrovex.financemaster.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EarnRateView extends View {

    private float mAxisTextSize;

    private int mAxisTextColor;

    private int mFillColor;

    private int mRateLineColor;

    private float mRateLineWidth;

    private int mTitleTextColor;

    private float mTitleTextSize;

    private String mTitleText;

    private String mTitleRightText;

    private float mCircleRadius;

    private float mLabelWidth;

    private float mLabelHeight;

    private float mLabelTextSize;

    private float mLabelTriangleHeight;

    /**
     * Five Y-axis labels from top to bottom, each formatted with mFormat; index 0 is always the
     * largest. drawContent parses the first and last back into floats, so the plotted scale uses
     * the same rounded values the labels show.
     */
    private String[] yAxis = new String[5];

    DecimalFormat mFormat = new DecimalFormat("0.000");

    /**
     * Pairs of X label and value, plotted left to right in list order. setValue only accepts two
     * or more, which keeps the count-minus-one divisions in drawing nonzero.
     */
    private List<Pair<String, Float>> mValues = new ArrayList<Pair<String, Float>>(7);

    /**
     * Shared by every drawing step; each step sets the style, color, size or alignment it relies
     * on instead of assuming earlier state.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Closed outline of the shaded area: the data polyline plus a drop to the chart bottom and a
     * return to the first point.
     */
    private Path mPath = new Path();

    /**
     * Open polyline through the data points only, stroked over the fill.
     */
    private Path mPathLine = new Path();

    private Rect mRect = new Rect();

    private Drawable mLabelDrawable;

    /**
     * Fraction of the plot width left unclipped: 0 hides the chart and 1 shows it whole. Written
     * by setValue and by each animation frame.
     */
    float mAnimPercent = 1.0f;

    public EarnRateView(Context context) {
        super(context);
        init(context, null);
    }

    public EarnRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EarnRateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Colors and sizes are fixed constants here. Sizes are dp values multiplied by the display
     * density, so 10 dp at density 3 is 30 pixels.
     */
    private void init(Context context, AttributeSet attrs) {
        final Resources res = getResources();

        float density = res.getDisplayMetrics().density;

        mTitleTextColor = 0xFF757575;
        mTitleTextSize = 10 * density;

        mAxisTextColor = 0xFFC8C9C3;
        mFillColor = 0xFFFFD9CE;
        mRateLineColor = 0xFFEC632B;

        mRateLineWidth = 1.6f * density;
        mAxisTextSize = 7.5f * density;
        mLabelTextSize = 10 * density;

        mCircleRadius = 4.2f * density;
        mLabelWidth = 40 * density;
        mLabelHeight = 20 * density;

        mLabelTriangleHeight = 5 * density;

        // Padding is in whole pixels from the dp values rounded by dip2px; onDraw measures the
        // plot and places the titles from these paddings.
        setPadding(dip2px(density, 17.5f), dip2px(density, 25f), dip2px(density, 17.5f),
                dip2px(density, 18f));

        mLabelDrawable = getResources().getDrawable(R.drawable.ic_rate_label);

    }

    /**
     * Adds 0.5 before truncating, which rounds positive results to the nearest pixel: 17.5 dp at
     * density 1.5 is 26.25, plus 0.5 is 26.75, truncated to 26.
     */
    private int dip2px(float density, float dpValue) {
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Same as setValue(values, true), so the new data is revealed with the animation.
     */
    public void setValue(List<Pair<String, Float>> values) {
        setValue(values, true);
    }

    public void setValue(List<Pair<String, Float>> values, boolean anim) {
        // Fewer than two points are ignored and the previous data stays, because drawing divides
        // the width by the point count minus one.
        if (values == null || values.size() < 2) {
            return;
        }

        // Stops a reveal in progress so its frame updates don't overwrite the percent set below.
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.cancel();
        }
        mValues.clear();
        mValues.addAll(values);
        float min = Float.MAX_VALUE;
        // max starts at 0 rather than at the lowest float, so when every value is negative the top
        // label is still 0.
        float max = 0f;
        for (Pair<String, Float> pair : mValues) {
            float curValue = pair.second;
            if (curValue < min) {
                min = curValue;
            }
            if (curValue > max) {
                max = curValue;
            }
        }
        calcYAxis(min, max);

        // The chart is hidden at zero percent, and the reveal starts 300 ms later; a reveal still
        // waiting from an earlier call is dropped.
        removeCallbacks(mStartAnim);
        if (anim) {
            mAnimPercent = 0f;
            postDelayed(mStartAnim, 300);
        } else {
            mAnimPercent = 1f;
        }

        invalidate();

    }

    public void setTitle(String title) {
        this.mTitleText = title;
        invalidate();
    }

    public void setTitleRight(String title) {
        this.mTitleRightText = title;
        invalidate();
    }

    private ValueAnimator mAnimation;

    /**
     * Kept as a single instance so that removeCallbacks in setValue can find a pending post.
     */
    private final Runnable mStartAnim = new Runnable() {
        @Override
        public void run() {
            runAnim();
        }
    };

    /**
     * Builds the animator once and reuses it: 0 to 1 over 1500 ms, with each frame storing the
     * percent and redrawing. A reveal that is already running is ended first, then started again
     * from 0.
     */
    public void runAnim() {
        if (mAnimation == null) {
            mAnimation = ValueAnimator.ofFloat(0f, 1f);
            mAnimation.setDuration(1500);
            mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAnimPercent = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        } else if (mAnimation.isRunning()) {
            mAnimation.end();
        }
        mAnimation.start();
    }

    /**
     * Fills yAxis with five evenly spaced labels, top down. A range above 0.004 is split into four
     * equal steps: min 2.0 and max 3.0 give step 0.25 and labels 3.000, 2.750, 2.500, 2.250,
     * 2.000.
     */
    private void calcYAxis(float min, float max) {
        int count = yAxis.length;
        float diff = (count - 1) * 0.001f;

        float step = 0.001f;
        if (max - min > diff) {
            step = (max - min) / (count - 1);
        } else if (max < diff && min >= 0) {
            for (int i = 0; i < count; i++) {
                yAxis[i] = mFormat.format((count - i - 1) * 0.001f);
            }
            return;
        }

        // A narrow range that does not fit the case above counts down from max by 0.001: max 3.002
        // gives 3.002, 3.001, 3.000, 2.999, 2.998, so the bottom label can fall below min.
        for (int i = 0; i < count; i++) {
            yAxis[i] = mFormat.format(max - i * step);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int DATA_COUNT = mValues.size();
        // Nothing is drawn before setValue has supplied data, or while the view has no height.
        if (DATA_COUNT == 0 || getHeight() <= 0) {
            return;
        }

        final float density = getResources().getDisplayMetrics().density;
        // Fixed dp bands: axisTop for the titles above the plot, axisBottom for the X labels, and
        // axisLeft for the Y label column. The plot gets what remains inside the padding.
        final float axisTop = 58 * density;
        final float axisBottom = 16 * density;
        final float axisLeft = 27.5f * density;
        float axisWidth = getWidth() - axisLeft - getPaddingRight() - getPaddingLeft();
        final float axisHeight = getHeight() - axisTop - axisBottom - getPaddingBottom();

        // y is the plot's bottom edge and also equals axisTop plus axisHeight, so the Y label
        // bands drawn by drawY end exactly where the plot does.
        float y = getHeight() - axisBottom - getPaddingBottom();
        // The clipped, animated content is drawn first. The axis labels are drawn after it and
        // outside its clip, so they show in full during the reveal.
        drawContent(canvas, y, axisHeight, axisWidth, axisLeft + getPaddingLeft());

        drawY(canvas, (int) axisLeft, axisTop, axisHeight);
        drawX(canvas, y, axisLeft + getPaddingLeft(), axisWidth);

    }

    private void drawContent(Canvas canvas, float bottom, float axisHeight, float axisWidth,
            float x) {
        int saveLayerId = canvas.save();
        // The clip width adds the end circle's radius and the line width so the marker at the last
        // point isn't cut off at full reveal. At mAnimPercent 0.5, only the left half of that
        // width is visible.
        float clipWidth = axisWidth + mCircleRadius + mRateLineWidth;
        canvas.clipRect(x, 0, clipWidth * mAnimPercent + x, bottom);

        final int DATA_COUNT = mValues.size();

        float max = Float.valueOf(yAxis[0]);
        float min = Float.valueOf(yAxis[yAxis.length - 1]);
        // bottomSpace is one Y label band. Values map linearly so that min lands half a band above
        // the bottom and max half a band below the top, at the centers of the last and first label
        // bands. With axisHeight 200 the band is 40, so min sits 20 above the bottom and max sits
        // 180 above it.
        float bottomSpace = axisHeight / yAxis.length;

        // Points are spaced evenly, with the first at x and the last at x plus axisWidth.
        float itemScale = axisWidth / (DATA_COUNT - 1);

        float dataPointY = 0;

        float finalItemX = 0;

        float firstDataPointY = 0;

        mPath.reset();
        mPathLine.reset();

        for (int i = 0; i < DATA_COUNT; i++) {
            Pair<String, Float> pair = mValues.get(i);

            dataPointY = bottom - bottomSpace / 2 - (pair.second.floatValue() - min)
                    / (max - min) * (axisHeight - bottomSpace);
            float curItemX = i * itemScale + x;
            if (i == 0) {
                mPath.moveTo(curItemX, dataPointY);
                mPathLine.moveTo(curItemX, dataPointY);
                firstDataPointY = dataPointY;
                continue;
            }

            mPath.lineTo(curItemX, dataPointY);
            mPathLine.lineTo(curItemX, dataPointY);

            if (i == (DATA_COUNT - 1)) {
                finalItemX = curItemX;
            }
        }

        // After the loop, dataPointY and finalItemX hold the last point. These three segments drop
        // from it to the bottom, run back left, and rise to the first point to close the fill
        // area.
        mPath.lineTo(finalItemX, bottom);
        mPath.lineTo(x, bottom);
        mPath.lineTo(x, firstDataPointY);
        mPath.close();

        mPaint.setStyle(Style.FILL);
        mPaint.setColor(mFillColor);
        // The fill is painted before the line so the stroke stays on top.
        canvas.drawPath(mPath, mPaint);

        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(mRateLineWidth);
        mPaint.setColor(mRateLineColor);
        canvas.drawPath(mPathLine, mPaint);

        // The end marker is a white disc with a ring in the line color and width, covering the
        // line's end.
        mPaint.setStyle(Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(finalItemX, dataPointY, mCircleRadius, mPaint);

        mPaint.setStyle(Style.STROKE);
        mPaint.setColor(mRateLineColor);
        canvas.drawCircle(finalItemX, dataPointY, mCircleRadius, mPaint);

        // labelBottom serves as the bubble's top edge. It sits one bubble height plus twice the
        // line width above the top of the circle, and the bubble's right edge is one radius past
        // the point.
        final float labelBottom = dataPointY - mCircleRadius - mRateLineWidth * 2 - mLabelHeight;
        final float labelLeft = finalItemX - mLabelWidth + mCircleRadius;
        mLabelDrawable.setBounds((int) labelLeft, (int) labelBottom,
                (int) (labelLeft + mLabelWidth), (int) (labelBottom + mLabelHeight));
        mLabelDrawable.draw(canvas);

        // The bubble shows the raw float of the last pair, not the three-decimal format used on
        // the axis.
        String label = String.valueOf(mValues.get(DATA_COUNT - 1).second);
        mPaint.setStyle(Style.FILL);
        mPaint.setTextSize(mLabelTextSize);
        mPaint.setColor(Color.WHITE);
        // The text rect leaves out the pointer height at the bottom of the bubble, so the value is
        // centered in the bubble's body.
        mRect.set((int) labelLeft, (int) labelBottom, (int) (labelLeft + mLabelWidth),
                (int) (labelBottom + mLabelHeight - mLabelTriangleHeight));
        drawText2Rect(label, canvas, mRect, mPaint, true);

        // Removes the reveal clip before the titles, which sit on the top padding line and would
        // otherwise be hidden during the animation.
        canvas.restoreToCount(saveLayerId);

        mPaint.setTextAlign(Align.LEFT);
        mPaint.setTextSize(mTitleTextSize);
        mPaint.setColor(mTitleTextColor);
        if (!TextUtils.isEmpty(mTitleText)) {
            canvas.drawText(mTitleText, getPaddingLeft(), getPaddingTop(), mPaint);
        }

        if (!TextUtils.isEmpty(mTitleRightText)) {
            mPaint.setTextAlign(Align.RIGHT);
            canvas.drawText(mTitleRightText, getWidth() - getPaddingRight(), getPaddingTop(), mPaint);
        }
    }

    /**
     * Each X label is centered in a cell one point-spacing wide, centered on its point and
     * reaching from the plot bottom to the bottom padding. drawText2Rect clips text longer than
     * the cell.
     */
    private void drawX(Canvas canvas, float bottom, float startX, float axisWidth) {
        mPaint.setStyle(Style.FILL);
        mPaint.setTextSize(mAxisTextSize);
        mPaint.setColor(mAxisTextColor);

        final int DATA_COUNT = mValues.size();
        final int rectBottom = getHeight() - getPaddingBottom();
        float itemScale = axisWidth / (DATA_COUNT - 1);

        for (int i = 0; i < DATA_COUNT; i++) {
            int rectLeft = (int) (startX - itemScale / 2 + i * itemScale);
            mRect.set(rectLeft, (int) bottom, (int) (rectLeft + itemScale), rectBottom);
            drawText2Rect(mValues.get(i).first, canvas, mRect, mPaint, true);
        }
    }

    /**
     * Here axisLeft is the width of the label column and axisRight is its left edge at the left
     * padding. Each label is left-aligned in one of five equal bands starting at axisTop, then a
     * 1-pixel line in the axis color runs down the column's right edge.
     */
    private void drawY(Canvas canvas, float axisLeft, float axisTop, float axisHeight) {
        final int axisRight = getPaddingLeft();

        final int itemHeight = (int) (axisHeight / yAxis.length);

        mPaint.setStyle(Style.FILL);
        mPaint.setTextSize(mAxisTextSize);
        mPaint.setColor(mAxisTextColor);

        for (int i = 0; i < yAxis.length; i++) {
            mRect.set(axisRight, (int) axisTop + itemHeight * i, (int) (axisRight + axisLeft),
                    (int) axisTop + (i + 1) * itemHeight);

            drawText2Rect(yAxis[i], canvas, mRect, mPaint, false);
        }

        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(1);
        canvas.drawLine(axisRight + axisLeft, axisTop, axisRight + axisLeft, axisTop + axisHeight,
                mPaint);

    }

    /**
     * Draws text vertically centered in r: the baseline is placed so the span from font top to
     * font bottom sits midway in the rect, and the text is clipped to r. Alignment is set on
     * mPaint, which is the paint every caller in this class passes. Null or empty text draws
     * nothing.
     */
    protected void drawText2Rect(String text, Canvas canvas, Rect r, Paint paint, boolean center) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        FontMetrics fontMetrics = paint.getFontMetrics();
        float y, x;

        if (center) {
            mPaint.setTextAlign(Align.CENTER);
            x = r.centerX();
        } else {
            mPaint.setTextAlign(Align.LEFT);
            x = r.left;
        }

        y = r.top + ((r.bottom - r.top - fontMetrics.bottom + fontMetrics.top) / 2)
                - fontMetrics.top;
        canvas.save();
        canvas.clipRect(r);
        canvas.drawText(text, x, y, paint);
        canvas.restore();

    }

}
