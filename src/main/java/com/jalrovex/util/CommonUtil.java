package com.jalrovex.util;

import android.text.TextUtils;

/**
 * Geometry and checks used by the gesture lock view.
 */
public final class CommonUtil {

	private CommonUtil() {
	}

	public static double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	/**
	 * The angle in degrees of a right triangle whose opposite side is opposite and adjacent side
	 * is adjacent: 1 and 1 give 45.
	 */
	public static double angle(double opposite, double adjacent) {
		// atan2 copes with a zero adjacent side (1 and 0 give 90) and keeps the signs, so results
		// run from -180 to 180.
		return Math.toDegrees(Math.atan2(opposite, adjacent));
	}

	/**
	 * Whether (x, y) lies inside the circle of radius r around (centerX, centerY).
	 */
	public static boolean isInCircle(float centerX, float centerY, float r, float x, float y) {
		// Strict: a point exactly on the edge is outside.
		return distance(centerX, centerY, x, y) < r;
	}

	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	/**
	 * A pattern is the comma-joined indexes (0 to 8) of the points drawn, e.g. "0,4,8".
	 */
	public static boolean validate(String password) {
		return !isEmpty(password) && password.matches("[0-8](,[0-8])*");
	}
}
