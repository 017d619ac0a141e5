package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * The invite code was refused: "yes" goes on registering without it.
 */
final class YqmFailConfirmListener implements DialogInterface.OnClickListener {
	final RegisterActivity activity;

	YqmFailConfirmListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Both the field and the stored code are cleared, so the retried registration sends no
		// invite code.
		activity.inviteCodeEdit.setText("");
		activity.inviteCode = "";
		activity.requestRegister(activity.phoneNum);
		// The request is started before the progress shows.
		activity.showProgress();
	}
}
