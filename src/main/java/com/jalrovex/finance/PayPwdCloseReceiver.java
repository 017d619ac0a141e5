package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the recovery screen when the pay-password chain it started has finished.
 */
final class PayPwdCloseReceiver extends BroadcastReceiver {

	final ForgetModifyPwdActivity activity;

	PayPwdCloseReceiver(ForgetModifyPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The intent is not checked, so whatever this receiver gets closes the screen.
		activity.finish();
	}
}
