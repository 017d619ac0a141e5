package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The risk assessment page stored a new level: the profile shows it.
 */
final class MsgReceiver extends BroadcastReceiver {
	final UserMsgActivity activity;

	MsgReceiver(UserMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Other actions and a null intent are ignored, so only the success action redraws the
		// level.
		if (intent != null && "Constants.MSG_TYPE_FENGKONG_SUC".equals(intent.getAction())) {
			activity.showRiskLevel();
		}
	}
}
