package com.jalrovex.finance;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.AssetInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppConfig;

/**
 * Asset answers for the property tab. Every answer ends the pull in progress.
 */
final class PropertyMessageCallback extends Handler {
	final FragmentProperty fragment;

	PropertyMessageCallback(FragmentProperty fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		// An answer may come after the fragment left its activity or lost its views. It is dropped
		// then.
		if (fragment.getActivity() == null || fragment.refreshLayout == null) {
			return;
		}
		fragment.refreshLayout.refreshComplete(null);
		switch (msg.what) {
		case 1048590:
			AssetInfo asset = (AssetInfo) msg.obj;
			fragment.availableValue = asset.getHuoqiAmount();
			fragment.updateProperty(asset);
			break;
		case 1048576:
			String text = msg.obj == null ? null : msg.obj.toString();
			fragment.showToast(TextUtils.isEmpty(text) ? fragment.getString(R.string.friendly_error_toast) : text);
			break;
		case 10000:
			AppConfig.clearToken();
			fragment.showToast(fragment.getString(R.string.login_outoftime));
			// The home screen's receiver hides the earnings on this action.
			fragment.getActivity().sendBroadcast(new Intent("Constants.MSG_EXIT"));
			break;
		}
	}
}
