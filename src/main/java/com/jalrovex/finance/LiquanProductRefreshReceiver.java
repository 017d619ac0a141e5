package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A purchase changes what is left of the products: the list reloads from its first page.
 */
final class LiquanProductRefreshReceiver extends BroadcastReceiver {
	final LiquanProductActivity activity;

	LiquanProductRefreshReceiver(LiquanProductActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Other actions and a null intent are ignored. Only the property refresh action reloads
		// the list.
		if (intent != null && "com.jinding.PROPERTY_REFRESH_BCAST".equals(intent.getAction())) {
			activity.listView.HandleRefresh();
		}
	}
}
