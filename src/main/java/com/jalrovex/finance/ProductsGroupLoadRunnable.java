package com.jalrovex.finance;

/**
 * Posted to the refresh layout: pulls it down, which starts the load.
 */
final class ProductsGroupLoadRunnable implements Runnable {
	final FragmentProductsGroup fragment;

	ProductsGroupLoadRunnable(FragmentProductsGroup fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// autoRefresh goes through the refresh handler, which calls loadData.
		fragment.refreshLayout.autoRefresh();
	}
}
