package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * The typed amount: the unit shows once there is an amount (the hint says it before), and the
 * coupon, pay split, amount to pay and expected earnings follow it.
 */
final class InvestWatcher implements TextWatcher {
	final PayActivity activity;
	final View investUnit;

	InvestWatcher(PayActivity activity, View investUnit) {
		this.activity = activity;
		this.investUnit = investUnit;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// INVISIBLE rather than GONE keeps the unit's space, so the layout does not shift when the
		// first digit appears.
		investUnit.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		// This runs on every change, including when the field is cleared.
		activity.refreshAmountFromInput();
	}
}
