package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * The timed sale's calculator: "got it" closes it.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {
	final SnapUpActivity activity;

	DialogOkListener(SnapUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This only closes. Nothing typed in the calculator is kept or acted on.
		dialog.dismiss();
	}
}
