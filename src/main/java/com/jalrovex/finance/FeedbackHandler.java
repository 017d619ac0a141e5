package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the reply list whenever the conversation changed (a reply added or synced).
 */
final class FeedbackHandler extends Handler {
	final FeedBackActivity activity;

	FeedbackHandler(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		// The message's code and content are ignored. Any message redraws the list.
		activity.adapter.notifyDataSetChanged();
	}
}
