// Stand-in for LeanCloud's com.avos.avoscloud.AVInstallation: this device's push installation, kept
// in SharedPreferences instead of the LeanCloud cloud.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AVInstallation {

    private static final String PREFS = "com.avos.avoscloud.installation";
    private static final String KEY_ID = "installationId";
    private static AVInstallation current;

    private String installationId;

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }

    /** Gives the installation an id (the stored one, else a new one), stores it and tells callback. */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        if (AVOSCloud.applicationContext == null || AVOSCloud.applicationId == null
                || AVOSCloud.applicationId.length() == 0) {
            error = new AVException(AVException.NOT_INITIALIZED, "AVOSCloud is not initialized with an app id");
        } else {
            SharedPreferences prefs = AVOSCloud.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            installationId = prefs.getString(KEY_ID, null);
            if (installationId == null) {
                installationId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_ID, installationId).commit();
            }
        }
        if (callback != null) {
            final AVException result = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.done(result);
                }
            });
        }
    }
}
