package com.jalrovex.finance;

import android.view.View;

/**
 * The guide's begin button: the guide is not shown again, and the splash routes on.
 */
final class IntroFragmentCallback implements View.OnClickListener {
	final IntroHandler handler;

	IntroFragmentCallback(IntroHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		// commit finishes before openNextScreen, so the flag is saved even if the splash closes.
		handler.activity.introEditor.putBoolean("userintroinfo_03", false).commit();
		handler.activity.openNextScreen();
	}
}
