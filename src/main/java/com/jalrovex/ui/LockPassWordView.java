/*
 * Shows a 3×3 gesture-lock grid and turns a finger path across it into a comma-separated string of
 * point indices. A touch that starts on a point begins a pattern, and moving adds each newly
 * entered point to sPoints and marks it selected. Lifting the finger resets a one-point tap, flags
 * a too-short pattern, or disables touch and hands the string to the OnCompleteListener. onDraw
 * lays out the grid on its first call, then paints the segments and one ring per point coloured by
 * its state; a Timer clears the pattern after a delay.
 */
package com.jalrovex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.jalrovex.data.LockPoint;
import com.jalrovex.financemaster.R;
import com.jalrovex.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手势密码界面
 */
public class LockPassWordView extends View {
    private static final boolean DEBUG = false;
    private static final String TAG = "LockPassWordView";
    /**
     * 图形画笔
     */
    private Paint mPaint;
    /**
     * 矩形区宽
     */
    private float viewWidth = 0;
    /**
     * 矩形区高
     */
    private float viewHeight = 0;
    /**
     * 宫格圆环画线的粗细
     */
    private int strokeWith = 0;
    /**
     * 宫格圆环默认颜色
     */
    private int defaultColor = 0;
    /**
     * 宫格圆环错误颜色
     */
    private int errorColor = 0;
    /**
     * 宫格所有点
     */
    private LockPoint[][] mPoints;
    /**
     * 宫格圆环半径
     */
    private float circleRadius = 0;
    /**
     * 是否缓存过了
     */
    private boolean isCache;
    /**
     * 已选择的点
     */
    private List<LockPoint> sPoints = new ArrayList<LockPoint>();
    /**
     * 移动的坐标,及没有移动到圆的坐标(绘制move线)
     */
    float moveingX, moveingY;

    /**
     * Angle of the segment drawn most recently, in degrees; drawLine recomputes it with getDegrees
     * for every segment.
     */
    float myDegrees;
    /**
     * 是否在移动
     */
    private boolean movingNoPoint = false;

    /**
     * 默认验证密码错误的清除时间
     */
    private long CLEAR_TIME = 500;

    /**
     * On finger-up, patterns with fewer points than this, but more than one, are rejected; below
     * it, toPointString also returns an empty string.
     */
    private int passwordMinLength = 3;

    private OnCompleteListener mCompleteListener;

    /**
     * Alpha put on the paint before segments are drawn; clearPassword raises it to 130 before its
     * delayed clear.
     */
    private int lineAlpha = 50;

    /**
     * While false, onTouchEvent returns false and ignores every event; it is cleared when a
     * complete pattern goes to the listener and set again by reset, markError or enableTouch.
     */
    private boolean isTouch = true;
    /**
     * True only from an ACTION_DOWN that lands on a point until the next ACTION_UP; points are
     * added to sPoints only while it is set.
     */
    private boolean checking = false;

    /**
     * Every constructor creates an empty 3×3 array, whose cells stay null until initCache fills
     * them on the first draw.
     */
    public LockPassWordView(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPoints = new LockPoint[3][3];
    }

    public LockPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPoints = new LockPoint[3][3];
    }

    public LockPassWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPoints = new LockPoint[3][3];
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Layout needs the measured size, so it is computed on the first draw rather than in a
        // constructor, and then kept for later draws.
        if (!isCache) {
            initCache();
        }
        drawToCanvas(canvas);
    }

    /**
     * 绘制到画布
     *
     * @param canvas
     */
    private void drawToCanvas(Canvas canvas) {
        // 绘制选择的点
        if (sPoints.size() > 0) {
            // Segments are drawn before the rings so that the rings and finger bitmaps cover the
            // line ends; each segment joins consecutive entries of sPoints in the order they were
            // chosen.
            int lastAlpha = mPaint.getAlpha();
            mPaint.setAntiAlias(true);
            mPaint.setAlpha(lineAlpha);
            LockPoint a = sPoints.get(0);
            for (int i = 1; i < sPoints.size(); i++) {
                LockPoint b = sPoints.get(i);
                drawLine(canvas, a, b);
                a = b;
            }
            // While the finger is between circles, one more segment runs from the last chosen
            // point to a temporary point at the finger position.
            if (movingNoPoint) {
                drawLine(canvas, a, new LockPoint((int) moveingX, (int) moveingY));
            }

            mPaint.setAlpha(lastAlpha);
            lineAlpha = mPaint.getAlpha();
        }
        // 绘制宫格
        for (int i = 0; i < mPoints.length; i++) {
            for (int j = 0; j < mPoints[i].length; j++) {
                LockPoint p = mPoints[i][j];
                // Cells are null only before initCache has filled the grid.
                if (p != null) {
                    mPaint.setAntiAlias(true);
                    // The state picks the ring colour and, for selected and error points, a finger
                    // bitmap drawn over the ring; normal points get only a ring.
                    if (p.state == LockPoint.STATE_SELECTED) {
                        /**
                         * 绘制选择点的圆环
                         */
                        mPaint.reset();// 重置
                        mPaint.setColor(getResources().getColor(R.color.lock_selected));
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setAntiAlias(true);
                        mPaint.setStrokeWidth(strokeWith);
                        canvas.drawCircle(p.x, p.y, circleRadius, mPaint);
                        mPaint.reset();
						/**
						 * 绘制选择点的圆
						 */
                        Bitmap img = ((BitmapDrawable) getResources().getDrawable(R.drawable.lock_finger)).getBitmap();
                        // The bitmap is offset by half its size so that its centre sits on the
                        // point.
                        canvas.drawBitmap(img, p.x - img.getWidth() / 2, p.y - img.getHeight() / 2, new Paint());
                    } else if (p.state == LockPoint.STATE_ERROR) {
                        /**
                         * 绘制错误点的圆环
                         */
                        mPaint.reset();// 重置
                        mPaint.setColor(errorColor);
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setAntiAlias(true);
                        mPaint.setStrokeWidth(strokeWith);
                        canvas.drawCircle(p.x, p.y, circleRadius, mPaint);
                        mPaint.reset();
						/**
						 * 绘制错误点的圆
						 */
                        Bitmap img = ((BitmapDrawable) getResources().getDrawable(R.drawable.lock_finger_error))
                                .getBitmap();
                        canvas.drawBitmap(img, p.x - img.getWidth() / 2, p.y - img.getHeight() / 2, new Paint());
                    } else {

						/**
                         * 绘制默认点的圆环
						 */
                        mPaint.reset();// 重置
                        mPaint.setColor(defaultColor);
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setAntiAlias(true);
                        mPaint.setStrokeWidth(strokeWith);
                        canvas.drawCircle(p.x, p.y, circleRadius, mPaint);
                    }
                }
            }
        }

        // 绘制方向
        if (sPoints.size() > 0) {
            int lastAlpha = mPaint.getAlpha();
            mPaint.setAlpha(lineAlpha);
            mPaint.setAntiAlias(true);
            LockPoint a = sPoints.get(0);
            for (int i = 1; i < sPoints.size(); i++) {
                LockPoint b = sPoints.get(i);
                drawDirection(canvas, a, b);
                a = b;
            }
            if (movingNoPoint) {
                drawDirection(canvas, a, new LockPoint((int) moveingX, (int) moveingY));
            }
            mPaint.setAlpha(lastAlpha);
            lineAlpha = mPaint.getAlpha();
        }
    }

    /**
     * 计算宫格各点的位置,并缓存尺寸和颜色
     */
    private void initCache() {
        // Works on the largest centred square: for a 1080×1200 view, y = floor(120/2) = 60 and the
        // height becomes 1080, blockSize = floor(1080/8*2) = 270 and marginLeft = 135, giving
        // columns at x 135, 540, 945 and rows at y 195, 600, 1005.
        viewWidth = getWidth();
        viewHeight = getHeight();
        float x = 0, y = 0;
        // The longer side is cut to the length of the shorter and the surplus is split between
        // both ends, so x or y becomes the left or top offset of the square.
        if (viewWidth > viewHeight) {
            x = (float) Math.floor((viewWidth - viewHeight) / 2);
            viewWidth = viewHeight;
        } else {
            y = (float) Math.floor((viewHeight - viewWidth) / 2);
            viewHeight = viewWidth;
        }
        float screenSpace = viewWidth > viewHeight ? viewHeight : viewWidth;
        float blockSize = (float) Math.floor(screenSpace / 8 * 2);
        float marginLeft = (float) Math.floor(blockSize / 2);
        // The points are laid out from the left edge of the centred square.
        float areaMaginLeft = x;
        mPoints[0][0] = new LockPoint(areaMaginLeft + 0 + marginLeft, y + 0 + marginLeft);
        mPoints[0][1] = new LockPoint((float) Math.floor(viewWidth / 2 + areaMaginLeft), y + 0 + marginLeft);
        mPoints[0][2] = new LockPoint(areaMaginLeft + viewWidth - marginLeft, y + 0 + marginLeft);
        mPoints[1][0] = new LockPoint(areaMaginLeft + 0 + marginLeft, viewHeight / 2 + y);
        mPoints[1][1] = new LockPoint((float) Math.floor(viewWidth / 2 + areaMaginLeft), viewHeight / 2 + y);
        mPoints[1][2] = new LockPoint(areaMaginLeft + viewWidth - marginLeft, viewHeight / 2 + y);
        mPoints[2][0] = new LockPoint(0 + areaMaginLeft + marginLeft, y + viewHeight - marginLeft);
        mPoints[2][1] = new LockPoint((float) Math.floor(viewWidth / 2 + areaMaginLeft), viewHeight + y - marginLeft);
        mPoints[2][2] = new LockPoint(areaMaginLeft + viewWidth - marginLeft, y + viewHeight - marginLeft);

        // Indices run row by row from 0 at top left to 8 at bottom right; getArrayIndex inverts
        // them and toPointString reports them.
        int index = 0;

        for (LockPoint[] ps : mPoints) {
            for (LockPoint p : ps) {
                p.index = index;
                index++;
            }
        }
        // Sizes and colours are read once here and reused by every draw and by the hit test in
        // checkSelectPoint.
        strokeWith = getResources().getDimensionPixelSize(R.dimen.lock_circle_troke_size);
        circleRadius = getResources().getDimension(R.dimen.lock_circle_size);
        defaultColor = getResources().getColor(R.color.lock_defaultcolor);
        errorColor = getResources().getColor(R.color.lock_error);
        isCache = true;
    }

    /**
     * 绘制线
     *
     * @param canvas
     * @param a
     * @param b
     */
    private void drawLine(Canvas canvas, LockPoint a, LockPoint b) {

        // cx and cy are the segment's direction scaled to circleRadius, so the line runs between
        // the circle edges rather than the centres: from (135,195) to (540,195) with radius 60, cx
        // = 405*60/405 = 60 and cy = 0, so the line is drawn from x 195 to 480.
        float currentDistance = (float) CommonUtil.distance(a.x, a.y, b.x, b.y);
        myDegrees = getDegrees(a, b);
        // 起始点和目的点之间的线距离
        // 按一半圆的半径的化 减去
        float cx = (b.x - a.x) * circleRadius / currentDistance;
        float cy = (b.y - a.y) * circleRadius / currentDistance;
        // The colour follows the state of the starting point a only.
        if (a.state == LockPoint.STATE_ERROR) {
            mPaint.reset();// 重置
            mPaint.setColor(errorColor);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(strokeWith);
            canvas.drawLine(a.x + cx, a.y + cy, b.x - cx, b.y - cy, mPaint);
        } else if (a.state == LockPoint.STATE_SELECTED) {
            mPaint.reset();// 重置
            mPaint.setColor(getResources().getColor(R.color.lock_selected));
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(strokeWith);
            canvas.drawLine(a.x + cx, a.y + cy, b.x - cx, b.y - cy, mPaint);
        } else {
            mPaint.reset();// 重置
            mPaint.setColor(defaultColor);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(strokeWith);
            canvas.drawLine(a.x + cx, a.y + cy, b.x - cx, b.y - cy, mPaint);
        }
    }

    /**
     * 绘制方向(当前不绘制任何内容)
     *
     * @param canvas
     */
    private void drawDirection(Canvas canvas, LockPoint a, LockPoint b) {

    }

    /**
     * 得到角度
     */
    public float getDegrees(LockPoint a, LockPoint b) {
        // Returns a direction in degrees where 0 points right, 90 screen-down, 180 left and 270
        // up; for sloped segments it adds switchDegrees to, or subtracts it from, the base angle
        // of the quadrant.
        float firstX = a.x;
        float firstY = a.y;
        float secondX = b.x;
        float secondY = b.y;

        float degrees = 0.0f;
        // Two identical points fall through every branch and give 0.
        if (secondX == firstX) {
            if (secondY > firstY) {
                degrees = 90.0f;
            } else if (secondY < firstY) {
                degrees = 270.0f;
            }
        } else {
            if (secondY == firstY) {
                if (secondX > firstX) {
                    degrees = 0.0f;
                } else if (secondX < firstX) {
                    degrees = 180.0f;
                }

            } else if (secondX > firstX) {
                if (secondY > firstY) {

                    degrees = 0.0f + switchDegrees(Math.abs(secondY - firstY), Math.abs(secondX - firstX));
                } else if (secondY < firstY) {

                    degrees = 360.0f - switchDegrees(Math.abs(secondY - firstY), Math.abs(secondX - firstX));
                }
            } else if (secondX < firstX) {
                if (secondY > firstY) {

                    degrees = 90.0f + switchDegrees(Math.abs(secondX - firstX), Math.abs(secondY - firstY));
                } else if (secondY < firstY) {

                    degrees = 270.0f - switchDegrees(Math.abs(secondX - firstX), Math.abs(secondY - firstY));
                }
            }
        }
        return degrees;
    }

    /**
     * 直角三角形所在角度
     *
     * @param tan
     * @param bian
     * @return
     */
    private float switchDegrees(float tan, float bian) {
        return (float) CommonUtil.angle(tan, bian);
    }

    /**
     * 当前点所在的数组坐标
     *
     * @param index
     * @return
     */
    public int[] getArrayIndex(int index) {
        // Inverse of the row-major numbering from initCache: index 5 gives {1, 2}, which is row 1,
        // column 2.
        int[] i = new int[2];
        i[0] = index / 3;
        i[1] = index % 3;
        return i;
    }

    /**
     * 检查当前位置落在那个点范围内
     *
     * @param ex
     * @param ey
     * @return
     */
    private LockPoint checkSelectPoint(float ex, float ey) {
        // Returns the first grid point, in row-major order, whose circle contains the touch after
        // its coordinates are truncated to int; null means the touch lies between circles.
        for (int i = 0; i < mPoints.length; i++) {
            for (int j = 0; j < mPoints[i].length; j++) {
                LockPoint p = mPoints[i][j];
                if (CommonUtil.isInCircle(p.x, p.y, circleRadius, (int) ex, (int) ey)) {
                    return p;
                }
            }
        }
        return null;
    }


    /**
     * 重置到初始状态,并且把当前选择的点清空
     */
    final void reset() {
        // Returns every chosen point to the normal state, empties the pattern and turns touch back
        // on; the timer task in clearPassword also calls it.
        for (LockPoint p : sPoints) {
            p.state = LockPoint.STATE_NORMAL;
        }
        sPoints.clear();
        enableTouch();
    }

    /**
     * 检查是否交叉
     *
     * @param p
     * @return
     */
    private int crossPoint(LockPoint p) {
        // Returns 0 for a point not yet in the pattern, 2 for a chosen point that is not the last
        // once more than two are chosen, and 1 otherwise; with pattern 0,1,2 and the finger over
        // point 0 it returns 2.
        if (sPoints.contains(p)) {
            if (sPoints.size() > 2) {
                if (sPoints.get(sPoints.size() - 1).index != p.index) {
                    return 2;
                }
            }

            return 1;
        }
        return 0;
    }

    /**
     * 添加点到已选择的点
     *
     * @param p
     */
    private void addPoint(LockPoint p) {
        sPoints.add(p);
    }

    /**
     * 得到点的序号
     *
     * @return
     */
    public ArrayList<Integer> getPoints() {
        // Only points still in the selected state are reported, so after error or markError the
        // list is empty.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (LockPoint p : sPoints) {
            if (p.state == LockPoint.STATE_SELECTED) {
                ids.add(p.index);
            }
        }
        return ids;
    }

    private String toPointString() {
        // Puts a comma before each index and then deletes the first character, so the pattern
        // 0,4,8 yields "0,4,8".
        if (sPoints.size() >= passwordMinLength) {
            StringBuffer password = new StringBuffer();
            for (LockPoint p : sPoints) {
                password.append(",");
                password.append(p.index);
            }
            return password.deleteCharAt(0).toString();
        }
        return "";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean checkFinish = false;
        boolean isTouched = false;
        LockPoint crossPoint = null;
        // Every event is consumed while touch is enabled; movingNoPoint is cleared first so that a
        // stale trailing segment is not drawn after this event.
        if (isTouch) {
            // 重置没有选择点的情况
            movingNoPoint = false;
            float ex = event.getX();
            float ey = event.getY();
            switch (event.getAction()) {
                // A move records the finger position for the trailing segment only when the finger
                // is outside all circles; a point under the finger is handled below.
                case MotionEvent.ACTION_MOVE:
                    if (checking) {
                        crossPoint = checkSelectPoint(ex, ey);
                        if (crossPoint == null) {
                            movingNoPoint = true;
                            moveingX = ex;
                            moveingY = ey;
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // A pending delayed clear is cancelled so that it cannot wipe the new gesture,
                    // and then the previous pattern is cleared.
                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    // 初始化
                    reset();
                    crossPoint = checkSelectPoint(ex, ey);
                    if (crossPoint != null) {
                        // The pattern starts only if the finger lands on a point; otherwise moves
                        // are ignored until the next ACTION_DOWN.
                        checking = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // checkFinish keeps the point under the lifted finger from being added, and
                    // checking is dropped so that later moves do nothing.
                    crossPoint = checkSelectPoint(ex, ey);
                    checkFinish = true;
                    checking = false;
                    isTouched = true;
                    break;
            }
            // A new point is marked selected and appended; for an already chosen point that is not
            // the last (code 2) only the trailing segment follows the finger, and code 1 changes
            // nothing.
            if (!checkFinish && checking) {
                if (crossPoint != null) {
                    int crossID = crossPoint(crossPoint);
                    if (crossID == 2) {
                        movingNoPoint = true;
                        moveingX = ex;
                        moveingY = ey;
                    } else if (crossID == 0) {
                        crossPoint.state = LockPoint.STATE_SELECTED;
                        addPoint(crossPoint);
                    }
                }
            }
            if (isTouched) {
                // A single point counts as a tap and is cleared without an error.
                if (sPoints.size() == 1) {
                    reset();
                } else if (sPoints.size() < passwordMinLength && sPoints.size() > 0) {
                    error();
                    clearPassword();
                    Toast.makeText(getContext(), "密码太短,请重新输入!", Toast.LENGTH_SHORT).show();
                } else {
                    // Touch is disabled before the callback, so no new gesture can start until
                    // reset, markError or enableTouch enables it again.
                    if (mCompleteListener != null && sPoints.size() >= passwordMinLength) {
                        disableTouch();
                        mCompleteListener.onComplete(toPointString());
                    }
                }
            }
            // Requests a redraw so that the new state or the trailing segment appears.
            postInvalidate();
            return true;
        }
        return false;
    }

    private void error() {
        for (LockPoint p : sPoints) {
            p.state = LockPoint.STATE_ERROR;
        }
    }

    /**
     * 设置错误状态,并且清除
     */
    public void markError() {
        markError(CLEAR_TIME);
    }

    /**
     * 设置错误状态,并且清除
     */
    public void markError(long time) {
        // Puts every chosen point in the error state and enables touch again, leaving the pattern
        // on screen until the next ACTION_DOWN or a clear.
        for (LockPoint p : sPoints) {
            p.state = LockPoint.STATE_ERROR;
        }
        enableTouch();
    }

    public void enableTouch() {
        isTouch = true;
    }

    public void disableTouch() {
        isTouch = false;
    }


    /**
     * 清除掉之前的解锁痕迹
     */
    public void clearPassword() {
        clearPassword(CLEAR_TIME);
    }

    private TimerTask task = null;
    private Timer timer = new Timer();

    /**
     * 清除掉之前的解锁痕迹
     *
     * @param time 清除时间
     */
    public void clearPassword(long time) {
        // For a delay above 1 ms, any earlier pending clear is replaced, the pattern is redrawn
        // with lineAlpha 130 and it is cleared on the timer thread once the delay passes;
        // otherwise it is cleared at once.
        if (time > 1) {
            if (task != null) {
                task.cancel();
            }
            lineAlpha = 130;
            postInvalidate();
            task = new TimerTask() {
                @Override
                public void run() {
                    reset();
                    postInvalidate();
                }
            };
            // The task runs on the Timer's thread, which is why it redraws with postInvalidate
            // rather than invalidate.
            timer.schedule(task, time);
        } else {
            reset();
            postInvalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The Timer built with the field serves the first attach; a new one is made only after a
        // detach has set the field to null.
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A cancelled Timer cannot schedule again, so a reattached view takes a new one.
        timer.cancel();
        timer = null;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mCompleteListener = listener;
    }


    private String getPassword() {
        // The password is kept under the key "password" in a private preferences file named after
        // this class, the same file resetPassWord writes; a missing value reads as an empty
        // string.
        SharedPreferences shared = getContext().getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        return shared.getString("password", "");
    }

    /**
     * 是否已经设置密码,
     *
     * @return
     */
    public boolean isPasswordEmpty() {
        return CommonUtil.isEmpty(getPassword());
    }

    /**
     * 验证密码是否正确
     *
     * @param password
     * @return
     */
    public boolean verifyPassword(String password) {
        CommonUtil.validate(password);
        return false;
    }


    /**
     * 重置密码密码
     *
     * @param
     */
    public void resetPassWord(String password) {

        SharedPreferences shared = getContext().getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // commit writes synchronously and replaces any earlier password.
        editor.putString("password", password);
        editor.commit();
    }


    /**
     * Receives the comma-separated index string of a pattern that reached passwordMinLength; touch
     * is already disabled when it is called.
     */
    public interface OnCompleteListener {
        void onComplete(String passwordString);
    }

    public int getPasswordMinLength() {
        return passwordMinLength;
    }

    /**
     * Changes both the length check made on finger-up and the threshold used in toPointString.
     */
    public void setPasswordMinLength(int passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }

}
