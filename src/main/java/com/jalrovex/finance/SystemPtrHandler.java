package com.jalrovex.finance;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull to refresh of the system messages tab: reloads it from its first page.
 */
final class SystemPtrHandler implements PtrHandler {
	final MsgCenterActivity activity;

	SystemPtrHandler(MsgCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// A refresh starts only when the content is at its top and can be pulled down.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public final void onRefreshBegin(PtrFrameLayout frame) {
		// false reloads from the first page instead of appending.
		activity.requestMessages(false);
	}
}
