package com.jalrovex.finance;

/**
 * Posted to the refresh layout: pulls it down, which starts the first load.
 */
final class InvestorPostRunnable implements Runnable {
	final ProductInvestorActivity activity;

	InvestorPostRunnable(ProductInvestorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The pull reaches InvestorPtrHandler, which calls loadInvestors(false).
		activity.refreshLayout.autoRefresh();
	}
}
