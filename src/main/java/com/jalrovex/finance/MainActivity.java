/*
 * Hosts the four-tab home screen: it builds a TabHost whose tabs use custom indicator views, and
 * it shows a red dot on each unselected tab whose message flag is set in the activity's own
 * preferences. onCreate builds the tabs before onNewIntent, because onNewIntent reads a
 * FLAG_FRAGMENT_ID extra to choose the tab. selectTab sends users with no stored phone number to
 * login when they pick tab 2 or 3. On every resume, checkAppUpgrade reads upgrade data from the
 * AppStartInfo preferences and shows a forced or an optional update dialog. Two back presses
 * within two seconds end all activities.
 */
package com.jalrovex.finance;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrovex.adapter.ViewUtils;
import com.jalrovex.data.UpgradeInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.StartRequest;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.ui.RegActivityPop;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.util.List;

/**
 *  首页面：包含首页，理财，资产，我 四个页面，
 *  根据各页面的消息标志在不同的 tab 上显示红点状态。
 *
 */
public class MainActivity extends BaseActivity {

    /**
     * Created in initTabs; onNewIntent and selectTab both use it, so initTabs has to run before
     * the onNewIntent call in onCreate.
     */
    TabHost tabHost;

    /**
     * AppStartInfo preferences, assigned in initTabs; checkAppUpgrade reads them in onResume,
     * which runs after onCreate, so the field is set by then.
     */
    private SharedPreferences prefs;
    /**
     * Single editor kept for the activity's life; only the upgrade-check date is written through
     * it.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * 本地版本号
     */
    private int localVersionCode;

    /**
     * Built on first use by showUpgradeDialog and only re-shown after that, so later content does
     * not change the text of a dialog that already exists.
     */
    private PopTextDialog forceUpdateDialog;
    private PopTextDialog optionalUpdateDialog;
    private StartRequest upgradeChecker;

    /**
     * One row per tab, in tab order; index 0 holds the selected icon and index 1 the normal icon.
     */
    final int[][] tabIcons = new int[][] {
            new int[] { R.drawable.tab_home_sel, R.drawable.tab_home_nor },
            new int[] { R.drawable.tab_products_sel, R.drawable.tab_products_nor },
            new int[] { R.drawable.tab_property_sel, R.drawable.tab_property_nor},
            new int[] { R.drawable.tab_usercenter_sel, R.drawable.tab_usercenter_nor}
	};

    /**
     * Indicator views inflated in initTabs; selectTab looks up the label, icon and dot inside each
     * of them.
     */
    private View[] tabViews = new View[4];

    /**
     * Last tab accepted by selectTab. It is used to move the TabHost back when login is required
     * and to find the fragment to mark hidden.
     */
    private int currentTab = 0;

    /**
     * Time of the back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private long lastBackPressTime = 0;

    // 广播接收
    private BroadcastReceiver messageReceiver = new MainActivityReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        localVersionCode = AppUtils.getVersionCode(MainActivity.this);
        showLotteryGuide();
		initTabs();
        registerMessageReceiver();
        // Treats the launch intent like a new one, so a FLAG_FRAGMENT_ID extra on the launch also
        // picks the starting tab.
        onNewIntent(getIntent());

        RegActivityPop.checkAndShow(this, tabHost);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With no extra, the current tab index is used, so the selection stays where it is.
        int currentTabId = intent.getIntExtra("FLAG_FRAGMENT_ID",
                tabHost.getCurrentTab());
        tabHost.setCurrentTab(currentTabId);
    }

    /**
     * 设置消息通道
     */
    private void registerMessageReceiver() {
        // These actions reach messageReceiver. ModifyPwdActivity sends MSG_TYPE_PWD_MODIFY_SUCS,
        // limited to this package. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("Constants.MSG_EXIT");
        filter.addAction("Constants.MSG_TYPE_PWD_MODIFY_SUCS");
        filter.addAction("Constants.MSG_TYPE_HOMEPAGE_REFRESH");
        registerReceiver(messageReceiver, filter);
    }

    private void showLotteryGuide() {
        // Opens the guide only when it has not been shown yet and isSpecialSource() is true, then
        // calls markGuided().
        if (!AppConfig.getInstance(this.getApplicationContext())
                .hasGuided() && AppConfig.isSpecialSource()) {
            Intent intent = new Intent(this, LotteryGuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Marked right after the guide is started, so it opens on only one launch.
            AppConfig.getInstance(this.getApplicationContext()).markGuided();
        }
    }

    /**
     *  底部tabs 栏
     *  如果未登录状态 点击资产，或者我，则进入登录界面
     */
    private void initTabs() {
        prefs = getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // titles, fragTags and fragIds are parallel arrays: index i gives tab i its label, tag and
        // content view.
        final String[] titles = new String[] {
                "首页", "理财",
                "资产", "我" };
        final String[] fragTags = new String[] { "tagMain", "tagProducts", "tagProperty",
                "tagUserCenter" };
        final int[] fragIds = new int[] { R.id.fragment_main, R.id.fragment_products_group,
                R.id.fragment_property, R.id.fragment_usercenter };

        tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
        tabHost.setup();
        for (int i = 0; i < fragTags.length; i++) {
            tabViews[i] = getLayoutInflater().inflate(R.layout.tab_menu, null);
            ((TextView) ViewUtils.findView(tabViews[i], R.id.tab_label)).setText(titles[i]);
            // Each tab gets its tag, the inflated indicator view and the layout id of its fragment
            // container as content.
            tabHost.addTab(tabHost
                    .newTabSpec(fragTags[i]).setIndicator(tabViews[i]).setContent(fragIds[i]));
        }

        tabHost.setOnTabChangedListener(new TabChangeListener(this));
        tabHost.setCurrentTab(0);
        // selectTab is called directly so the indicators are styled for tab 0 without depending on
        // the change listener. currentTab is already 0, so no fragment visibility changes here.
        selectTab(tabHost.getCurrentTab());
    }


    /**
     * Writes false under TAB_HASMSG_<position> in the activity's own preferences from
     * getPreferences, a different file from AppStartInfo. commit writes synchronously.
     */
    private void clearTabMsgFlag(int position) {
    	SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
    	pref.edit()
        .putBoolean("TAB_HASMSG_" + position, false)
        .commit();
    }

    /**
     * Reads the four TAB_HASMSG_ flags, and a missing key counts as no message. Example: if only
     * TAB_HASMSG_2 is stored as true, the result is {false, false, true, false}.
     */
    private boolean[] loadTabMsgFlags() {
    	boolean[] flags = new boolean[4];
    	SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
    	for (int i=0; i<4; ++i) {
    		flags[i] = pref.getBoolean("TAB_HASMSG_" + i, false);
    	}
    	return flags;
    }

    /**
     * Tabs 2 and 3 need a stored phone number. Without one, the method opens login, moves the
     * TabHost back to currentTab and changes nothing else. Otherwise it restyles every indicator
     * and, if the tab changed, tells the old and new fragments about visibility.
     */
    final void selectTab(int index) {
        boolean switchEnable = true;
        if (index > 1) {
            if (TextUtils.isEmpty(AppConfig.getInstance(MainActivity.this).getUserPhone())) {
                switchEnable = false;
                goToLogin();
                tabHost.setCurrentTab(currentTab);
            }
        }
        if (switchEnable) {
            int tabSelectedColor = getResources().getColor(R.color.home_tab_txt_selected);
            int tabNormalColor = getResources().getColor(R.color.home_tab_txt_normal);
            // Flags are loaded once before the loop, so the chosen tab's flag still reads true
            // here after clearTabMsgFlag, but its dot is hidden anyway because i equals index.
            boolean [] tabMsgFlags = loadTabMsgFlags();
            for (int i=0; i<tabViews.length; ++i) {
                TextView label = ViewUtils.findView(tabViews[i], R.id.tab_label);
                ImageView img = ViewUtils.findView(tabViews[i], R.id.tab_img);
                label.setTextColor(index == i ? tabSelectedColor : tabNormalColor);
                img.setImageResource(index == i ? tabIcons[i][0] : tabIcons[i][1]);
                if (index == i && tabMsgFlags[i]) {
                    clearTabMsgFlag(i);
                }
                // A dot shows only on other tabs with a flag. Example: index 1 with flags {true,
                // true, false, false} shows a dot on tab 0 only and clears tab 1's flag.
                ViewUtils.findView(tabViews[i], R.id.tab_dot)
                .setVisibility((index != i && tabMsgFlags[i]) ? View.VISIBLE : View.GONE);
            }
    
            if (currentTab != index) {
                // The fragment list is indexed by tab position here, so it has to list the tab
                // fragments in tab order, each one implementing VisibilityListener.
                List fragments = getSupportFragmentManager().getFragments();
                ((MainActivity.VisibilityListener)fragments.get(currentTab)).setUserVisible(false);
                ((MainActivity.VisibilityListener)fragments.get(index)).setUserVisible(true);
                // Updated only after both visibility calls, so currentTab still names the old tab
                // while the old fragment is hidden.
                currentTab = index;
            }
        }
    }

    final void goToLogin() {
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("MainActivity", "onResume");
        // Runs on every resume, so returning from another screen can show the dialog again under
        // the rules in checkAppUpgrade.
        checkAppUpgrade();

    }

    private void checkAppUpgrade() {
        String lastCheckTime = prefs.getString("CHECK_UPDATE_TIME", "");
        String curDate = AppUtils.formatDate(getString(R.string.time_fortmat_nyr));
        // The default is the installed version code, so a missing stored version never passes the
        // greater-than test below.
        int lastVersion = prefs.getInt("APP_UPGRADE_VERSION", localVersionCode);
        int localVersion = AppUtils.getVersionCode(getApplicationContext());
        String url = prefs.getString("APP_UPGRADE_URL", "");
        String content = prefs.getString("APP_UPGRADE_CONTENT", "");
        String type = prefs.getString("APP_UPGRADE_TYPE", "0");
        // Needs a newer version and a non-empty URL, content and type. A missing type defaults to
        // "0", which counts as present.
        if (lastVersion > localVersion && !TextUtils.isEmpty(url) &&
                !TextUtils.isEmpty(content) && !TextUtils.isEmpty(type)) {
            // Type "1" is shown on every resume. Other types are shown only when the stored check
            // date differs from today's formatted date. Example: if the stored date equals
            // curDate, type "0" is skipped but type "1" is still shown.
            if (!curDate.equals(lastCheckTime) || "1".equals(type)) {
                UpgradeInfo info = new UpgradeInfo();
                info.setVersionCode(lastVersion);
                info.setContent(content);
                info.setType(type);
                info.setUrl(url);
                showUpgradeDialog(info);
                // The date is written for forced updates too; this does not stop them reappearing,
                // because type "1" ignores the date.
                prefsEditor.putString("CHECK_UPDATE_TIME", curDate);
                prefsEditor.commit();
            }
        }
    }


    /**
     * Type "1" builds a dialog with only a confirm button that outside touches cannot cancel. Any
     * other type gets confirm and cancel buttons and can be dismissed by touching outside.
     */
    private void showUpgradeDialog(UpgradeInfo info) {
        if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("1")) {
            if (forceUpdateDialog == null) {
                PopTextDialog.Builder builder = new PopTextDialog.Builder(
                        this);
                builder.setTitle("版本更新");
                // Content items are separated by semicolons and shown one per line. Example:
                // "a;b;c" becomes "a\nb\nc". String.split drops trailing empty items, so "a;b;"
                // becomes "a\nb".
                String [] items = info.getContent().split(";");
                StringBuilder message = new StringBuilder();
                for (int i = 0 ; i < items.length ; i ++) {
                    message.append(items[i]);
                    if (i != items.length - 1) {
                        message.append("\n");
                    }
                }
                builder.setMessage(message.toString());
                builder.setPositiveButton(getString(R.string.confirm),
                        new UpdateConfirmListener(this));

                forceUpdateDialog = builder.create();
                ((TextView) forceUpdateDialog.findViewById(R.id.pop_content)).setGravity(Gravity.LEFT);
                forceUpdateDialog.setCanceledOnTouchOutside(false);
                forceUpdateDialog.setOnDismissListener(new UpdateDismissListener(this, info));
                forceUpdateDialog.show();
            } else {
                if (!forceUpdateDialog.isShowing()) {
                    forceUpdateDialog.show();
                }
            }
        } else {
            if (optionalUpdateDialog == null) {
                PopTextDialog.Builder builder = new PopTextDialog.Builder(
                        this);
                builder.setTitle("版本更新");
                String [] items = info.getContent().split(";");
                StringBuilder message = new StringBuilder();
                for (int i = 0 ; i < items.length ; i ++) {
                    message.append(items[i]);
                    if (i != items.length - 1) {
                        message.append("\n");
                    }
                }
                builder.setMessage(message.toString());
                builder.setPositiveButton(getString(R.string.confirm),
                        new OptionalUpdateConfirmListener(this, info));
                builder.setNegativeButton(R.string.cancel,
                        new OptionalUpdateCancelListener(this));

                optionalUpdateDialog = builder.create();
                ((TextView) optionalUpdateDialog.findViewById(R.id.pop_content)).setGravity(Gravity.LEFT);
                optionalUpdateDialog.setCanceledOnTouchOutside(true);
                optionalUpdateDialog.show();

            } else {
                if (!optionalUpdateDialog.isShowing()) {
                    optionalUpdateDialog.show();
                }
            }
        }
    }


    /**
     * Opens the URL in any app that handles ACTION_VIEW. closeMe ends all activities only after
     * the start succeeds. If no app matches, a toast is shown and nothing is closed.
     */
    final void openUrl(final String url, boolean closeMe) {
        try {
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            if (closeMe) {
                finishAllActivities();
            }
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.no_activity_found_download));
        }
    }


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    // Example: presses at 10000 ms and 11500 ms end the app. Presses at 10000 ms and 12500
		    // ms show the toast again and reset the timer.
		    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
		        lastBackPressTime = System.currentTimeMillis();
		        showToast(getString(R.string.double_back_exit_toast));
		    } else {
                finishAllActivities();
		    }
		    // Back is reported as handled in both branches, so the default back behaviour never
		    // runs on this screen.
		    res = true;
		} else {
		    res = super.onKeyUp(keyCode, event);
		}
		return res;
	}

    final void startUpgradeCheck(boolean netOn) {
        // Starts the request only with a network and when no start request is updating.
        if (netOn && !StartRequest.isUpdating()) {
            upgradeChecker = new StartRequest(MainActivity.this, null);
            upgradeChecker.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; that exception is caught
        // and logged here so onDestroy still completes.
        try {
            // 释放消息接收器
            if (messageReceiver != null) {
                unregisterReceiver(messageReceiver);
            }
        } catch (Exception e) {
            Log.e(MainActivity.class.getSimpleName(), e.toString());
        }
    }

	/**
	 * Implemented by the tab fragments so selectTab can tell the old tab it was hidden and the new
	 * tab it was shown.
	 */
	public static interface VisibilityListener {
	    void setUserVisible(boolean visible);
    }
}
