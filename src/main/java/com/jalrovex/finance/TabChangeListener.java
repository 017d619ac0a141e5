package com.jalrovex.finance;

import android.widget.TabHost;

final class TabChangeListener implements TabHost.OnTabChangeListener {
	final MainActivity activity;

	TabChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTabChanged(String tabId) {
		activity.selectTab(activity.tabHost.getCurrentTab());
	}
}
