package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a purchase or a change to the user's assets, the timed sale reloads its figures.
 */
final class SnapUpRefreshReceiver extends BroadcastReceiver {
	final SnapUpActivity activity;

	SnapUpRefreshReceiver(SnapUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A null intent or any other action is ignored; the action text must match the sender's
		// exactly.
		if (intent != null && "com.jinding.PROPERTY_REFRESH_BCAST".equals(intent.getAction())) {
			activity.fetchProductDetail();
		}
	}
}
