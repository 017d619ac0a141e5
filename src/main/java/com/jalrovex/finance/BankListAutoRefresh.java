package com.jalrovex.finance;

/**
 * Posted to the list layout: pulls it down, which starts the load.
 */
final class BankListAutoRefresh implements Runnable {
	final BankListSelectionActivity activity;

	BankListAutoRefresh(BankListSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The pull calls the layout's refresh handler, which loads the bank list.
		activity.listLayout.autoRefresh();
	}
}
