package com.jalrovex.finance;

import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * End of a sync: the pull-to-refresh spinner stops, and the list is redrawn when replies were sent
 * or received.
 */
final class ConversationSyncCallback implements SyncListener {
	final FeedBackActivity activity;

	ConversationSyncCallback(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceiveDevReply(List<Reply> replies) {
		// Stopped whether or not replies came, so a pull never keeps spinning after the answer.
		activity.refreshLayout.setRefreshing(false);
		if (replies == null || replies.size() < 1) {
			return;
		}
		// The redraw goes through activity.handler, which redraws the whole list.
		activity.handler.sendEmptyMessage(0);
	}

	@Override
	public final void onSendUserReply(List<Reply> replies) {
		if (replies == null || replies.size() < 1) {
			return;
		}
		activity.handler.sendEmptyMessage(0);
	}
}
