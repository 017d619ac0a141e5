/*
 * Recovers a password by identity: the user enters a real name, an ID number and an SMS code. The
 * send-code tap and the next-step tap each validate the form and start a PayPwdRequest thread. The
 * first sends the name and ID number; the second checks the code against the user phone from
 * AppConfig. Both threads report through the same handler, which ForgetModifyPwdCallback backs and
 * SmsObserver also posts to. Both actions share identityThread, so only one request runs at a
 * time. onCreate registers the SMS observer and a local close receiver, and onDestroy unregisters
 * them.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.net.PayPwdRequest;
import com.jalrovex.shake.SmsObserver;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

public class ForgetModifyPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEdit;
	private EditText idEdit;
	EditText verifyCodeEdit;
	TextView sendCodeView;

	long sendTime;
	Runnable retryTask = new ForgetPwdCountdownTask(this);

	Handler handler = new Handler(new ForgetModifyPwdCallback(this));

	private SmsObserver smsObserver;

	private ProgressDialog progressDialog;
	private PayPwdRequest identityThread;
	String verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_paypwd);

		initViews();

		closeReceiver = new PayPwdCloseReceiver(this);
		if (smsObserver==null){
			smsObserver = new SmsObserver(handler, this);
			getContentResolver().registerContentObserver(
					Uri.parse("content://sms"), false, smsObserver);
		}
		// The receiver is added to LocalBroadcastManager, so only in-process broadcasts with this
		// action reach it; onDestroy removes it.
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
				new IntentFilter("SetupPayPwdActivity_close_self"));
	}

	@Override
	protected void onDestroy() {
		// Both unregisters sit in one try, so a failure is only logged and dismissProgress and
		// super.onDestroy still run.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
			if (smsObserver!=null){
				getContentResolver().unregisterContentObserver(smsObserver);
			}
		} catch (Exception e) {
			Log.e("ForgetModifyPwdActivity", "unregisterReceiver failed");
		}
		// Dismisses a still-showing dialog before the window goes away.
		dismissProgress();
		super.onDestroy();
	}

	private BroadcastReceiver closeReceiver;

	/**
	 * Binds the header and form views and sets their listeners. It needs
	 * the layout from setContentView already in place.
	 */
	private void initViews() {
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setVisibility(View.VISIBLE);
		title.setText("找回交易密码");

		findViewById(R.id.header_back).setVisibility(View.VISIBLE);
		findViewById(R.id.header_back).setOnClickListener(this);

		nameEdit = (EditText) findViewById(R.id.name);
		idEdit = (EditText) findViewById(R.id.userId);
		verifyCodeEdit = (EditText)findViewById(R.id.verifyCode);
		sendCodeView = (TextView)findViewById(R.id.sendVerifyCode);
		sendCodeView.setOnClickListener(this);
		findViewById(R.id.nextStep).setOnClickListener(this);
		idEdit.addTextChangedListener(new IdNumberTextWatcher(this));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.sendVerifyCode :
				requestVerifyCode();
				break;
			case R.id.nextStep :
				submitVerifyCode();
				break;
			case R.id.header_back :
				finish();
				break;
		}
	}

	private void requestVerifyCode() {
		String username = nameEdit.getText().toString();
		// Spaces are stripped before validation and sending, so "1101 0119" is checked and sent as
		// "11010119".
		String certNumber = idEdit.getText().toString().replaceAll(" ", "");

		if (TextUtils.isEmpty(username)){
			showToast("请填写您的真实姓名");
			nameEdit.setError("请填写您的真实姓名");
			return;
		}
		if(!AppUtils.isValidIdNumber(certNumber)){
			showToast("身份证号码格式不正确！");
			idEdit.setError("身份证号码格式不正确！");
			return;
		}
		// A new request starts only when none is running; tapping during a request does nothing. A
		// thread that is no longer running but still alive is interrupted and dropped first.
		if(identityThread==null || !identityThread.isRunning()){
			if (identityThread!=null && identityThread.isAlive()){
				identityThread.interrupt();
				identityThread = null;
			}
			// The button is disabled before the thread starts, so a quick second tap cannot start
			// another request.
			sendCodeView.setEnabled(false);
			identityThread = new PayPwdRequest(this, handler);
			identityThread.setRealName(username, certNumber).start();
		}
	}

	private void submitVerifyCode() {
		String username = nameEdit.getText().toString();
		String certNumber = idEdit.getText().toString().replaceAll(" ", "");
		String vcode = verifyCodeEdit.getText().toString();

		if (TextUtils.isEmpty(username)){
			showToast("请填写您的真实姓名");
			nameEdit.setError("请填写您的真实姓名");
			return;
		}
		if(!AppUtils.isValidIdNumber(certNumber)){
			showToast("身份证号码格式不正确！");
			idEdit.setError("身份证号码格式不正确！");
			return;
		}
		if (TextUtils.isEmpty(vcode)){
			showToast("请填写收到的验证码");
			verifyCodeEdit.setError("请填写收到的验证码");
			return;
		}

		// Set before the check thread starts, so the field already holds this code when any reply
		// comes back.
		verifyCode = vcode;
		if(identityThread==null || !identityThread.isRunning()){
			if (identityThread!=null && identityThread.isAlive()){
				identityThread.interrupt();
				identityThread = null;
			}
			showProgress();
			identityThread = new PayPwdRequest(this, handler);
			// getInstance runs with this context before the static getUserPhone read; the returned
			// object is not used.
			AppConfig.getInstance(this);
			identityThread.checkYzm(vcode, AppConfig.getUserPhone()).start();
		}
	}

	private void showProgress() {
		// On the first call the dialog comes from AppUtils.createProgressDialog and show is not
		// called here. Later calls show the existing dialog only when it is hidden.
		if (progressDialog==null) {
			progressDialog = AppUtils.createProgressDialog(this);
		} else if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Package-visible and does nothing when the dialog was never created or is already hidden.
	 */
	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
