/*
 * Handles a finished pattern on the lock screen, based on the activity's lockType. Type 0 checks
 * the pattern against the stored one and counts failures, while types 1 and 2 set a new pattern by
 * asking for it twice and keep the first entry in the activity's inputPwd. On success, either path
 * marks the lock as checked and opens the next screen; the stored pattern is saved encoded with
 * TextCodec and decoded before comparing.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.text.TextUtils;

import com.crypto.codec.util.TextCodec;
import com.jalrovex.financemaster.R;
import com.jalrovex.ui.LockPassWordView;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppFlags;
import com.jalrovex.util.AppUtils;

final class LockPwdCompleteListener implements LockPassWordView.OnCompleteListener {

    final LockPwdActivity activity;

    LockPwdCompleteListener(LockPwdActivity activity) {
        this.activity = activity;
    }

    public final void onComplete(String password)
    {
        // An empty pattern is ignored without counting as a failed try.
        if(TextUtils.isEmpty(password))
            return;
        Intent intent = new Intent();
        switch(activity.lockType)
        {
        case 0:
            if(TextCodec.decode(AppUtils.getLockPassword(activity, activity.userKey)).equals(password))
            {
                // A correct pattern resets the stored retry count to 5.
                AppUtils.setLockRetryCount(activity, activity.userKey, 5);
                // The lock was just passed: the next screen must not ask for it again.
                AppFlags.lockChecked = true;
                intent.setClass(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            // Each wrong pattern lowers the count and saves it through AppUtils: from 5, four
            // errors leave 1 and show it, and the fifth reaches 0 and signs the user out.
            activity.retryCount = -1 + activity.retryCount;
            AppUtils.setLockRetryCount(activity, activity.userKey, activity.retryCount);
            if(activity.retryCount <= 0)
            {
                // Running out of tries removes the stored pattern and the login token, then opens
                // the login screen with LOCK_TYPE 2.
                AppUtils.clearLockPassword(activity, activity.userKey);
                AppConfig.getInstance(activity);
                AppConfig.clearToken();
                intent.setClass(activity, LoginActivity.class);
                intent.putExtra("LOCK_TYPE", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            AppUtils.showToast(activity, activity.getResources().getString(R.string.lock_pwd_error));
            activity.tipView.setTextColor(activity.getResources().getColor(R.color.text_red));
            activity.tipView.setText((new StringBuilder("密码错误, 您还可以输入")).append(activity.retryCount).append("次").toString());
            activity.passwordView.markError();
            activity.passwordView.clearPassword();
            return;

        case 1:
        case 2:
            activity.tipView.setTextColor(activity.getResources().getColor(R.color.white));
            // The first entry is only remembered and the view cleared for the second; the two must
            // match before anything is saved.
            if(TextUtils.isEmpty(activity.inputPwd))
            {
                activity.inputPwd = password;
                activity.tipView.setText(R.string.lock_pwd_secondtip);
                activity.gridAdapter.updateData(activity.passwordView.getPoints(), false);
                activity.passwordView.clearPassword();
                return;
            }
            if(activity.inputPwd.equals(password))
            {
                AppUtils.saveLockPassword(activity, activity.userKey, TextCodec.encode(password));
                AppFlags.lockChecked = true;
                AppUtils.showToast(activity, activity.getResources().getString(R.string.lock_pwd_success));
                if(1 == activity.lockType)
                {
                    boolean hasProduct;
                    // Type 1 goes on to the payment screen only when regGuideData carries a
                    // product with a non-empty id; otherwise the main screen opens with
                    // FLAG_FRAGMENT_ID 1.
                    if(activity.regGuideData == null || activity.regGuideData.getProduct() == null || TextUtils.isEmpty(activity.regGuideData.getProduct().getProductId()))
                        hasProduct = false;
                    else
                        hasProduct = true;
                    if(hasProduct)
                    {
                        activity.startActivity(PayActivity.buildIntent(activity, activity.regGuideData));
                    } else
                    {
                        intent.setClass(activity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("FLAG_FRAGMENT_ID", 1);
                        activity.startActivity(intent);
                    }
                } else
                if(2 == activity.lockType)
                {
                    intent.setClass(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                activity.finish();
                return;
            }
            // On a mismatch, the grid is given pwdDigits and resetInput is called on the activity
            // after the view is cleared.
            AppUtils.showToast(activity, activity.getResources().getString(R.string.lock_pwd_notfit));
            activity.passwordView.markError();
            activity.gridAdapter.updateData(activity.pwdDigits, false);
            activity.passwordView.clearPassword();
            activity.resetInput();
            return;

        default:
            return;
        }
    }
}
