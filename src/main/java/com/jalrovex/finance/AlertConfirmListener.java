package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * Confirm button of a WebActivity alert. It always closes the dialog, and closes the screen only
 * when finishSelf is set.
 */
final class AlertConfirmListener implements DialogInterface.OnClickListener {
	final WebActivity activity;
	final boolean finishSelf;

	AlertConfirmListener(WebActivity activity, boolean finishSelf) {
		this.activity = activity;
		this.finishSelf = finishSelf;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (finishSelf) {
			activity.finish();
		}
	}
}
