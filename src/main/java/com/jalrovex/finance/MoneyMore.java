package com.jalrovex.finance;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.jalrovex.util.AppUtils;

import java.io.File;

/**
 *  Application: sets up push, image loading and strict mode
 *
 */
public class MoneyMore extends Application {

    private static void initImageLoader(Context context) {

        // Image cache is kept under "MoneyMore/Cache" for this context.
        File cacheDir = com.d.a.c.f.a(context, "MoneyMore/Cache");

        e_2.a_2 config = new e_2.a_2(context)
                .a()
                .b()
                .c()
                .a(new com.d.a.a.b.a.c())
                .d()
                .e()
                .a(com.d.a.b.a.g.b)
                .a(new com.d.a.a.a.a.b(cacheDir))
                .a(c_2.t());

        config.f();

        d_2.a().a(config.g());
    }

    @TargetApi(9)
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("MoneyMore", "application on create");
        // add lean cloud notification
        initLeanCloud();
        // simple image loader
        initImageLoader(this);
        com.f.a.a_2.a();

        // turn strict mode on
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .detectAll()
            .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
            .detectAll()
            .build());
        }
    }

    private void initLeanCloud() {
        String leancloudId = AppUtils.getMetaData(this, "LEANCLOUD_ID");
        String leancloudKey = AppUtils.getMetaData(this, "LEANCLOUD_KEY");
        // Id and key come from manifest meta-data; initialize runs before the installation save
        // and push callback below.
        AVOSCloud.initialize(this, leancloudId, leancloudKey);
        Log.v("MoneyMore", "leancloud app channel:" + AppUtils.getMetaData(this, "leancloud"));
        Log.v("MoneyMore", "leancloud app id:" + leancloudId);
        AVInstallation.getCurrentInstallation().saveInBackground(
                new MoneyMoreSaveCallback(this));
        // Push notifications open MainActivity by default.
        PushService.setDefaultPushCallback(this, MainActivity.class);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
