package com.jalrovex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Thin indeterminate bar shown while a page loads; hide() fades it out before it goes.
 */
public class ContentLoadingSmoothProgressBar extends ProgressBar {

    private static final long FADE_DURATION = 300;

    public ContentLoadingSmoothProgressBar(Context context) {
        this(context, null);
    }

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is passed as the default style attribute, which gives a thin bar
        // rather than a spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }

    public void hide() {
        animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                // Alpha is reset after hiding so that a later setVisibility(VISIBLE) shows the bar
                // fully opaque.
                setAlpha(1f);
            }
        });
    }
}
