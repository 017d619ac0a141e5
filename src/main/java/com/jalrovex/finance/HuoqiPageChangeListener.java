/*
 * Keeps the Huoqi header in step with the pager: selecting a page swaps the earnings caption and
 * which of the two dots in headerView is drawn as selected.
 */
package com.jalrovex.finance;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jalrovex.adapter.ViewUtils;
import com.jalrovex.financemaster.R;

final class HuoqiPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final HuoqiActivity activity;

    HuoqiPageChangeListener(HuoqiActivity activity) {
        this.activity = activity;
    }

    public final void onPageSelected(int position)
    {
        TextView earnDesc = ViewUtils.findView(activity.headerView, R.id.earn_desc);
        // Only two states exist: position 0 gets the first caption and first dot, and every other
        // position gets the second, so a third page would look the same as the second.
        if(position == 0)
        {
            earnDesc.setText("\u4ECA\u65E5\u6536\u76CA(\u5143)");
            ViewUtils.findView(activity.headerView, R.id.tab_dot1).setBackgroundResource(R.drawable.banner_dot_sel);
            ViewUtils.findView(activity.headerView, R.id.tab_dot2).setBackgroundResource(R.drawable.banner_dot_nor);
            return;
        } else
        {
            earnDesc.setText("\u7D2F\u8BA1\u6536\u76CA(\u5143)");
            ViewUtils.findView(activity.headerView, R.id.tab_dot1).setBackgroundResource(R.drawable.banner_dot_nor);
            ViewUtils.findView(activity.headerView, R.id.tab_dot2).setBackgroundResource(R.drawable.banner_dot_sel);
            return;
        }
    }
}
