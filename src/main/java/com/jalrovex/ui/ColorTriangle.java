package com.jalrovex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Corner badge: a coloured right triangle filling the view's top-left half, with a short label
 * written along its long edge.
 */
public class ColorTriangle extends View {

    private final Paint mTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTriangle = new Path();
    private String mText;

    public ColorTriangle(Context context) {
        this(context, null);
    }

    public ColorTriangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrianglePaint.setColor(Color.RED);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTriangleColor(int color) {
        mTrianglePaint.setColor(color);
        invalidate();
    }

    public void setText(String text, int color, int textSize) {
        mText = text;
        mTextPaint.setColor(color);
        mTextPaint.setTextSize(textSize);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The path is rebuilt on every draw, so it follows size changes.
        mTriangle.reset();
        mTriangle.moveTo(0, 0);
        mTriangle.lineTo(w, 0);
        // The corners are top-left, top-right and bottom-left, so the long edge runs from (w, 0)
        // to (0, h).
        mTriangle.lineTo(0, h);
        mTriangle.close();
        canvas.drawPath(mTriangle, mTrianglePaint);

        if (mText != null && mText.length() > 0) {
            // The label sits halfway between the corner and the long edge, turned to run along it.
            float cx = w / 4f;
            float cy = h / 4f;
            int save = canvas.save();
            // The -45° turn lines up with the long edge only when w equals h; on a 100×100 view
            // the label centres at (25, 25).
            canvas.rotate(-45f, cx, cy);
            // ascent is negative, so with ascent -20 and descent 5 the baseline is cy + 7.5, which
            // centres the text on cy.
            float baseline = cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
            canvas.drawText(mText, cx, baseline, mTextPaint);
            canvas.restoreToCount(save);
        }
    }
}
