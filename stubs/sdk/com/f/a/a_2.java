// Stand-in for the init entry of the unnamed third-party SDK that the app's Application starts
// (com.f.a.a_2.a()); the SDK itself is not part of this build, so starting it only records the start.
package com.f.a;

import android.util.Log;

public class a_2 {

    private static boolean started;

    public static synchronized void a() {
        if (!started) {
            started = true;
            Log.d("a_2", "sdk started");
        }
    }
}
