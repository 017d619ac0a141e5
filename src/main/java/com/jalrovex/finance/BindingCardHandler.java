package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.financemaster.R;

/**
 * Answers of the 0.01 binding recharge: its order info binds the card (CardBindingManager), an
 * error is shown.
 */
final class BindingCardHandler extends Handler {

	final BindingCardActivity activity;

	BindingCardHandler(BindingCardActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Answers can arrive after the screen has closed. Its views are then left alone.
		if (activity.isFinishing()) {
			return;
		}
		activity.hideProgress();
		switch (msg.what) {
		case 1048581:
			// msg.obj is the order string. A false result only gets the empty-order toast.
			if (!activity.binder.onRechargeOrder((String) msg.obj)) {
				activity.showToast("订单信息为空");
			}
			break;
		case 1048576:
		case 10000:
			// Both error codes fall back to the generic text when the server sent none.
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				activity.showToast(msg.obj.toString());
			} else {
				activity.showToast(activity.getString(R.string.friendly_error_toast));
			}
			break;
		default:
			break;
		}
	}
}
