package com.jalrovex.finance;

import android.view.View;

/**
 * Shows the number pad while a bound field has focus and hides it when the field loses focus.
 */
final class KeyboardFocusListener implements View.OnFocusChangeListener {

	final FragmentNumKeyboard fragment;

	KeyboardFocusListener(FragmentNumKeyboard fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Focus can change after the fragment's view is gone. There is then no pad to show or
		// hide, so nothing happens.
		if (fragment.getView() == null) {
			return;
		}
		if (hasFocus) {
			fragment.showKeyboard(v);
		} else {
			fragment.hideKeyboard();
		}
	}
}
