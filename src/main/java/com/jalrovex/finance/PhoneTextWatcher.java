package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the phone field's clear button only while the field has text.
 */
final class PhoneTextWatcher implements TextWatcher {
	final RegisterActivity activity;
	final View clearButton;

	PhoneTextWatcher(RegisterActivity activity, View clearButton) {
		this.activity = activity;
		this.clearButton = clearButton;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// INVISIBLE, not GONE, keeps the button's space, so the row does not shift as text comes
		// and goes.
		clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
