/*
 * Base class for the app's activities. Each instance joins a shared static list in onCreate and
 * leaves it in onDestroy, and the static finish helpers walk that list to close screens. When an
 * activity stops while the app's process is not foreground, it records the time and clears
 * AppFlags.lockChecked. The next non-intro resume sets the flag again and may open
 * LockPwdActivity. Transition animations staged in the pending static fields are copied in
 * onCreate and applied when the window attaches or the activity finishes.
 */
package com.jalrovex.finance;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppFlags;
import com.jalrovex.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Base activity: keeps the stack of open activities and shows the lock screen
 * when the app comes back from the background.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Activities created and not yet destroyed, oldest first; addToStack moves a re-added activity
     * to the end.
     */
    private static LinkedList<Activity> activityStack = new LinkedList<>();

    private static int resumedCount = 0;

    /**
     * Set false by finishAllForExit; when the list next becomes empty, removeFromStack only resets
     * it to true.
     */
    private static boolean releaseOnEmpty = true;
    /**
     * These animations are staged for the next activity created: onCreate copies each non-zero
     * pair into the instance fields, then clears all four.
     */
    private static int pendingEnterAnim;
    private static int pendingExitAnim;
    private static int pendingFinishEnterAnim;
    private static int pendingFinishExitAnim;

    /**
     * True between onStop and the next onStart; the message callbacks read it through isStopped to
     * skip UI work.
     */
    private boolean stopped = false;

    /**
     * Holds 0 until this activity stops with the app out of the foreground, so an activity that
     * never did sees more than a minute on its first lock check.
     */
    private long backgroundTime = 0;
    private int enterAnim;
    private int exitAnim;
    private int finishEnterAnim;
    private int finishExitAnim;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        resumedCount++;
        String className = getComponentName().getClassName();
        Log.v("BaseActivity", className);
        // The intro screen skips the lock check and leaves lockChecked untouched.
        if (IntroActivity.class.getName().equals(className)) {
            Log.v("BaseActivity", "是Intro activity");
        } else if (!AppFlags.lockChecked) {
            AppFlags.lockChecked = true;
            AppConfig.getInstance(this);
            String phone = AppConfig.getUserPhone();
            // The check needs a saved phone and the lock password enabled for that phone.
            if (!TextUtils.isEmpty(phone) && AppUtils.isLockPwdEnabled(this, phone)) {
                long currentTimeMillis = System.currentTimeMillis();
                // Ask for the lock password after more than a minute in the background
                if (currentTimeMillis - this.backgroundTime > 60000) {
                    Intent intent = new Intent(this, LockPwdActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("LOCK_TYPE", 0);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.stopped = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        resumedCount--;
        getComponentName().getClassName().replace(getPackageName(), "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.stopped = true;
        // A stop while the app's process is still foreground, such as another of its activities
        // covering this one, leaves the time and flag untouched.
        if (!isAppInForeground()) {
            this.backgroundTime = System.currentTimeMillis();
            AppFlags.lockChecked = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addToStack(this);
        // A pair is copied when either value is non-zero, since 0 means no animation.
        if (!(pendingEnterAnim == 0 && pendingExitAnim == 0)) {
            this.enterAnim = pendingEnterAnim;
            this.exitAnim = pendingExitAnim;
        }
        if (!(pendingFinishEnterAnim == 0 && pendingFinishExitAnim == 0)) {
            this.finishEnterAnim = pendingFinishEnterAnim;
            this.finishExitAnim = pendingFinishExitAnim;
        }
        // The pending fields are cleared after copying, so staged animations reach only one
        // activity.
        resetPendingAnims();
    }

    @Override
    protected void onDestroy() {
        removeFromStack(this);
        super.onDestroy();
    }

    private static synchronized void addToStack(Activity activity) {
        // Removing first means an activity added twice appears once, at the end.
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    private static synchronized void removeFromStack(Activity activity) {
        activityStack.remove(activity);
        if (activityStack.isEmpty()) {
            if (releaseOnEmpty) {
                activity.getApplicationContext();
            } else {
                releaseOnEmpty = true;
            }
        }
    }

    /**
     * This finishes every tracked activity except MainActivity instances. Removal happens later in
     * onDestroy, so calling finish inside the loop leaves the iterator valid.
     */
    public static synchronized void finishOtherActivities() {
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity next = it.next();
            if (!(next instanceof MainActivity)) {
                next.finish();
            }
        }
    }

    /**
     * Clearing releaseOnEmpty before finishing marks the coming empty list as an exit; with no
     * activities the flag stays true.
     */
    public static synchronized void finishAllForExit() {
        if (!activityStack.isEmpty()) {
            releaseOnEmpty = false;
        }
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            it.next().finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press of the menu key is consumed so nothing else reacts to it.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static void resetPendingAnims() {
        pendingEnterAnim = 0;
        pendingExitAnim = 0;
        pendingFinishEnterAnim = 0;
        pendingFinishExitAnim = 0;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pair is zeroed after use, so a later reattach does not replay it.
        if (this.enterAnim != 0 || this.exitAnim != 0) {
            overridePendingTransition(this.enterAnim, this.exitAnim);
            this.enterAnim = 0;
            this.exitAnim = 0;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The call comes after super.finish so that it replaces the closing transition, and the
        // pair is zeroed so it applies once.
        if (this.finishEnterAnim != 0 || this.finishExitAnim != 0) {
            overridePendingTransition(this.finishEnterAnim, this.finishExitAnim);
            this.finishEnterAnim = 0;
            this.finishExitAnim = 0;
        }
    }

    /**
     * This finishes every tracked activity, including MainActivity, logging each class name, and
     * leaves releaseOnEmpty as it is.
     */
    protected static void finishAllActivities() {
        for (int i = 0; i < activityStack.size(); i++) {
            Log.v("BaseActivity", "finish activity:" + activityStack.get(i).getClass().getName());
            activityStack.get(i).finish();
        }
    }

    public final boolean isStopped() {
        return this.stopped;
    }

    protected final void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Null or empty text shows nothing.
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks for a running process named after this package with foreground importance; a null
     * process list counts as background.
     */
    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        Iterator<RunningAppProcessInfo> it = runningAppProcesses.iterator();
        while (it.hasNext()) {
            RunningAppProcessInfo next = it.next();
            if (next.processName.equals(packageName) && next.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
