package com.jalrovex.finance;

import android.support.v4.widget.SwipeRefreshLayout;

final class FeedbackRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final FeedBackActivity activity;

	FeedbackRefreshListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		// The spinner is stopped in ConversationSyncCallback.onReceiveDevReply when the sync
		// answers.
		activity.syncConversation();
	}
}
