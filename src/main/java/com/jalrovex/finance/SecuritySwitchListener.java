/*
 * Reacts to SecurityMgrActivity's lock-password slide switch. Switching off disables the lock
 * password for activity.userPhone and hides lockResetView, and switching on enables it and shows
 * the view. With no user phone, or any other state, nothing happens.
 */
package com.jalrovex.finance;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jalrovex.ui.SlideSwitch;
import com.jalrovex.util.AppUtils;

final class SecuritySwitchListener implements SlideSwitch.OnSwitchChangedListener {

    final SecurityMgrActivity activity;

    SecuritySwitchListener(SecurityMgrActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSwitchChanged(SlideSwitch slideSwitch, int state) {
        // A null or empty phone lets the switch move without saving any setting.
        if (!TextUtils.isEmpty(activity.userPhone)) {
            switch (state) {
                case SlideSwitch.SWITCH_OFF:
                    Log.d("SecurityMgrActivity", "关闭");
                    AppUtils.disableLockPwd(activity, activity.userPhone);
                    activity.lockResetView.setVisibility(View.GONE);
                    return;
                case SlideSwitch.SWITCH_ON:
                    Log.d("SecurityMgrActivity", "打开");
                    AppUtils.enableLockPwd(activity, activity.userPhone);
                    activity.lockResetView.setVisibility(View.VISIBLE);
                    return;
                default:
                    return;
            }
        }
    }
}
