/*
 * Broadcast receiver held by SettingsActivity that finishes the activity when an intent arrives
 * whose action equals the string "Constants.MSG_TYPE_PWD_MODIFY_SUCS". It ignores null intents and
 * other actions.
 */
package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 监听密码修改成功的广播
 */
final class PwdModifyReceiver extends BroadcastReceiver {

    final SettingsActivity activity;

    PwdModifyReceiver(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("Constants.MSG_TYPE_PWD_MODIFY_SUCS")) {
            Log.v("SettingsActivity", "修改密码成功，重新登录");
            this.activity.finish();
        }
    }
}
