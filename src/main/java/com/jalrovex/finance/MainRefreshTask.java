package com.jalrovex.finance;

/**
 * Periodic home refresh: schedules itself again and syncs when the data is older than the delay.
 */
final class MainRefreshTask implements Runnable {
	final FragmentMain.RefreshScheduler scheduler;

	MainRefreshTask(FragmentMain.RefreshScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public final void run() {
		// All timing and reposting live in the scheduler, so this task keeps no state.
		scheduler.scheduleRefresh();
	}
}
