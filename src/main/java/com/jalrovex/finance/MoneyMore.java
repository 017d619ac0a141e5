/*
 * Application start-up: onCreate initializes LeanCloud push with keys from manifest meta-data,
 * sets up Universal Image Loader, and then turns on StrictMode thread and VM checks. Push
 * notifications open MainActivity.
 */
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
import com.jalrovex.util.AppUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 *  Application: sets up push, image loading and strict mode
 *
 */
public class MoneyMore extends Application {

    /**
     * Caches to a MoneyMore/Cache folder from StorageUtils.getOwnCacheDirectory. It uses 3 loader
     * threads at priority NORM_PRIORITY - 2 (3), a weak-reference memory cache of 2 MB, and LIFO
     * order, so the most recent requests load first.
     */
    private static void initImageLoader(Context context) {

        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "MoneyMore/Cache");

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple());

        config.writeDebugLogs();

        // ImageLoader is a singleton; this init runs once, from Application.onCreate, before any
        // activity uses it.
        ImageLoader.getInstance().init(config.build());
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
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
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .detectAll()
            .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
            .detectAll()
            .build());
        }
    }

    /**
     * The app id and key are read from manifest meta-data. The installation record is saved in the
     * background with MoneyMoreSaveCallback, and default push notifications open MainActivity.
     */
    private void initLeanCloud() {
        String leancloudId = AppUtils.getMetaData(this, "LEANCLOUD_ID");
        String leancloudKey = AppUtils.getMetaData(this, "LEANCLOUD_KEY");
        AVOSCloud.initialize(this, leancloudId, leancloudKey);
        Log.v("MoneyMore", "leancloud app channel:" + AppUtils.getMetaData(this, "leancloud"));
        Log.v("MoneyMore", "leancloud app id:" + leancloudId);
        AVInstallation.getCurrentInstallation().saveInBackground(
                new MoneyMoreSaveCallback(this));
        PushService.setDefaultPushCallback(this, MainActivity.class);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
