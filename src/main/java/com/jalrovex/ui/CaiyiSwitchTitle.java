package com.jalrovex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Title bar of two or three tabs with a line under the selected one. Bound to a ViewPager the tabs
 * and pages follow each other; without one a tap is handed to an OnClickCallback.
 */
public class CaiyiSwitchTitle extends LinearLayout {

    /** Told the page a tab tap or a swipe has moved the bound pager to. */
    public interface PageChangeListener {
        void pageChange(int page);
    }

    /** Told the tab tapped when no pager is bound. */
    public interface OnClickCallback {
        void onTitleClick(int pageId);
    }

    private static final int COLOR_SELECTED = 0xFFF44E4A;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private int mNowPageId;
    private ViewPager mPager;
    private PageChangeListener mPageChangeListener;
    private OnClickCallback mClickCallback;

    public CaiyiSwitchTitle(Context context) {
        this(context, null);
    }

    public CaiyiSwitchTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mIndicatorPaint.setColor(COLOR_SELECTED);
        // The line is 2dp tall; at density 3 that is 6 px.
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Pager mode: it clears any click callback, and the pager's single page-change listener is
     * replaced.
     */
    public void setParams(ViewPager pager, List<String> titles, PageChangeListener listener) {
        mPager = pager;
        mPageChangeListener = listener;
        mClickCallback = null;
        addTabs(titles);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (mPageChangeListener != null) {
                    mPageChangeListener.pageChange(position);
                }
            }
        });
        // Aligns the tabs with the pager's current page without reporting it to the listener.
        selectTab(pager.getCurrentItem());
    }

    /**
     * Callback mode always starts on tab 0, and that first selection does not call the callback.
     */
    public void setParams(List<String> titles, OnClickCallback callback) {
        mPager = null;
        mPageChangeListener = null;
        mClickCallback = callback;
        addTabs(titles);
        selectTab(0);
    }

    public int getNowPageId() {
        return mNowPageId;
    }

    private void addTabs(List<String> titles) {
        // Calling setParams again throws away the old tabs.
        removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(0, padding, 0, padding);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(index);
                }
            });
            // Width 0 with weight 1 splits the bar evenly, so three tabs each get a third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * In callback mode, tapping the tab already selected does nothing.
     */
    final void onTabClick(int index) {
        if (mPager != null) {
            // The pager's page listener selects the tab and reports the page.
            mPager.setCurrentItem(index);
        } else if (index != mNowPageId) {
            selectTab(index);
            if (mClickCallback != null) {
                mClickCallback.onTitleClick(index);
            }
        }
    }

    /**
     * The index is not range-checked; one with no tab turns every tab grey and dispatchDraw then
     * draws no line.
     */
    private void selectTab(int index) {
        mNowPageId = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The line is drawn after the children, so it sits over them along the bottom edge.
        super.dispatchDraw(canvas);
        View selected = getChildAt(mNowPageId);
        if (selected != null) {
            canvas.drawRect(selected.getLeft(), getHeight() - mIndicatorHeight, selected.getRight(),
                    getHeight(), mIndicatorPaint);
        }
    }
}
