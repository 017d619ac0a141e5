package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * PROPERTY_REFRESH_BCAST (a card bound or money recharged from the pay screen): the pay screen
 * reloads the coupons with the balance, and the pay channel.
 */
final class PayReceiver extends BroadcastReceiver {
	final PayActivity activity;

	PayReceiver(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only the property refresh action counts, and not while the screen is closing.
		if (intent != null && "com.jinding.PROPERTY_REFRESH_BCAST".equals(intent.getAction())
				&& !activity.isFinishing()) {
			activity.startProductTask();
			activity.startAccountTask();
		}
	}
}
