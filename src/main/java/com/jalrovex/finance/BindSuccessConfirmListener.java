package com.jalrovex.finance;

import android.content.DialogInterface;

final class BindSuccessConfirmListener implements DialogInterface.OnClickListener {

	final BindingCardActivity activity;

	BindSuccessConfirmListener(BindingCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This only dismisses. BindSuccessDismissListener reacts to the dismiss and moves on.
		dialog.dismiss();
	}
}
