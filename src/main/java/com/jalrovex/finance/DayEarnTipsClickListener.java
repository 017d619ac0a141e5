package com.jalrovex.finance;

import android.content.DialogInterface;

final class DayEarnTipsClickListener implements DialogInterface.OnClickListener {
	final FragmentMain fragment;

	DayEarnTipsClickListener(FragmentMain fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The tip only informs. Closing it changes nothing else.
		dialog.dismiss();
	}
}
