package com.jalrovex.finance;

import com.jalrovex.data.CouponList.Coupon;

import java.util.Comparator;

/**
 * Usable coupons (state "1") first, the larger first; the coupon dialog preselects the first.
 */
final class LiquanComparator implements Comparator<Coupon> {
	final PayActivity activity;

	LiquanComparator(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int compare(Coupon a, Coupon b) {
		boolean usableA = "1".equals(a.getState());
		boolean usableB = "1".equals(b.getState());
		if (usableA != usableB) {
			return usableA ? -1 : 1;
		}
		// b is compared before a, so larger amounts sort first, e.g. 50 before 20.
		return Double.compare(money(b), money(a));
	}

	private static double money(Coupon coupon) {
		try {
			return Double.valueOf(coupon.getMoney());
		} catch (Exception e) {
			// A missing or unparsable amount counts as 0, so it sorts after any positive amount.
			return 0;
		}
	}
}
