/*
 * Draws a small 3x3 grid of circles for a gesture lock header: ringed outlines for points in the
 * default state and filled discs for points marked STATE_SELECTED. initCache computes positions,
 * index numbers, stroke width, radius and color on the first draw and caches them; every later
 * draw only paints the nine LockPoint entries.
 */
package com.jalrovex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.jalrovex.data.LockPoint;
import com.jalrovex.financemaster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 手势头部的专用 view
 * <p>
 * 仅仅绘制背景上的那9个点
 * </p>
 */
public class LockHeaderView extends View {

    // 宽度
    private float w = 0.0f;
    // 高度
    private float h = 0.0f;
    /**
     * Ring stroke width in whole pixels, read from resources in initCache.
     */
    private int strokeWith = 0;

    // 默认颜色
    private int defaultColor = 0;

    // 九个点的位置是否已经缓存过。
    private boolean isCache = false;
    // 存放所以点，可以定义本身的状态
    private LockPoint[][] mPoints = new LockPoint[3][3];

    private List<LockPoint> sPoints = new ArrayList<LockPoint>();
    // 画笔
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 点半径
    private float r = 0.0f;

    public LockHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LockHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockHeaderView(Context context) {
        super(context);
    }

    /**
     * 绘制事件，调用绘制和初始化方法
     */
    @Override
    public void onDraw(Canvas canvas) {
        // isCache is set only at the end of initCache, after the positions and paint settings are
        // all in place.
        if (!isCache) {
            initCache();
        }
        drawToCanvas(canvas);
    }

    /**
     * 绘制对象到画板上。
     * @param canvas 画板对象
     */
    private void drawToCanvas(Canvas canvas) {
        LockPoint cp = null;
        for (int i = 0; i < mPoints.length; i++) {
            for (int j = 0; j < mPoints[i].length; j++) {
                cp = mPoints[i][j];
                // Entries are null only before initCache fills the grid.
                if (cp == null) {
                    continue;
                }
                mPaint.setAntiAlias(true);
                // 选中状态
                if (cp.state == LockPoint.STATE_SELECTED) {
                    drawSelectedPoint(canvas, cp);
                } else {
                    drawDefaultPoint(canvas, cp);
                }
            }
        }
    }

    /**
     * 绘制选中状态的点（实心）
     * @param canvas 画板对象
     * @param cp 当前状态的点
     */
    private void drawSelectedPoint(Canvas canvas, LockPoint cp) {
        // The later FILL style replaces STROKE, so the point is drawn as a solid disc of radius r;
        // the paint is reset afterwards.
        mPaint.reset();
        mPaint.setColor(defaultColor);
        mPaint.setStyle(Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Style.FILL);
        mPaint.setStrokeWidth(strokeWith);
        canvas.drawCircle(cp.x, cp.y, r, mPaint);
        mPaint.reset();
    }

    /**
     * 绘制默认状态的点
     * @param canvas 画板对象
     * @param cp 当前状态的点
     */
    private void drawDefaultPoint(Canvas canvas, LockPoint cp) {
        mPaint.reset();
        mPaint.setColor(defaultColor);
        mPaint.setStyle(Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(strokeWith);
        canvas.drawCircle(cp.x, cp.y, r, mPaint);
    }

    /**
     * 初始化并缓存9个点的位置,点的偏移量起码20.
     */
    private void initCache() {
        // The grid area is fixed at 100 by 100 instead of the view size, so the else branch always
        // runs: offsetY becomes 0 and offsetX stays at the pivot X, which by default is half the
        // view width.
        w = 100.0f;
        h = 100f;
        float offsetX = getPivotX();
        float offsetY = getPivotY();
        if (w > h) {
            offsetX = (w - h) / 2;
            w = h;
        } else {
            offsetY = (h - w) / 2;
            h = w;
        }

        // d is 100 % 16 = 4, so each half is 2 and initpointCx is the pivot X plus 4. With a
        // 200-pixel-wide view and the default pivot, the columns land at x 124, 154 and 184 and
        // the rows at y 20, 50 and 80.
        float d = (w > h ? h : w) % 16;

        float offsethorizontal = d / 2;
        float offsetVertical = d / 2;
        float xoffset = w / 2;
        float initpointCx = offsetX + offsethorizontal + offsetVertical;

        int offsetPad = 20;
        mPoints[0][0] = new LockPoint(initpointCx + 0 + offsetPad, offsetY + 0 + offsetPad);
        mPoints[0][1] = new LockPoint(xoffset + initpointCx, offsetY + 0 + offsetPad);
        mPoints[0][2] = new LockPoint(w + initpointCx - offsetPad, offsetY + 0 + offsetPad);

        mPoints[1][0] = new LockPoint(initpointCx + 0 + offsetPad, h / 2 + offsetY);
        mPoints[1][1] = new LockPoint(xoffset + initpointCx, h / 2 + offsetY);
        mPoints[1][2] = new LockPoint(w + initpointCx - offsetPad, h / 2 + offsetY);

        mPoints[2][0] = new LockPoint(initpointCx + 0 + offsetPad, h + offsetY - offsetPad);
        mPoints[2][1] = new LockPoint(xoffset + initpointCx, h + offsetY - offsetPad);
        mPoints[2][2] = new LockPoint(initpointCx + w - offsetPad, offsetY + h - offsetPad);

        // 计算出index
        int index = 0;
        // Numbers the points 0 to 8 row by row, left to right.
        for (LockPoint[] va : mPoints) {
            for (LockPoint v : va) {
                v.index = index;
                index++;
            }
        }
        // 获取线宽、半径和默认颜色
        strokeWith = getResources().getDimensionPixelSize(R.dimen.lock_circle_troke_size);
        r = getResources().getDimension(R.dimen.lock_circle_size) / 2;
        defaultColor = getResources().getColor(R.color.lock_defaultcolor);
        isCache = true;
    }

}
