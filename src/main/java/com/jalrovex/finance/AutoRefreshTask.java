package com.jalrovex.finance;

/**
 * Posted to the refresh layout: pulls it down, which starts the load.
 */
final class AutoRefreshTask implements Runnable {
	final FragmentUserCenter fragment;

	AutoRefreshTask(FragmentUserCenter fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// The layout's refresh handler does the loading. This task only triggers the pull.
		fragment.refreshLayout.autoRefresh();
	}
}
