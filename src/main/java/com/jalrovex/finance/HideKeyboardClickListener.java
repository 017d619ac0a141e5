package com.jalrovex.finance;

import android.view.View;

/**
 * The keyboard's done button hides it.
 */
final class HideKeyboardClickListener implements View.OnClickListener {

	final FragmentNumKeyboard fragment;

	HideKeyboardClickListener(FragmentNumKeyboard fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// The fragment does the hiding. This listener only routes the click.
		fragment.hideKeyboard();
	}
}
