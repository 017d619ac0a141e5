// Stand-in for LeanCloud's com.avos.avoscloud.PushService. Pushes reach the app as the broadcast
// that PushReceiver reads (extra "com.avos.avoscloud.Data").
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {

    static Class<? extends Activity> defaultPushCallback;

    /** The activity a push notification opens when the push names none. */
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }
}
