package com.jalrovex.finance;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull to refresh reloads the first page of the tab shown.
 */
final class DingqiPtrHandler implements PtrHandler {
	final DingqiActivity activity;

	DingqiPtrHandler(DingqiActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public final void onRefreshBegin(PtrFrameLayout frame) {
		// Same tab test as load-more. The last argument, false, reloads the first page.
		// InitLayoutRunnable's pull also ends up here.
		DingqiActivity.requestData(activity, activity.switchTitle.getNowPageId() == 0, false);
	}
}
