package com.jalrovex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner of the load-more footer; its drawable is a LoadingDrawable.
 */
public class LoadingProgress extends ProgressBar {

    public LoadingProgress(Context context) {
        this(context, null);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always indeterminate; no progress value is shown.
        setIndeterminate(true);
    }
}
