package com.jalrovex.finance;

import android.content.DialogInterface;

import com.jalrovex.data.UpgradeInfo;

/**
 * A forced update cannot be skipped: however the dialog goes away, the download opens and the app
 * closes.
 */
final class UpdateDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;
	final UpgradeInfo info;

	UpdateDismissListener(MainActivity activity, UpgradeInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// true is passed on this forced path; the settings screen's upgrade calls openUrl with the
		// URL alone.
		activity.openUrl(info.getUrl(), true);
	}
}
