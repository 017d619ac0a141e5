package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * The timed sale's calculator: as CalcTextWatcher, for SnapUpActivity's product.
 */
final class SnapUpCalcTextWatcher implements TextWatcher {
	final SnapUpActivity activity;
	final TextView productView;
	final TextView bankView;

	SnapUpCalcTextWatcher(SnapUpActivity activity, TextView productView, TextView bankView) {
		this.activity = activity;
		this.productView = productView;
		this.bankView = bankView;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Recomputed on every edit, so both figures always match the amount as typed.
		double money = CalcTextWatcher.parse(s.toString());
		// The cast drops any fraction of the parsed period, so 30.5 becomes 30 days.
		int days = (int) CalcTextWatcher.parse(activity.productData.getPeriodDays());
		productView.setText(activity.formatEarnings(money, activity.calcRate, days));
		// Same amount and days as the line above, so only the rate differs between the product and
		// bank figures.
		bankView.setText(activity.formatEarnings(money, CalcTextWatcher.BANK_RATE, days));
	}
}
