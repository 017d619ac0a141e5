package com.jalrovex.finance;

/**
 * Posted to the refresh layout once it is laid out: pulls it down, which loads the first page.
 */
final class AccountDetailAutoRefresh implements Runnable {
	final AccountDetailActivity activity;

	AccountDetailAutoRefresh(AccountDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Runs on the main thread through the view's post, so refreshLayout must already be set by
		// then.
		activity.refreshLayout.autoRefresh();
	}
}
