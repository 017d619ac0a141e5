package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Checks the pay password as soon as the sixth digit is typed.
 */
final class PwdTextWatcher implements TextWatcher {

	final PayPwdActivity activity;

	PwdTextWatcher(PayPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Only a length of exactly 6 triggers the check. Deleting to 5 and typing again checks
		// again, and 7 never does.
		if (s.length() == 6) {
			activity.checkPayPwd();
		}
	}
}
