package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class PropertyRefreshReceiver extends BroadcastReceiver {
    final FragmentProperty fragment;

    PropertyRefreshReceiver(FragmentProperty accountLoader) {
        this.fragment = accountLoader;
    }

    public final void onReceive(Context paramContext, Intent paramIntent) {
        if ((paramIntent != null)
                && ("com.jinding.PROPERTY_REFRESH_BCAST".equals(paramIntent
                .getAction()))) {
            Log.d("FragmentProperty", "REFRESH PROPERTY");
            this.fragment.refreshLayout.autoRefresh();
        }
    }
}
