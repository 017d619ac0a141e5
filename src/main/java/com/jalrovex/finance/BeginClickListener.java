package com.jalrovex.finance;

import android.view.View;

final class BeginClickListener implements View.OnClickListener {
	final IntroFragment fragment;

	BeginClickListener(IntroFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// The listener is optional. Without one, the tap does nothing.
		if (fragment.clickListener != null) {
			fragment.clickListener.onClick(v);
		}
	}
}
