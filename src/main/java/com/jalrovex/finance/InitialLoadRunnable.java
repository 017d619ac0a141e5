package com.jalrovex.finance;

/**
 * Posted to a coupon tab's refresh layout: pulls it down, which starts the load.
 */
final class InitialLoadRunnable implements Runnable {
	final LiQuanActivity activity;
	final LiQuanActivity.TabState tab;

	InitialLoadRunnable(LiQuanActivity activity, LiQuanActivity.TabState tab) {
		this.activity = activity;
		this.tab = tab;
	}

	@Override
	public final void run() {
		// Each tab has its own layout, so each tab posts its own runnable.
		tab.refreshLayout.autoRefresh();
	}
}
