package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * The cancel button of the optional update dialog only closes the dialog.
 */
final class OptionalUpdateCancelListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	OptionalUpdateCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
