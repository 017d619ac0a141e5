package com.jalrovex.finance;

/**
 * Posted to the notices' refresh layout when the screen opens: pulls it down, which starts the
 * load.
 */
final class LoadNoticesRunnable implements Runnable {
	final NoticeListActivity activity;

	LoadNoticesRunnable(NoticeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// autoRefresh goes through the refresh handler, so a pull and the first load follow the
		// same path.
		activity.noticeLayout.autoRefresh();
	}
}
