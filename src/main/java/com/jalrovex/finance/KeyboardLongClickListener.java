package com.jalrovex.finance;

import android.view.View;

/**
 * A long press on a bound field opens no copy-and-paste menu; it only shows the number pad.
 */
final class KeyboardLongClickListener implements View.OnLongClickListener {

	final FragmentNumKeyboard fragment;

	KeyboardLongClickListener(FragmentNumKeyboard fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onLongClick(View v) {
		fragment.showKeyboard(v);
		// Returning true consumes the long press, so the system's selection menu never opens.
		return true;
	}
}
