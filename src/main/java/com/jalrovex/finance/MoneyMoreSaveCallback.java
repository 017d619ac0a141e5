/*
 * Completion callback for an AVOS cloud save. On success it reads the current installation's id,
 * stores it in AppConfig and logs it. On failure it only logs the exception.
 */
package com.jalrovex.finance;

import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;
import com.jalrovex.util.AppConfig;

final class MoneyMoreSaveCallback extends SaveCallback {

    final MoneyMore moneyMore;

    MoneyMoreSaveCallback(MoneyMore moneyMore) {
        super();

        this.moneyMore = moneyMore;
    }

    @Override
    public final void done(AVException e) {
        final AVInstallation installation;
        if (null == e) {
            installation = AVInstallation.getCurrentInstallation();
            final String installationId = installation.getInstallationId();
            // Uses the application context of MoneyMore rather than an activity context to reach
            // AppConfig.
            AppConfig.getInstance(moneyMore.getApplicationContext()).setInstallationId(installationId);
            Log.e("MoneyMore", "installationId:" + installationId);
        } else {
            Log.e("MoneyMore", e.toString());
        }
    }
}
