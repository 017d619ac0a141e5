// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent: page sessions are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static long resumedAt;

    public static void onResume(Context context) {
        resumedAt = SystemClock.elapsedRealtime();
        Log.d(TAG, "session start: " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session end: " + context.getClass().getSimpleName() + ", "
                + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
    }
}
