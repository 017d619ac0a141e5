package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * Cancel on the settings screen's update dialog: it only closes the dialog, nothing is downloaded.
 */
final class UpgradeCancelListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	UpgradeCancelListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
