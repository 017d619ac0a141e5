package com.jalrovex.finance;

/**
 * Posted to the refresh layout: pulls it down, which starts the load.
 */
final class PropertyLoadRunnable implements Runnable {
	final FragmentProperty fragment;

	PropertyLoadRunnable(FragmentProperty fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// autoRefresh calls the layout's refresh handler, as a user pull would.
		fragment.refreshLayout.autoRefresh();
	}
}
