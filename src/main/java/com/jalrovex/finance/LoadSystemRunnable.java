package com.jalrovex.finance;

/**
 * Posted when the system tab is first shown: pulls its layout down, which starts the load.
 */
final class LoadSystemRunnable implements Runnable {
	final MsgCenterPageChangeListener listener;

	LoadSystemRunnable(MsgCenterPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// This is the same as the personal tab, for the system tab's layout.
		listener.msgCenterActivity.systemMsgLayout.autoRefresh();
	}
}
