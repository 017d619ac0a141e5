package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * The detail's calculator: the typed amount's earnings over the product's term, at the rate the
 * dialog shows (the lower end of a range) and at a bank's current-deposit rate.
 */
final class CalcTextWatcher implements TextWatcher {
	/** Current-deposit rate (%): what the same money earns left in a bank. */
	static final double BANK_RATE = 0.35;

	final ProductDetailActivity activity;
	final TextView earnInTerm;
	final TextView earnInBank;

	CalcTextWatcher(ProductDetailActivity activity, TextView earnInTerm, TextView earnInBank) {
		this.activity = activity;
		this.earnInTerm = earnInTerm;
		this.earnInBank = earnInBank;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		double money = parse(s.toString());
		// The period goes through the same parser, so an empty or unreadable period gives 0 days.
		int days = (int) parse(activity.product.getPeriodDays());
		earnInTerm.setText(activity.calcEarning(money, activity.calcRate, days));
		// Same amount and days at BANK_RATE, so the two figures compare like for like.
		earnInBank.setText(activity.calcEarning(money, BANK_RATE, days));
	}

	/** Empty or unreadable text counts as 0. */
	static double parse(String text) {
		try {
			// Commas are dropped first, so "1,000.50" reads as 1000.5.
			return TextUtils.isEmpty(text) ? 0 : Double.valueOf(text.replace(",", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
