package com.jalrovex.finance;

/**
 * Posted to the refresh layout: pulls it down, which starts the load.
 */
final class ProductsGroupReloadRunnable implements Runnable {
	final FragmentProductsGroup fragment;

	ProductsGroupReloadRunnable(FragmentProductsGroup fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.refreshLayout.autoRefresh();
	}
}
