package com.jalrovex.finance;

import android.view.View;

/**
 * Runs once the header is laid out: the list rows take their height from the header's width.
 */
final class HeaderUpdateTask implements Runnable {
	final FragmentMain fragment;
	final View headerView;

	HeaderUpdateTask(FragmentMain fragment, View headerView) {
		this.fragment = fragment;
		this.headerView = headerView;
	}

	@Override
	public final void run() {
		// A width of 0 means the header is not laid out yet. The row heights are then left
		// unchanged.
		if (headerView.getWidth() > 0) {
			fragment.adapter.computeItemHeight(headerView.getWidth());
		}
	}
}
