/*
 * Handles phone-and-password login. onClick checks the input, then doLogin starts a LoginRequest
 * thread that reports to LoginActivityHandler while a progress dialog is shown. hideProgress,
 * openCharge and openLockPwd are package-private so code in this package can continue the flow
 * after a response. CloseReceiver finishes the screen when a "Constants.MSG_CLOSE" broadcast
 * arrives.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalrovex.financemaster.R;
import com.jalrovex.net.LoginRequest;
import com.jalrovex.ui.RegActivityPop;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdit, pwdEdit;
	private ImageView eyeIcon;
	/**
	 * Starts true, so the password is masked until the eye icon is tapped.
	 */
	private boolean pwdHidden = true;
	private ProgressDialog progressDialog;

	private LoginRequest loginTask;
	
	String phone;
	private String password;
	private CloseReceiver closeReceiver = new CloseReceiver();
	
	/**
	 * Read from "Constants.MSG_PARAM_ONE" and false when that extra is absent;
	 * LotteryGuideActivity sets it to true.
	 */
	boolean fromExtra;
	/**
	 * Defaults to 1 when LOCK_TYPE is absent, and openLockPwd passes it on unchanged;
	 * LockPwdActivity sends 2 here.
	 */
	int lockType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		Intent intent = getIntent();
		if (intent != null){
			fromExtra = intent.getBooleanExtra("Constants.MSG_PARAM_ONE", false);
		}
		lockType = getIntent().getIntExtra("LOCK_TYPE", 1);
		initViews();
		// The receiver that closes this screen on Constants.MSG_CLOSE is unregistered in onDestroy.
		registerCloseReceiver();
	}

	/**
	 * Starts LianDongChargeActivity in a new task with "Constants.MSG_PARAM_ONE" set to true, and
	 * leaves this screen open.
	 */
	final void openCharge() {
		Intent intent = new Intent(LoginActivity.this,
				LianDongChargeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Constants.MSG_PARAM_ONE", true);
		startActivity(intent);
	}
	
	private void registerCloseReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Constants.MSG_CLOSE");
		registerReceiver(closeReceiver, intentFilter);
	}
	
	private void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.reg_phone);
		pwdEdit = (EditText) findViewById(R.id.reg_pwd);
		eyeIcon = (ImageView) findViewById(R.id.reg_pwdhint);

		eyeIcon.setOnClickListener(this);
		updatePwdVisibility();
		findViewById(R.id.reg_go).setOnClickListener(this);
		findViewById(R.id.logon_reg).setOnClickListener(this);
		
		// The dialog is dismissed as soon as it is created, so it appears only when showProgress
		// runs.
		progressDialog = AppUtils.createProgressDialog(this);
		progressDialog.dismiss();

		findViewById(R.id.login_forgetpwd).setOnClickListener(this);
	}

	/**
	 * The isShowing checks here and in hideProgress make repeated calls harmless.
	 */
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

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click before the view id is dispatched.
		AppUtils.hideSoftInput(LoginActivity.this, v);
		switch (v.getId()) {
		case R.id.header_back:
			onBackPressed();
			break;
		case R.id.reg_pwdhint:
			pwdHidden = !pwdHidden;
			updatePwdVisibility();
			break;
		case R.id.reg_go:
			// Checks run in order: phone format, Chinese characters, trimmed password length, then
			// network. The first failure shows a toast and stops. A 5-character password is
			// rejected, while 6 to 15 characters pass. The phone is not trimmed but the password
			// is.
			String inputPhone = phoneEdit.getText().toString();
			if (!AppUtils.isValidPhone(inputPhone)) {
				showToast(getString(R.string.reg_phone_error));
				return;
			}
			String inputPassword = pwdEdit.getText().toString().trim();
			if (AppUtils.containsChinese(inputPassword)) {
				showToast("\u5bc6\u7801\u4e2d\u4e0d\u80fd\u6709\u4e2d\u6587");
				return;
			}
			if (inputPassword.length() < 6 || inputPassword.length() > 15) {
				showToast(getString(R.string.reg_pwd_error));
				return;
			}
			if (!AppUtils.isNetworkConnected(LoginActivity.this)) {
				showToast(getString(R.string.network_not_connected));
				return;
			}
			
			// Kept in fields because doLogin reads them rather than taking arguments.
			phone = inputPhone;
			password = inputPassword;
			
			doLogin();
			break;
		case R.id.login_forgetpwd:
			Intent intent = new Intent(LoginActivity.this,
					ForgotPasswordActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.logon_reg:
			openRegister();
			break;
		default:
			break;
		}
	}

	private void updatePwdVisibility() {
		if (pwdHidden) {
			eyeIcon.setImageResource(R.drawable.reg_eye_close);
			pwdEdit.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		} else {
			eyeIcon.setImageResource(R.drawable.reg_eye_open);
			pwdEdit.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		}
		// Puts the cursor back at the end of the text after the transformation method changes.
		pwdEdit.setSelection(pwdEdit.getText().toString().length());
	}

	@Override
	public void onBackPressed() {
		AppUtils.hideSoftInput(LoginActivity.this, pwdEdit);
		// Inside the registration flow, back shows an exit warning instead of closing the screen.
		if (RegActivityPop.isFromRegActivity(this)) {
			RegActivityPop.showExitWarning(this, null);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Built during construction on the main thread, so login results arrive on the UI thread.
	 */
	private Handler handler = new LoginActivityHandler(this);
	
	/**
	 * The network check is repeated because doLogin does not depend on onClick. A running request
	 * makes the call a no-op, and an alive but finished thread is interrupted and dropped. The
	 * progress dialog is shown before the new thread starts.
	 */
	private void doLogin() {
		if (!AppUtils.isNetworkConnected(this)) {
			showToast(getString(R.string.network_not_connected));
			return;
		}
		if (loginTask != null && loginTask.isRunning()) {
			return;
		}
		if (loginTask != null && loginTask.isAlive()) {
			loginTask.interrupt();
			loginTask = null;
		}

		AppConfig.getInstance(this);
		String url = AppConfig.getLoginUrl();
		
		showProgress();
		
		loginTask = new LoginRequest(this, handler, url, phone, password);
		loginTask.start();
	}

	private void openRegister() {
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// closeReceiver is set at construction; a failed unregister is caught and logged so
			// destroy still completes.
			if (closeReceiver != null){
				unregisterReceiver(closeReceiver);
			}
		} catch (Exception e) {
			Log.e("LoginActivity" , e.toString());
		}
	}

	final void openLockPwd() {
		Intent intent = new Intent(LoginActivity.this,
				LockPwdActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("LOCK_TYPE", lockType);
		startActivity(intent);
	}

	/**
	 * An inner class, so it can finish the enclosing activity; a null intent or any other action
	 * is ignored.
	 */
	final class CloseReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals(
						"Constants.MSG_CLOSE")) {
					Log.v("LoginActivity", "\u5173\u95ed\u81ea\u5df1");
					LoginActivity.this.finish();
				}
			}
		}

	}
}
