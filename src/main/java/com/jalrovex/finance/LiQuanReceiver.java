package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A purchase or sign-up changes the user's coupons: every tab is marked stale and the shown one
 * reloads.
 */
final class LiQuanReceiver extends BroadcastReceiver {
	final LiQuanActivity activity;

	LiQuanReceiver(LiQuanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent != null && "com.jinding.PROPERTY_REFRESH_BCAST".equals(intent.getAction())) {
			// The flags of hidden tabs are cleared too, but refreshCurrent below reloads only the
			// shown tab.
			for (LiQuanActivity.TabState tab : activity.tabs) {
				tab.loaded = false;
			}
			activity.refreshCurrent();
		}
	}
}
