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

    IntroPageChangeListener(IntroFragment intropagechangelistener, LinearLayout linearlayout, TextView textview) {
    	super();
    	fragment = intropagechangelistener;
        indicatorLayout = linearlayout;
        hintView = textview;
    }

    public final void onPageSelected(int i) {
        int j = indicatorLayout.getChildCount();
        if(j - 1 == i)
            hintView.setVisibility(View.VISIBLE);
        else
            hintView.setVisibility(View.GONE);
        for(int k = 0; k < j; k++) {
            ImageView imageview = (ImageView)indicatorLayout.getChildAt(k);
            if(k == i)
                imageview.setImageResource(R.drawable.intro_guide_selected);
            else
                imageview.setImageResource(R.drawable.intro_guide_normal);
        }

    }

    public final void onPageScrolled(int i, float f, int j) {
    }

    public final void onPageScrollStateChanged(int i) {
    }
}
