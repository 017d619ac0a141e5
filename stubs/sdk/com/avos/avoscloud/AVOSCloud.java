// Stand-in for LeanCloud's com.avos.avoscloud.AVOSCloud (push SDK set-up); no registry serves the SDK.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    static Context applicationContext;
    static String applicationId;
    static String clientKey;

    public static void initialize(Context context, String appId, String key) {
        applicationContext = context.getApplicationContext();
        applicationId = appId;
        clientKey = key;
    }
}
