/*
 * Runs the account-security screen: a lock-password switch with a reset row, login-password change
 * and recovery rows, and pay-password setup, change and find rows. Lock reset opens
 * RestLockpwdDialog, which calls resetLockpwdCallBack with the typed password; verifyLockPwd then
 * checks it by sending a LoginRequest for the stored phone, with replies going to passwordHandler.
 * A receiver registered in onCreate listens for exit and password-changed actions until onDestroy
 * unregisters it. Pay rows are labelled by whether AppConfig holds a pay password.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.net.LoginRequest;
import com.jalrovex.ui.RestLockpwdDialog;
import com.jalrovex.ui.SlideSwitch;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

/**
 * 账户安全管理
 */
public class SecurityMgrActivity extends BaseActivity implements View.OnClickListener,
        RestLockpwdDialog.ResetLockpwdIntf {
    private ProgressDialog progressDialog;
    private TextView headerTitle;

    private SlideSwitch lockSwitch;
    View lockResetView;

    private RestLockpwdDialog resetDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver resultReceiver = new SecurityMgrReceiver(this);
    /**
     * Read once in onCreate. verifyLockPwd sends it as the login account.
     */
    String userPhone;

    private LoginRequest checkThread;
    private Handler checkHandler = new SecurityMgrHandler(this);
    /**
     * Receives LoginRequest results from verifyLockPwd.
     */
    private Handler passwordHandler = new SecurityMgrActiveHandler(this);

    String lockPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_securitymgr);
        AppConfig appConfig = AppConfig.getInstance(this);
        userPhone = appConfig.getUserPhone();

        registerResultReceiver();
        // Must come before the switch setup below, because lockSwitch and lockResetView are
        // assigned here.
        initViews();

        AppConfig config = AppConfig.getInstance(SecurityMgrActivity.this);
        // The phone number is the key for the lock password check: the switch shows off only when
        // a phone is stored and the lock is not switched on for it. With no stored phone it shows on.
        lockPhone = config.getUserPhone();
        if (!TextUtils.isEmpty(lockPhone) && !AppUtils.isLockPwdEnabled(this, lockPhone)) {
            lockSwitch.setStatus(false);
            lockResetView.setVisibility(View.GONE);

        } else {
            lockSwitch.setStatus(true);
            lockResetView.setVisibility(View.VISIBLE);
        }
        // The activity is passed twice, as context and as the ResetLockpwdIntf callback.
        resetDialog = new RestLockpwdDialog(this, this);

    }

    /**
     * These three actions are the only broadcasts the receiver gets.
     */
    private void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Constants.MSG_EXIT");
        filter.addAction("Constants.MSG_TYPE_PWD_MODIFY_SUCS");
        filter.addAction("Constants.MSG_TYPE_PAY_PWD_MODIFY_SUCS");
        registerReceiver(resultReceiver, filter);
    }

    /**
     * With no pay password, the row offers setup and find stays hidden. Otherwise onPayPwdModified
     * relabels the row and may reveal find.
     */
    final void initViews() {
        progressDialog = AppUtils.createProgressDialog(this);
        progressDialog.dismiss();
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText("账户安全管理");
        View headerBack = findViewById(R.id.header_back);
        headerBack.setVisibility(View.VISIBLE);
        headerBack.setOnClickListener(this);
        lockResetView = findViewById(R.id.secmgr_lock_reset);
        lockResetView.setOnClickListener(this);

        findViewById(R.id.secmgr_modify_pwd).setOnClickListener(this);
        findViewById(R.id.secmgr_forget_pwd).setOnClickListener(this);

        TextView modify_pay = (TextView) findViewById(R.id.secmgr_modify_pay_pwd);
        TextView forget_pay = (TextView) findViewById(R.id.secmgr_find_pay_pwd);
        modify_pay.setOnClickListener(this);
        AppConfig appConfig = AppConfig.getInstance(this);
        String payPwd = appConfig.getPayPassword();

        if (TextUtils.isEmpty(payPwd)) {
            modify_pay.setText(R.string.secmgr_setup_pay_pwd);
            forget_pay.setVisibility(View.GONE);
        } else {
            // Hidden first, so onPayPwdModified alone decides whether find appears.
            forget_pay.setVisibility(View.GONE);
            onPayPwdModified();
        }

        lockSwitch = (SlideSwitch) findViewById(R.id.secmgr_switch);
        lockSwitch.setOnSwitchChangedListener(new SecuritySwitchListener(this));
    }

    @Override
    public void onClick(View v) {
        // Built with NEW_TASK for every click, though only the login-password and
        // find-pay-password rows use it.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.secmgr_lock_reset:
                resetDialog.showDialog();
                break;
            case R.id.secmgr_modify_pwd:
                intent.setClass(this, ModifyPwdActivity.class);
                // The modifypwd ordinal tells ModifyPwdActivity which flow to run.
                intent.putExtra("Constants.MSG_TYPE",
                        RegisterConfirmActivity.RegisterType.modifypwd.ordinal());
                startActivity(intent);
                break;
            case R.id.secmgr_forget_pwd:
                openForgotPwd();
                break;
            case R.id.secmgr_modify_pay_pwd:
                AppConfig appConfig = AppConfig.getInstance(this);
                // Read again at click time, so a pay password set since onCreate picks the reset
                // intent.
                String payPwd = appConfig.getPayPassword();
                if (TextUtils.isEmpty(payPwd)) {
                    startActivity(SetupPayPwdActivity.newSetupIntent(this));
                } else {
                    startActivity(SetupPayPwdActivity.resetPwdIntent(this));
                }

                break;
            case R.id.secmgr_find_pay_pwd:
                intent.setClass(this, ForgetModifyPwdActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * A pay password exists (set or changed elsewhere): the pay rows offer changing it, and finding
     * it when a user id is stored.
     */
    final void onPayPwdModified() {
        TextView modify_pay = (TextView) findViewById(R.id.secmgr_modify_pay_pwd);
        modify_pay.setText(R.string.secmgr_modify_pay_pwd);
        View forget_pay = findViewById(R.id.secmgr_find_pay_pwd);
        if (!TextUtils.isEmpty(AppConfig.getInstance(this).getUserId())) {
            forget_pay.setVisibility(View.VISIBLE);
            forget_pay.setOnClickListener(this);
        }
    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the code screen in the forgotpwd flow for the stored phone, then closes this one.
     */
    final void openForgotPwd() {
        Intent intent = new Intent(this, RegisterConfirmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig appConfig = AppConfig.getInstance(this);
        intent.putExtra("REG_PHONE_NUM", appConfig.getUserPhone());
        intent.putExtra("Constants.MSG_TYPE",
                RegisterConfirmActivity.RegisterType.forgotpwd.ordinal());
        startActivity(intent);
        finish();
    }

    /**
     * Without a network, it shows a toast and sends nothing. A check already running makes the
     * call a no-op. Otherwise the spinner shows before the thread starts.
     */
    private void verifyLockPwd(String mPwdStr) {
        if (!AppUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.network_not_connected));
            return;
        }
        if (checkThread == null || !checkThread.isRunning()) {
            if (checkThread != null && checkThread.isAlive()) {
                checkThread.interrupt();
                checkThread = null;
            }
            AppConfig appConfig = AppConfig.getInstance(this);
            String loginUrl = appConfig.getLoginUrl();
            showProgress();
            checkThread = new LoginRequest(this, passwordHandler,
                    loginUrl, userPhone, mPwdStr);
            checkThread.start();
        }
    }

    final void openLockPwd() {
        Intent intent = new Intent(this, LockPwdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // LockPwdActivity reads the LOCK_TYPE value 1.
        intent.putExtra("LOCK_TYPE", 1);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is logged instead of thrown, so destroy still
        // completes.
        try {
            if (resultReceiver != null) {
                unregisterReceiver(resultReceiver);
            }
        } catch (Exception e) {
            Log.e("SecurityMgrActivity", e.toString());
        }
    }

    /**
     * RestLockpwdDialog calls this with the password the user typed.
     */
    @Override
    public void resetLockpwdCallBack(String mPwdStr) {
        verifyLockPwd(mPwdStr);
    }
}
