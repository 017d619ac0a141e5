package com.jalrovex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose picture is clipped to the largest circle that fits inside its padding.
 */
public class RoundImageView extends ImageView {

    private final Path mClip = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        // If the padding leaves no room, nothing is drawn at all, not even unclipped.
        if (width <= 0 || height <= 0) {
            return;
        }
        mClip.reset();
        // The radius is half the smaller side; 200×120 content gives a radius of 60 at its centre.
        mClip.addCircle(left + width / 2f, top + height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        // Restores the canvas so the clip does not affect anything drawn after the picture.
        canvas.restoreToCount(save);
    }
}
