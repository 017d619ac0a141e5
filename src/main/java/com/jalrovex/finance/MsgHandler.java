package com.jalrovex.finance;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.financemaster.R;

/**
 * Photo upload results: on success the Me tab is told to reload the user, whose photo is now the
 * uploaded one; errors are toasted.
 */
final class MsgHandler extends Handler {
	final UserMsgActivity activity;

	MsgHandler(UserMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		// Every answer ends the upload, so the progress dialog closes whatever the result.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		switch (message.what) {
		case 1048581:
			activity.showToast(message.obj == null || TextUtils.isEmpty(message.obj.toString())
					? "头像修改成功" : message.obj.toString());
			// The broadcast makes the user reload elsewhere, so the new photo shows there too.
			activity.sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));
			break;
		case 1048576:
		// Both codes show the server's message, or the generic error when it is empty.
		case 10000:
			activity.showToast(message.obj == null || TextUtils.isEmpty(message.obj.toString())
					? activity.getString(R.string.friendly_error_toast) : message.obj.toString());
			break;
		default:
			break;
		}
	}
}
