package com.jalrovex.finance;

/**
 * Posted to the system tab's refresh layout when the screen opens: pulls it down, which starts
 * the load.
 */
final class LoadMessagesRunnable implements Runnable {
	final MsgCenterActivity activity;

	LoadMessagesRunnable(MsgCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// autoRefresh runs the layout's refresh handler, as a user pull would.
		activity.systemMsgLayout.autoRefresh();
	}
}
