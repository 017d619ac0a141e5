package com.jalrovex.finance;

import android.widget.TabHost;

import com.jalrovex.ui.CaiyiSwitchTitle;

/**
 * Main screen's tab host, and the coupon screen's tab titles: a coupon tab is loaded the first
 * time it is shown.
 */
final class TabChangeListener implements TabHost.OnTabChangeListener, CaiyiSwitchTitle.PageChangeListener {
	final MainActivity activity;
	final LiQuanActivity liQuanActivity;

	/**
	 * Each constructor leaves the other activity null, so only the matching callback may be
	 * called.
	 */
	TabChangeListener(MainActivity activity) {
		this.activity = activity;
		this.liQuanActivity = null;
	}

	TabChangeListener(LiQuanActivity liQuanActivity) {
		this.activity = null;
		this.liQuanActivity = liQuanActivity;
	}

	@Override
	public final void onTabChanged(String tabId) {
		// selectTab receives the current index, not the tab id passed in.
		activity.selectTab(activity.tabHost.getCurrentTab());
	}

	@Override
	public final void pageChange(int page) {
		// Only a tab never loaded triggers refreshCurrent; returning to a loaded tab keeps its
		// data.
		if (!liQuanActivity.tabs[page].loaded) {
			liQuanActivity.refreshCurrent();
		}
	}
}
