package com.jalrovex.finance;

import android.view.MotionEvent;
import android.view.View;

/**
 * The amount can't be edited while a coupon that can't be mixed with cash fixes it: a touch says
 * why.
 */
final class InvestTouchListener implements View.OnTouchListener {
	final PayActivity activity;

	InvestTouchListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Focusability marks the locked state. Returning false lets the touch reach the field as
		// usual.
		if (event.getAction() == MotionEvent.ACTION_UP && !v.isFocusable()) {
			activity.showReusedToast("该礼券不可混合现金使用");
		}
		return false;
	}
}
