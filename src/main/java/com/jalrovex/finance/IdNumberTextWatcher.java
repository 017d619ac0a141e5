package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups the ID number as 6-4-4-4 with spaces (the screen strips them again) and upper-cases x.
 */
final class IdNumberTextWatcher implements TextWatcher {

	final ForgetModifyPwdActivity activity;

	IdNumberTextWatcher(ForgetModifyPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		// Example of the grouping rule: 18 characters ending in x show as "123456 7890 1234 567X".
		IdCardTextWatcher.group(editable);
	}
}
