package com.jalrovex.finance;

/**
 * Redraws the list so snap-up countdowns tick, then polls again after the poll delay.
 */
final class MainPollTask implements Runnable {
	final FragmentMain.RefreshScheduler scheduler;

	MainPollTask(FragmentMain.RefreshScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public final void run() {
		scheduler.getAdapter().notifyDataSetChanged();
		// Once the handler is cleared the loop ends. Until then the task reposts itself after
		// every poll delay.
		if (scheduler.handler != null) {
			scheduler.handler.postDelayed(this, scheduler.pollDelay);
		}
	}
}
