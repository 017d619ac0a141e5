/*
 * Runs the settings screen: each tap on the header or a settings row goes through onClick to a
 * page launch, a forgot-password jump, a local update check or a logout. The update check reads
 * upgrade details already stored in the AppStartInfo preferences. If they name a newer version
 * than the installed one, it shows a cached confirm dialog whose listeners receive this activity.
 * A receiver for the exit and password-changed actions is registered in onCreate and unregistered
 * in onDestroy. Logout clears the stored token and broadcasts the exit action within this app's
 * package.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.data.UpgradeInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

public class SettingsActivity extends BaseActivity
        implements View.OnClickListener {

    private SharedPreferences prefs;
    private ProgressDialog progressDialog;

    /**
     * Built when the field is initialized, so it exists before onCreate; registerExitReceiver
     * attaches it to the exit and password-changed actions.
     */
    private BroadcastReceiver exitReceiver = new PwdModifyReceiver(SettingsActivity.this);
    private Handler handler = new SettingsHandler(SettingsActivity.this);
    /**
     * Built on the first update check and then reused, so later checks only reshow it with the
     * message and listeners from that first build.
     */
    private PopTextDialog upgradeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        registerExitReceiver();
    }

    private void initViews() {
        // This is the same preference file that checkUpdate later reads the APP_UPGRADE_* keys
        // from.
        prefs = getSharedPreferences("AppStartInfo", MODE_PRIVATE);
        progressDialog = AppUtils.createProgressDialog(SettingsActivity.this);
        // Kept so that dismissProgress has a dialog to work on; it is dismissed at once so the
        // page opens with no dialog on screen.
        progressDialog.dismiss();

        TextView title = (TextView) findViewById(R.id.header_title);
        title.setVisibility(TextView.VISIBLE);
        title.setText(getString(R.string.settings_title));
        title.setOnClickListener(this);

        TextView back = (TextView) findViewById(R.id.header_back);
        back.setVisibility(TextView.VISIBLE);
        back.setOnClickListener(this);

        findViewById(R.id.settings_exit).setOnClickListener(this);
        findViewById(R.id.settings_about).setOnClickListener(this);
        findViewById(R.id.settings_checkupdate).setOnClickListener(this);
        findViewById(R.id.settings_safety).setOnClickListener(this);
        findViewById(R.id.settings_fb).setOnClickListener(this);
        findViewById(R.id.settings_forgotpwd).setOnClickListener(this);
        findViewById(R.id.settings_modifypwd).setOnClickListener(this);
        findViewById(R.id.settings_checkupdate).setOnClickListener(this);
    }

    private void registerExitReceiver() {
        IntentFilter filter = new IntentFilter();
        // These are plain action strings; a sender must use exactly this text for the receiver to
        // fire.
        filter.addAction("Constants.MSG_EXIT");
        filter.addAction("Constants.MSG_TYPE_PWD_MODIFY_SUCS");
        registerReceiver(exitReceiver, filter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;

            case R.id.settings_safety:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("WEBPAGE_TITLE", "安全保障");
                intent.putExtra("WEBPAGE_URL", "http://www.wealth-app.example/static/aqbz/index.html");
                startActivity(intent);
                break;

            case R.id.settings_forgotpwd:
                forgotPassword();
                break;

            case R.id.settings_fb:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;

            case R.id.settings_modifypwd:
                Intent modifypwdintent = new Intent(this, ModifyPwdActivity.class);
                // The type travels as the enum ordinal, so reordering the RegisterType constants
                // changes what the receiving screen reads.
                modifypwdintent.putExtra("Constants.MSG_TYPE",
                        RegisterConfirmActivity.RegisterType.modifypwd.ordinal());
                startActivity(modifypwdintent);
                break;

            case R.id.settings_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.settings_checkupdate:
                checkUpdate();
                break;

            case R.id.settings_exit:

                // The token is cleared before the broadcast goes out, so anything reacting to the
                // exit action already finds it cleared.
                AppConfig.getInstance(SettingsActivity.this).clearToken();
                finish();

                Intent exit = new Intent("Constants.MSG_EXIT");
                // Setting the package limits delivery of the exit action to this app's receivers;
                // this activity's own receiver also matches it.
                exit.setPackage(getPackageName());
                sendBroadcast(exit);
                break;
        }
    }

    /**
     * Does nothing when the dialog was never made or is already hidden, so callers need not check
     * its state first.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the verification screen in forgot-password mode with the stored phone number, then
     * finishes settings so back does not return here.
     */
    final void forgotPassword() {
        Intent intent = new Intent(this, RegisterConfirmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("REG_PHONE_NUM", AppConfig.getInstance(SettingsActivity.this).getUserPhone());
        intent.putExtra("Constants.MSG_TYPE", RegisterConfirmActivity.RegisterType.forgotpwd.ordinal());
        startActivity(intent);
        finish();
    }

    private void checkUpdate() {
        // The installed version is also the default, so when no upgrade version is stored the
        // newer-version test fails and the up-to-date toast is shown.
        int defVer = AppUtils.getVersionCode(this);
        int update_vercode = prefs.getInt("APP_UPGRADE_VERSION", defVer);
        int versionCode = AppUtils.getVersionCode(getApplicationContext());

        // get url, content and type
        String url = prefs.getString("APP_UPGRADE_URL", "");
        String content = prefs.getString("APP_UPGRADE_CONTENT", "");
        // The type defaults to "0", so the non-empty test below fails only when an empty type was
        // stored explicitly.
        String type = prefs.getString("APP_UPGRADE_TYPE", "0");

        // Example: a stored version of 12 against an installed 10, with non-empty URL and content,
        // shows the dialog; a stored 10, or an empty URL, falls through to the toast.
        if (update_vercode > versionCode && !TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(content)
                && !TextUtils.isEmpty(type)) {

            UpgradeInfo upgradeInfo = new UpgradeInfo();
            upgradeInfo.setVersionCode(update_vercode);
            upgradeInfo.setContent(content);
            upgradeInfo.setType(type);
            upgradeInfo.setUrl(url);

            showUpgradeDialog(upgradeInfo);

        } else {
            showToast(getString(R.string.settings_version_new));
        }
    }

    private void showUpgradeDialog(final UpgradeInfo upgradeInfo) {

        if (upgradeDialog == null) {

            PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
            builder.setTitle("版本更新");

            // Semicolons in the stored content become line breaks, so "a;b;c" gives "a\nb\nc".
            // String.split drops trailing empty pieces, so "a;b;" gives "a\nb".
            String strary[] = upgradeInfo.getContent().split(";");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < strary.length; i++) {
                sb.append(strary[i]);
                if (i != strary.length - 1)
                    sb.append("\n");
            }
            builder.setMessage(sb.toString());
            builder.setPositiveButton(getString(R.string.confirm),
                    new UpgradeConfirmListener(this, upgradeInfo));
            builder.setNegativeButton(R.string.cancel,
                    new UpgradeCancelListener(this));

            upgradeDialog = builder.create();
            // Looked up after create(), so the builder must already have inflated pop_content or
            // this cast value is null; left alignment fits the multi-line text built above.
            TextView inst = (TextView) upgradeDialog.findViewById(R.id.pop_content);
            inst.setGravity(Gravity.LEFT);
            upgradeDialog.setCanceledOnTouchOutside(true);

            upgradeDialog.show();
        } else {
            // Repeated taps while the dialog is already up do not show it a second time.
            if (!upgradeDialog.isShowing()) {
                upgradeDialog.show();
            }
        }
    }

    /**
     * Hands url to whatever app handles ACTION_VIEW and starts it as a new task. If no app can
     * handle it, a toast is shown instead of letting ActivityNotFoundException end the activity.
     */
    final void openUrl(final String url) {
        Uri uri;
        try {
            uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.no_activity_found_download));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered, so a failure is only
        // logged and teardown continues.
        if (exitReceiver != null)
            try {
                unregisterReceiver(exitReceiver);
            } catch (Exception e) {
                Log.e("SettingsActivity", e.toString());
            }
    }
}
