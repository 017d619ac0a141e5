package com.jalrovex.data;

import android.content.Context;
import android.text.TextUtils;

import com.jalrovex.util.AppConfig;

/**
 * Binds a card through a recharge of 0.01 on it: the order the server returns for that recharge
 * means the card is bound.
 */
public class CardBindingManager {
	public interface CardBindingListener {
		/** Called once the card is bound. */
		void onCardBound();
	}

	private final Context context;
	private final CardBindingListener listener;

	public CardBindingManager(Context context, CardBindingListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Takes the order info of the binding recharge. Empty info binds nothing and returns false;
	 * otherwise the bind flag is stored and the listener told.
	 */
	public boolean onRechargeOrder(String info) {
		// TextUtils.isEmpty also treats null as empty.
		if (TextUtils.isEmpty(info)) {
			return false;
		}
		AppConfig.getInstance(context);
		// The flag is stored before the listener runs, so the listener already sees the card as
		// bound.
		AppConfig.setBindCardFlag("1");
		// The listener must not be null, or a non-empty order throws here after the flag is
		// stored.
		listener.onCardBound();
		return true;
	}
}
