/*
 * Updates the intro pager's page dots and its end hint when a page is selected; the scroll
 * callbacks are left empty.
 */
package com.jalrovex.finance;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovex.financemaster.R;

final class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
    final LinearLayout indicatorLayout;
    final TextView hintView;
    final IntroFragment fragment;

    IntroPageChangeListener(IntroFragment fragment, LinearLayout indicatorLayout, TextView hintView) {
    	super();
    	this.fragment = fragment;
        this.indicatorLayout = indicatorLayout;
        this.hintView = hintView;
    }

    public final void onPageSelected(int position) {
        // The dot count is taken as the page count: with 3 dots, selecting position 2 shows the
        // hint and any earlier position hides it.
        int count = indicatorLayout.getChildCount();
        if(count - 1 == position)
            hintView.setVisibility(View.VISIBLE);
        else
            hintView.setVisibility(View.GONE);
        // Every child of indicatorLayout must be an ImageView or the cast fails; only the dot at
        // the selected index gets the selected drawable.
        for(int i = 0; i < count; i++) {
            ImageView dot = (ImageView)indicatorLayout.getChildAt(i);
            if(i == position)
                dot.setImageResource(R.drawable.intro_guide_selected);
            else
                dot.setImageResource(R.drawable.intro_guide_normal);
        }

    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public final void onPageScrollStateChanged(int state) {
    }
}
