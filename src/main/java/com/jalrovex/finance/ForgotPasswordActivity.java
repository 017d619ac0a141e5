/*
 * Asks for a phone number and checks the network and the number's format. It then starts a
 * SendYzmRequest thread against AppConfig's reset-password URL and shows a progress dialog.
 * ForgotPasswordHandler receives the thread's messages. goToConfirmPage opens
 * RegisterConfirmActivity with the saved number and closes this screen.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.net.SendYzmRequest;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

/**
 * 找回密码的时候，通过这个界面获取验证码
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdit;
	private String phoneNumber;
	private SendYzmRequest sendThread;

	private ProgressDialog progressDialog;

	private Handler handler = new ForgotPasswordHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd);

		initViews();
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.settings_forgotpwd));

		TextView back = (TextView) findViewById(R.id.header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		// The dialog is created once and hidden at once, so showProgress and dismissProgress only
		// toggle it and never need a null branch after this.
		progressDialog = AppUtils.createProgressDialog(this);
		dismissProgress();

		phoneEdit = (EditText) findViewById(R.id.reg_phone);

		findViewById(R.id.forgot_go).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.forgot_go : // 获取验证码
				AppUtils.hideSoftInput(this, view);
				
				// Checked before the format check; requestCode checks the network again on its
				// own.
				if (!AppUtils.isNetworkConnected(this)) {
					showToast(getString(R.string.network_not_connected));
					return;
				}

				String phoneNum = phoneEdit.getText().toString().trim();
				if (!AppUtils.isValidPhone(phoneNum)) {
					showToast(getString(R.string.reg_phone_error));
					return;
				}

				requestCode(phoneNum);
				break;
			case R.id.header_back : // 返回
				finish();
				break;
		}
	}

	/**
	 * 如果有网络连接, 就发送获取验证码的请求.
	 * 如果请求正在进行中就不重复发送请求
	 * 
	 * @param phoneNum 用户手机号码
	 */
	private void requestCode(String phoneNum) {
		// Saved before the network check, so goToConfirmPage sends the last number that passed
		// format validation even if that attempt stopped here.
		phoneNumber = phoneNum;
		if (!AppUtils.isNetworkConnected(this)) {
			showToast(getString(R.string.network_not_connected));
			return;
		}
		// A tap while a request is running is ignored; a finished but alive thread is interrupted
		// and replaced.
		if (sendThread==null || !sendThread.isRunning()) {
			if (sendThread!=null && sendThread.isAlive()){
				sendThread.interrupt();
			}
			sendThread = null;
			AppConfig.getInstance(this);
			String serviceUrl = AppConfig.getResetPwdUrl();
			sendThread = new SendYzmRequest(this, handler, serviceUrl, phoneNum, "sendYzm", true);
			sendThread.start();
			showProgress();
		}
	}

	private void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 完成下一步操作，进入确认界面
	 */
	final void goToConfirmPage() {
		Log.v(ForgotPasswordActivity.class.getSimpleName(), "去确认页面完成下一步");
		Intent intent = new Intent(ForgotPasswordActivity.this, RegisterConfirmActivity.class);
		// NEW_TASK is set on the intent, and finish after startActivity means Back from the
		// confirm screen does not return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("REG_PHONE_NUM", phoneNumber);
		AppConfig.getInstance(this);
		// The extra is added only when AppConfig has no app id.
		if (TextUtils.isEmpty(AppConfig.getAppId())){
			intent.putExtra("REG_USER_YQM", "sendYzm");
		}
		// The register type goes as its enum ordinal under the literal key "Constants.MSG_TYPE",
		// so the receiver must read an int.
		intent.putExtra("Constants.MSG_TYPE", RegisterConfirmActivity.RegisterType.forgotpwdnotlogin.ordinal());
		this.startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
