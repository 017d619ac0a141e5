/*
 * Turns the property refresh broadcast into a reload of the screen that built the receiver. The
 * fields are checked in a fixed order, so the fragment takes precedence if more than one is set.
 */
package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * PROPERTY_REFRESH_BCAST (a purchase, recharge, login...): whoever built the receiver reloads
 * what it shows. One constructor per owner; only that owner's field is set.
 */
final class PropertyRefreshReceiver extends BroadcastReceiver {
    FragmentProperty fragment;
    ProductDetailActivity detailActivity;
    SignInActivity signInActivity;

    PropertyRefreshReceiver(FragmentProperty fragment) {
        this.fragment = fragment;
    }

    PropertyRefreshReceiver(ProductDetailActivity detailActivity) {
        this.detailActivity = detailActivity;
    }

    PropertyRefreshReceiver(SignInActivity signInActivity) {
        this.signInActivity = signInActivity;
    }

    public final void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored, so a receiver registered for several
        // actions reacts only to this one.
        if ((intent != null)
                && ("com.jinding.PROPERTY_REFRESH_BCAST".equals(intent
                .getAction()))) {
            if (fragment != null) {
                Log.d("FragmentProperty", "REFRESH PROPERTY");
                // The reload goes through the refresh layout, which shows its refresh indicator,
                // rather than calling a load method directly.
                this.fragment.refreshLayout.autoRefresh();
            } else if (detailActivity != null) {
                detailActivity.loadDetail();
            } else if (signInActivity != null) {
                signInActivity.loadSignInData();
            }
        }
    }
}
