package com.jalrovex.finance;

import com.jalrovex.financemaster.R;

/**
 * Attribute arrays that custom views hand to obtainStyledAttributes and read by index. Each array
 * must be sorted by attr id, which the attr names in res/values/attrs.xml keep.
 */
public final class FinanceResources {

	private FinanceResources() {
	}

	public static final class Styleable {
		/** 0 autoLoadMore, 1 hasLoadMore */
		public static final int[] autoLoadMoreLayout = { R.attr.autoLoadMore, R.attr.hasLoadMore };
	}

	public static final class EarnPercentStyleable {
		/** EarnPercentView: 0 huoqi colour, 1 dingqi colour, 2 background, 3 disabled colour, 4 divider width, 5 stroke width */
		public static final int[] ATTRS = { R.attr.epv_a_huoqiColor, R.attr.epv_b_dingqiColor,
				R.attr.epv_c_bgColor, R.attr.epv_d_disableColor, R.attr.epv_e_divWidth,
				R.attr.epv_f_strokeWidth };

		/** PayPwdView: 0 length, 1 divider colour, 2 divider width, 3 show type, 4 drawable */
		public static final int[] payPwdViewAttrs = { R.attr.ppv_a_pwdLength, R.attr.ppv_b_dividerColor,
				R.attr.ppv_c_dividerWidth, R.attr.ppv_d_showType, R.attr.ppv_e_pwdDrawable };
	}
}
