package com.jalrovex.util;

import android.content.Context;
import android.os.Build;

public final class SmUtils {

	private SmUtils() {
	}

	/**
	 * Names the device in the support chat's page title, e.g. "Pixel-7" for model "Pixel 7".
	 */
	public static String getClientTag(Context context) {
		String model = Build.MODEL;
		if (model == null) {
			return "";
		}
		// Trimmed first, so edge spaces vanish; each inner space becomes one dash.
		return model.trim().replace(' ', '-');
	}
}
