/*
 * Keeps DingqiActivity's header in step with its pager. On page 0 the label reads today's earnings
 * and the first dot is selected; on any other page it reads cumulative earnings and the second dot
 * is selected.
 */
package com.jalrovex.finance;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jalrovex.adapter.ViewUtils;
import com.jalrovex.financemaster.R;

final class EarnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final DingqiActivity activity;

    EarnPageChangeListener(DingqiActivity activity) {
        this.activity = activity;
    }

    public final void onPageSelected(int position) {
        // Views are looked up in headerView on each selection instead of being cached, so the
        // header must already be inflated when pages change.
        TextView earnDesc = ViewUtils.findView(
                this.activity.headerView, R.id.earn_desc);
        if (position == 0) {
            earnDesc.setText("今日收益(元)");

            ViewUtils.findView(this.activity.headerView, R.id.tab_dot1)
                    .setBackgroundResource(R.drawable.banner_dot_sel);
            ViewUtils.findView(this.activity.headerView, R.id.tab_dot2)
                    .setBackgroundResource(R.drawable.banner_dot_nor);
        } else {
            earnDesc.setText("累计收益(元)");

            ViewUtils.findView(this.activity.headerView, R.id.tab_dot1)
                    .setBackgroundResource(R.drawable.banner_dot_nor);
            ViewUtils.findView(this.activity.headerView, R.id.tab_dot2)
                    .setBackgroundResource(R.drawable.banner_dot_sel);
        }
    }
}
