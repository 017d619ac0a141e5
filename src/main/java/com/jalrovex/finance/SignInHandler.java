/*
 * Handler for SignInActivity that dismisses progress for every message, then routes by what. Code
 * 1048576 toasts error text, and 1048585 passes a SignInResult to updateSignInState. Code 1048606
 * either opens LianDongChargeActivity or reloads sign-in data and toasts obj. Code 1048605 shows a
 * new score and pops up any gain.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.SignInResult;
import com.jalrovex.financemaster.R;

final class SignInHandler extends Handler {

    final SignInActivity activity;

    SignInHandler(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        this.activity.dismissProgress();
        switch (message.what) {
            case 1048576:
                if (message.obj != null) {
                    if (TextUtils.isEmpty(message.obj.toString())) {
                        this.activity.showToast(this.activity.getString(R.string.friendly_error_toast));
                        return;
                    } else {
                        this.activity.showToast(message.obj.toString());
                        return;
                    }
                }
                return;
            case 1048585:
                this.activity.updateSignInState((SignInResult) message.obj);
                return;
            case 1048606:
                // An arg1 of 2001 opens the charge screen with the "Constants.MSG_PARAM_ONE" extra
                // set to true, skipping the reload and toast.
                if (message.arg1 == 2001) {
                    Intent intent = new Intent(this.activity, LianDongChargeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Constants.MSG_PARAM_ONE", true);
                    this.activity.startActivity(intent);
                    return;
                }
                this.activity.loadSignInData();
                // obj must be a String or null here, otherwise the cast throws.
                this.activity.showToast((String) message.obj);
                return;
            case 1048605:
                // obj must be decimal text; Integer.valueOf throws NumberFormatException for
                // anything else, including null.
                int score = Integer.valueOf((String) message.obj);
                this.activity.showScore(score);
                // The gain is measured against totalScore read after showScore: obj "120" with a
                // totalScore of 100 gives 20 and a popup, and a gain of 0 or less shows none.
                int gain = score - this.activity.totalScore;
                this.activity.loadSignInData();
                if (gain > 0) {
                    this.activity.showEarnScorePopup(gain);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
