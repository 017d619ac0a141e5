package com.jalrovex.finance;

/**
 * Posted when the personal tab is first shown: pulls its layout down, which starts the load.
 */
final class LoadPersonalRunnable implements Runnable {
	final MsgCenterPageChangeListener listener;

	LoadPersonalRunnable(MsgCenterPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// autoRefresh on this layout runs its refresh handler, as a pull would.
		listener.msgCenterActivity.personalMsgLayout.autoRefresh();
	}
}
