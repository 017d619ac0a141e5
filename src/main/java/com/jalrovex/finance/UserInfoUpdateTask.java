package com.jalrovex.finance;

import android.util.Log;

/**
 * Sends the contact just saved with the feedback agent; the call blocks, so it runs off the main
 * thread.
 */
final class UserInfoUpdateTask implements Runnable {
	final FeedBackActivity activity;

	UserInfoUpdateTask(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		boolean sent = activity.feedbackAgent.updateUserInfo();
		// The result is only logged; a failed send is neither retried nor shown to the user.
		Log.v("FeedBackActivity", "user info sent:" + sent);
	}
}
