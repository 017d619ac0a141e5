package com.jalrovex.finance;

import android.text.TextUtils;
import android.view.View;

/**
 * Adds the typed text as the user's reply and syncs it; an empty text is refused.
 */
final class FeedbackSendListener implements View.OnClickListener {
	final FeedBackActivity activity;

	FeedbackSendListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String content = activity.contentInput.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			activity.showToast("请输入您的意见或建议");
			return;
		}
		activity.contentInput.getEditableText().clear();
		// The reply is added locally and the list is redrawn before the sync, so it shows without
		// waiting for the server.
		activity.conversation.addUserReply(content);
		activity.handler.sendEmptyMessage(0);
		activity.syncConversation();
	}
}
