package com.jalrovex.finance;

import android.view.View;

/**
 * Closes the pay-password screen without starting its target.
 */
final class CloseClickListener implements View.OnClickListener {

	final PayPwdActivity activity;

	CloseClickListener(PayPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// No password check or other step runs before the screen closes.
		activity.finish();
	}
}
