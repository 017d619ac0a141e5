package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;

import com.jalrovex.data.AccountDetail;
import com.jalrovex.util.AppUtils;

import java.util.ArrayList;

/**
 * The withdrawal record asked for by id: its first row is shown, an error is told and the page
 * closes.
 */
final class TikuanJingduHandler extends Handler {
	final TikuanJingduActivity activity;

	TikuanJingduHandler(TikuanJingduActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Results arriving after the page began finishing are dropped, so no toast or view update
		// follows.
		if (activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 1048585:
			activity.dismissProgress();
			ArrayList<?> rows = (ArrayList<?>) msg.obj;
			if (rows != null && !rows.isEmpty()) {
				// Only the first row is shown; further rows are ignored.
				activity.showProgressDetails((AccountDetail) rows.get(0));
			} else {
				AppUtils.showToast(activity, "未查询到取钱记录");
				activity.finish();
			}
			break;
		// Both error codes dismiss the progress, show the server text and close the page.
		case 1048576:
		case 10000:
			activity.dismissProgress();
			AppUtils.showToast(activity, "粗错了：" + msg.obj);
			activity.finish();
			break;
		default:
			break;
		}
	}
}
