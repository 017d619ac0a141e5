package com.jalrovex.adapter;

import android.view.View;

import com.jalrovex.finance.ShouyiListActivity;

/**
 * The term screen's earnings figures (enabled pager) open the term earnings list.
 */
final class EarnTextClickListener implements View.OnClickListener {
	final EarnTextPagerAdapter adapter;

	EarnTextClickListener(EarnTextPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The flag is read at click time, so changing enabled takes effect without rebinding the
		// listener.
		if (adapter.enabled) {
			v.getContext().startActivity(ShouyiListActivity.createRegularIntent(v.getContext()));
		}
	}
}
