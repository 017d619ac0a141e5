package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * Forced update: confirming dismisses the dialog, whose dismiss listener opens the download.
 */
final class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	UpdateConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only dismisses; the dismiss listener opens the download, so closing the dialog any other
		// way does the same.
		dialog.dismiss();
	}
}
