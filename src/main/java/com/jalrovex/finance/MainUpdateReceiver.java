package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the home list when PromoStore has new data, and the header on login and logout.
 */
final class MainUpdateReceiver extends BroadcastReceiver {
	final FragmentMain fragment;

	MainUpdateReceiver(FragmentMain fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A broadcast can come after the fragment has left its activity. Nothing is updated then.
		if (intent == null || fragment.getActivity() == null) {
			return;
		}
		if ("Constants.MSG_EXIT".equals(intent.getAction())) {
			fragment.showEarnings(false, null);
		} else {
			fragment.refreshData();
			// This ends any pull in progress once the list is reloaded.
			fragment.refreshLayout.refreshComplete(null);
		}
	}
}
