package com.jalrovex.finance;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * "去绑卡": a card is bound through the first recharge, so the recharge screen opens (as the
 * profile's card row opens it) and the sign-in closes.
 */
final class BindCardListener implements DialogInterface.OnClickListener {
	final SignInActivity activity;

	BindCardListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(activity, LianDongChargeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		// The sign-in is finished right after the start, so back from the recharge screen does not
		// return to it.
		activity.finish();
	}
}
