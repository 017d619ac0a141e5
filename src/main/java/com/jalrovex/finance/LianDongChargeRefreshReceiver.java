package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The assets changed (a card bound, money moved): the charge screen loads the card again.
 */
final class LianDongChargeRefreshReceiver extends BroadcastReceiver {

	final LianDongChargeActivity activity;

	LianDongChargeRefreshReceiver(LianDongChargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A broadcast can arrive while the screen is closing. The card is not requested then.
		if (!activity.isFinishing()) {
			activity.refreshBankInfo();
		}
	}
}
