package com.jalrovex.util;

import java.util.regex.Pattern;

/**
 * Compiled once and shared; check a whole string with matcher().matches().
 */
public final class Patterns {
	/** A whole number, optionally negative, as the server's result codes are ("1", "-1500"). */
	public static final Pattern numeric = Pattern.compile("-?\\d+");

	private Patterns() {
	}
}
