package com.jalrovex.util;

import com.jalrovex.data.BankCard;

/**
 * Process-wide state shared between screens.
 */
public final class AppFlags {
	/** Set once the lock check ran for this return to the foreground; cleared in the background. */
	public static boolean lockChecked;
	/** Set once the splash screen has started in this process. */
	public static boolean introDone;
	/** The card handed to the recharge screen; it takes it and clears it. */
	public static BankCard currentBankCard;

	/** The pay channel a card or a recharge goes through. */
	public enum BankType {
		/**
		 * Constants are known by their exact names, so renaming one changes its name() and
		 * valueOf() text.
		 */
		normal, lianlian, lianlianprev, umaxpay, chinapay, ldys, qdb, ebat
	}

	/**
	 * Static state only; never instantiated.
	 */
	private AppFlags() {
	}
}
