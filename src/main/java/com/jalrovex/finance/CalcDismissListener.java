package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * The calculator's "got it" button closes it.
 */
final class CalcDismissListener implements DialogInterface.OnClickListener {
	final ProductDetailActivity activity;

	CalcDismissListener(ProductDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Closing keeps nothing. The calculator only displays numbers and invests nothing.
		dialog.dismiss();
	}
}
