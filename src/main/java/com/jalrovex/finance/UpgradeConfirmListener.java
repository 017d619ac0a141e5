package com.jalrovex.finance;

import android.content.DialogInterface;

import com.jalrovex.data.UpgradeInfo;

/**
 * "确定" on the update dialog opens the new version's download address.
 */
final class UpgradeConfirmListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;
	final UpgradeInfo info;

	UpgradeConfirmListener(SettingsActivity activity, UpgradeInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog closes before the download opens; unlike the forced update, cancelling here
		// skips the download.
		dialog.dismiss();
		activity.openUrl(info.getUrl());
	}
}
