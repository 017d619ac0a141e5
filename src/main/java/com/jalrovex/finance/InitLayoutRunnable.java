package com.jalrovex.finance;

/**
 * Posted to the refresh layout once it is laid out: pulls it down, which loads the holding tab.
 */
final class InitLayoutRunnable implements Runnable {
	final DingqiActivity activity;

	InitLayoutRunnable(DingqiActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The pull reaches DingqiPtrHandler, which loads the tab shown.
		activity.refreshLayout.autoRefresh();
	}
}
