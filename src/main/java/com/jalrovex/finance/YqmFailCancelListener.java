package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * "No" keeps the form so the invite code can be corrected.
 */
final class YqmFailCancelListener implements DialogInterface.OnClickListener {
	final RegisterActivity activity;

	YqmFailCancelListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Focus returns to the invite code field, whose text is left in place for editing.
		activity.inviteCodeEdit.requestFocus();
	}
}
