package com.jalrovex.finance;

import android.content.DialogInterface;

final class CardHolderDialogListener implements DialogInterface.OnClickListener {

	final BindingCardActivity activity;

	CardHolderDialogListener(BindingCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This is a notice only. Closing it leaves the form as it was.
		dialog.dismiss();
	}
}
