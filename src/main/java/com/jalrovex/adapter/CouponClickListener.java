package com.jalrovex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalrovex.data.CouponList.Coupon;
import com.jalrovex.finance.LiquanProductActivity;

/**
 * A usable coupon's row: opens the products the coupon can be used on.
 */
final class CouponClickListener implements View.OnClickListener {
    final Context context;
    final Coupon coupon;

    CouponClickListener(Context context, Coupon coupon) {
        this.context = context;
        this.coupon = coupon;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(context, LiquanProductActivity.class);
        // This passes the user's coupon id, not the coupon id, with the coupon name under the
        // second key. The keys must match what LiquanProductActivity reads.
        intent.putExtra("Constants.MSG_PARAM_ONE", coupon.getUserCouponId());
        intent.putExtra("Constants.MSG_TYPE", coupon.getCouponName());
        context.startActivity(intent);
    }
}
