package com.jalrovex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * "More" row at the end of an XListView. It stays in the list; hide() folds it to no height and
 * show() opens it again. normal() offers the next page, loading() shows one is on its way.
 */
public class XListViewFooter extends LinearLayout {

    private final LinearLayout mContent;
    private final ProgressBar mProgress;
    private final TextView mHint;

    public XListViewFooter(Context context) {
        this(context, null);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fourteen dp in pixels, cut to an int. At density 2.0 that is 28 px above and below the
        // row, and the hint gets half of it (14 px) as a gap from the spinner.
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        mContent = new LinearLayout(context);
        mContent.setGravity(Gravity.CENTER);
        mContent.setPadding(0, padding, 0, padding);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(GONE);
        mContent.addView(mProgress);
        mHint = new TextView(context);
        mHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHint.setTextColor(0xFF666666);
        mHint.setPadding(padding / 2, 0, 0, 0);
        mContent.addView(mHint);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Sets the first hint text and hides the spinner before the list ever shows the row.
        normal();
    }

    public void normal() {
        mProgress.setVisibility(GONE);
        mHint.setText("点击加载更多");
    }

    public void loading() {
        mProgress.setVisibility(VISIBLE);
        mHint.setText("正在加载...");
    }

    public void hide() {
        // Only the inner row's height changes and the footer stays attached to the list, so the
        // list's footer count is unchanged. The cast holds because mContent was added with
        // LinearLayout params.
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.height = 0;
        mContent.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mContent.setLayoutParams(lp);
    }
}
