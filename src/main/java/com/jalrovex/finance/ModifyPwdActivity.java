/*
 * Collects a new password, and in the modifypwd flow the old one as well, checks both locally, and
 * sends them through a ModifyPwdRequest thread, which is given ModifyPwdHandler. The invite code,
 * flow type and phone number come from the launch intent or from saved state, and they are saved
 * again in onSaveInstanceState. The flow type decides whether the old-password row is shown and
 * which server URL is used. onPwdModified clears the token, broadcasts the password-change action
 * within the app and closes the screen.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.net.ModifyPwdRequest;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.util.regex.Pattern;

/**
 * 修改密码页面
 *
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Flipped by the eye icons; updateNewPwdVisibility and updateOldPwdVisibility choose the icon
	 * from these flags.
	 */
	private boolean newPwdVisible = false;
	private boolean oldPwdVisible = false;

    private EditText newPwdInput;
    private EditText oldPwdInput;
    private ImageView newPwdEyeIcon;
    private ImageView oldPwdEyeIcon;

    private String inviteCode;
    private String newPwd;
    private String oldPwd;
    private ProgressDialog loadingDialog;
    private ModifyPwdRequest pwdTask;

    /**
     * Passed to every ModifyPwdRequest created by startPwdRequest.
     */
    private Handler handler = new ModifyPwdHandler(this);
    /**
     * Fixed for the life of the screen. It selects the old-password row in initViews, the extra
     * check in validateAndSubmit and the URL in startPwdRequest.
     */
    private RegisterConfirmActivity.RegisterType flowType;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypwd);
        // Extras are read before initViews because flowType decides whether the old-password field
        // is shown.
        // A recreated screen reads them back from the saved state, as the intent has lost them.
        readIntentExtras(savedInstanceState == null ? getIntent() : new Intent().putExtras(savedInstanceState));
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("REG_USER_YQM", inviteCode);
        // The flow type is stored as its ordinal and read back through RegisterType.fromValue in
        // readIntentExtras.
        outState.putInt("Constants.MSG_TYPE", flowType.ordinal());
        outState.putString("REG_PHONE_NUM", phoneNumber);
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            inviteCode = intent.getStringExtra("REG_USER_YQM");
            flowType = RegisterConfirmActivity.RegisterType
                    .fromValue(intent.getIntExtra("Constants.MSG_TYPE", 0));
            phoneNumber = intent.getStringExtra("REG_PHONE_NUM");
            Log.v(ModifyPwdActivity.class.getSimpleName(), "mYzm:" + inviteCode);
            // The three extras are removed from the given intent once they have been copied into
            // fields.
            intent.removeExtra("REG_PHONE_NUM");
            intent.removeExtra("Constants.MSG_TYPE");
            intent.removeExtra("REG_USER_YQM");
        }
    }

    private void initViews() {
        TextView titleTxt = (TextView) findViewById(R.id.header_title);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getString(R.string.settings_modifypwd));
        TextView backTxt = (TextView) findViewById(R.id.header_back);
        backTxt.setVisibility(View.VISIBLE);
        backTxt.setOnClickListener(this);

        newPwdInput = (EditText) findViewById(R.id.reg_pwd);
        findViewById(R.id.confirm).setOnClickListener(this);

        // Created and then dismissed at once so the screen starts with no spinner; showLoading and
        // hideLoading toggle it after that.
        loadingDialog = AppUtils.createProgressDialog(this);
        loadingDialog.dismiss();

        newPwdEyeIcon = (ImageView) findViewById(R.id.reg_pwdhint);
        newPwdEyeIcon.setOnClickListener(this);

        // Only the modifypwd flow shows and wires the old-password field. In other flows
        // oldPwdInput and oldPwdEyeIcon stay null.
        if (flowType == RegisterConfirmActivity.RegisterType.modifypwd) {
            findViewById(R.id.oldpwdlayout).setVisibility(View.VISIBLE);
            oldPwdInput = (EditText) findViewById(R.id.reg_pwdold);
            oldPwdEyeIcon = (ImageView) findViewById(R.id.reg_pwdoldhint);
            oldPwdEyeIcon.setOnClickListener(this);
            newPwdInput.setHint(getString(R.string.reg_pwd_new));
            updateOldPwdVisibility();
        } else {
            findViewById(R.id.oldpwdlayout).setVisibility(View.GONE);
        }
        updateNewPwdVisibility();
    }

    // 设置loading 显示状态
    private void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_back:
            finish();
            break;
        case R.id.reg_pwdhint:
            // Each tap flips the flag, swaps the transformation method and refreshes the eye icon.
            // The cursor is moved to the end because changing the transformation method can move
            // it.
            if (newPwdVisible) {
                newPwdVisible = false;
                newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                newPwdInput.setSelection(newPwdInput.getText().toString().length());
            } else {
                newPwdVisible = true;
                newPwdInput.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                newPwdInput.setSelection(newPwdInput.getText().toString().length());
            }
            updateNewPwdVisibility();
            newPwdInput.setSelection(newPwdInput.getText().toString().length());
            break;
        case R.id.reg_pwdoldhint:
            if (oldPwdVisible) {
                oldPwdVisible = false;
                oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                oldPwdInput.setSelection(oldPwdInput.getText().toString().length());
            } else {
                oldPwdVisible = true;
                oldPwdInput.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                oldPwdInput.setSelection(oldPwdInput.getText().toString().length());
            }
            updateOldPwdVisibility();
            oldPwdInput.setSelection(oldPwdInput.getText().toString().length());
            break;
        case R.id.confirm:
            validateAndSubmit();
            break;
        default:
            break;
        }
    }

    private void updateNewPwdVisibility() {
        if (newPwdVisible) {
            newPwdEyeIcon.setImageResource(R.drawable.reg_eye_close);
        } else {
            newPwdEyeIcon.setImageResource(R.drawable.reg_eye_open);
        }
    }

    private void updateOldPwdVisibility() {
        if (oldPwdVisible) {
            oldPwdEyeIcon.setImageResource(R.drawable.reg_eye_close);
        } else {
            oldPwdEyeIcon.setImageResource(R.drawable.reg_eye_open);
        }
    }

    private void validateAndSubmit() {
        // Requires 6 to 15 word characters (letters, digits or underscore) containing at least one
        // digit and one letter. Example: "abc123" passes, "abcdef" fails for lack of a digit, and
        // "ab_12" fails on length.
        String reg = "^\\w{6,15}$";
        String newstr = newPwdInput.getText().toString().trim();
        // Chinese characters are checked first so they get their own message before the format
        // check.
        if (AppUtils.containsChinese(newstr)) {
            showToast("密码中不能有中文");
        } else {
            boolean res = false;
            if (Pattern.matches(reg, newstr)) {
                if (newstr.matches(".*[0-9].*") && newstr.matches(".*[a-zA-Z].*")) {
                    res = true;
                }
            }
            if (!res) {
                showToast(getString(R.string.reg_pwd_error));
            } else if (!AppUtils.isNetworkConnected(ModifyPwdActivity.this)) {
                showToast(getString(R.string.network_not_connected));
            } else {
                newPwd = newstr;
                if (flowType == RegisterConfirmActivity.RegisterType.modifypwd) {
                    // The old password gets only the Chinese check and the 6 to 15 length check,
                    // with no letter or digit rule. Example: "aaaaaa" is accepted as an old
                    // password.
                    oldPwd = oldPwdInput.getText().toString().trim();
                    if (AppUtils.containsChinese(oldPwd)) {
                        showToast("密码中不能有中文");
                        return;
                    } else if (oldPwd.length() < 6 || oldPwd.length() > 15) {
                        showToast(getString(R.string.reg_pwd_error));
                        return;
                    }
                }
                // The spinner is shown before the request thread starts.
                showLoading();
                startPwdRequest();
            }
        }
    }

    // 登出并删除相应的用户信息
    final void onPwdModified() {
        AppConfig.getInstance(this).clearToken();
        Intent intent = new Intent("Constants.MSG_TYPE_PWD_MODIFY_SUCS");
        // setPackage keeps the broadcast inside this app, where MainActivity registers this
        // action.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    private void startPwdRequest() {
        // A new request starts only when there is none or the previous one reports not running. A
        // previous thread that is still alive is interrupted first.
        if (pwdTask == null || !pwdTask.isRunning()) {
            if (pwdTask != null && pwdTask.isAlive()) {
                pwdTask.interrupt();
            }
            pwdTask = null;
            // forgotpwdnotlogin uses the reset-password URL, and every other flow uses the
            // modify-user-info URL. oldPwd is assigned only in the modifypwd flow, so it is null
            // in the others.
            String url = flowType == RegisterConfirmActivity.RegisterType.forgotpwdnotlogin ?
                    AppConfig.getInstance(this).getResetPwdUrl() :
                    AppConfig.getInstance(this).getModifyUserInfoUrl();
            pwdTask = new ModifyPwdRequest(this, handler, url,
                    inviteCode, newPwd, oldPwd, flowType, phoneNumber);
            pwdTask.start();
        }
    }
}
