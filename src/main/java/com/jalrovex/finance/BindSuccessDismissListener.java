package com.jalrovex.finance;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Closing the "bound" tip, by its button or a tap outside, moves on to the success screen.
 */
final class BindSuccessDismissListener implements DialogInterface.OnDismissListener {

	final BindingCardActivity activity;

	BindSuccessDismissListener(BindingCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		activity.startActivity(new Intent(activity, BindingSuccessActivity.class));
		// Finishing the binding screen means back from the success screen cannot return to a bind
		// that is already done.
		activity.finish();
	}
}
