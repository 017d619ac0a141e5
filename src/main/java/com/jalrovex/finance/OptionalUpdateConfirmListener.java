package com.jalrovex.finance;

import android.content.DialogInterface;

import com.jalrovex.data.UpgradeInfo;

/**
 * The confirm button of the optional update dialog closes the dialog, then opens the update's URL.
 */
final class OptionalUpdateConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final UpgradeInfo info;

	OptionalUpdateConfirmListener(MainActivity activity, UpgradeInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.openUrl(info.getUrl(), false);
	}
}
