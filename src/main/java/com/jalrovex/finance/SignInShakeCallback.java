package com.jalrovex.finance;

import com.jalrovex.shake.ShakeListener;

/**
 * A shake does what the button does: signs in today, or makes up the missed days once today is
 * signed.
 */
final class SignInShakeCallback implements ShakeListener.OnShakeListener {
	final SignInActivity activity;

	SignInShakeCallback(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onShake() {
		// isMakeUp is read at shake time, so the shake follows the button's current mode.
		activity.requestSignIn(activity.isMakeUp);
	}
}
