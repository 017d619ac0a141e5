package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * "取消": without a bound card there is nothing to sign, so the sign-in closes too.
 */
final class BindCancelListener implements DialogInterface.OnClickListener {
	final SignInActivity activity;

	BindCancelListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Dismiss first, so the dialog is not left showing on a finishing screen.
		dialog.dismiss();
		activity.finish();
	}
}
