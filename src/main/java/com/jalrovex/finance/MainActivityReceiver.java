/*
 * Maps three broadcast actions onto MainActivity. Exit and password-change both switch the tab
 * host to tab 0, and the password change also sends the user to login. A home-page refresh starts
 * the upgrade check with the current network state. Any other action is ignored.
 */
package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalrovex.util.AppUtils;

/**
 * Broadcast receiver for {@link MainActivity}.
 *
 */
final class MainActivityReceiver extends BroadcastReceiver {

    /**
     * The activity whose tabHost and methods the broadcasts drive.
     */
    final MainActivity mainActivity;

    MainActivityReceiver(MainActivity mainActivity) {
        super();

        this.mainActivity = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // getAction() is called directly on the intent, so any intent that passes the null check
        // must carry an action.
        if (intent.getAction().equals("Constants.MSG_EXIT")) {
            // 退出
            mainActivity.tabHost.setCurrentTab(0);
            Log.v("MainActivity", "退出成功");
        } else if (intent.getAction().equals(
                "Constants.MSG_TYPE_PWD_MODIFY_SUCS")) {
            Log.v("MainActivity", "修改密码成功，重新登录");
            mainActivity.tabHost.setCurrentTab(0);
            mainActivity.goToLogin();
        } else if (intent.getAction().equals(
                "Constants.MSG_TYPE_HOMEPAGE_REFRESH")) {
            // 首页刷新
            Log.v("MainActivity", "启动接口刷新");
            // The connectivity result is passed in, which leaves the offline case to
            // startUpgradeCheck.
            mainActivity.startUpgradeCheck(AppUtils.isNetworkConnected(mainActivity));
        }
    }
}
