package com.jalrovex.finance;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull to refresh of the personal messages tab: reloads it from its first page.
 */
final class PersonalPtrHandler implements PtrHandler {
	final MsgCenterActivity activity;

	PersonalPtrHandler(MsgCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Only a pull with the list at its top starts a refresh.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public final void onRefreshBegin(PtrFrameLayout frame) {
		// false reloads from the first page instead of appending.
		activity.requestMessages(false);
	}
}
