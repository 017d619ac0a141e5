/*
 * Shows the registration form (phone, password, optional invite code), validates it locally and
 * starts a background SendYzmRequest for the registration URL. The request thread reports back
 * through the RegisterHandler built with this activity. The package-visible methods (showProgress,
 * hideProgress, requestRegister, goToConfirm, showYqmFailDialog) are the entry points that code
 * outside the class can call. goToConfirm hands the saved phone, password and invite code to
 * RegisterConfirmActivity and closes this screen.
 */
package com.jalrovex.finance;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.net.SendYzmRequest;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts true, so updatePwdVisibility in initViews shows the password masked until the eye
	 * icon is tapped.
	 */
	private boolean pwdHidden = true;
	private EditText phoneEdit;
	private EditText pwdEdit;
	private ImageView pwdHintIcon;
	private ProgressDialog progressDialog;
	/**
	 * Kept so repeated taps on the register button can detect a request still in flight.
	 */
	private SendYzmRequest registerThread;
	private Handler handler = new RegisterHandler(this);
	EditText inviteCodeEdit;
	private String userPwd;
	/**
	 * phoneNum, userPwd and inviteCode are filled only after validation passes and are read later
	 * by requestRegister and goToConfirm.
	 */
	String phoneNum;
	String inviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.header).setBackgroundResource(R.color.transparent);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.reg_title));

		TextView xieyi = (TextView) findViewById(R.id.reg_xieyi);
		xieyi.setText(Html.fromHtml(getString(R.string.reg_xy)));
		xieyi.setOnClickListener(this);

		TextView headerBack = (TextView) findViewById(R.id.header_back);
		headerBack.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.reg_phone);
		pwdEdit = (EditText) findViewById(R.id.reg_pwd);
		pwdHintIcon = (ImageView) findViewById(R.id.reg_pwdhint);
		inviteCodeEdit = (EditText) findViewById(R.id.reg_yqm);

		pwdHintIcon.setOnClickListener(this);
		updatePwdVisibility();

		findViewById(R.id.reg_go).setOnClickListener(this);

		View clearPhoneNumButton = findViewById(R.id.reg_phone_close);
		clearPhoneNumButton.setOnClickListener(this);

		// The watcher is given the clear button along with the activity.
		phoneEdit.addTextChangedListener(new PhoneTextWatcher(this,
				clearPhoneNumButton));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.reg_pwdhint:
			pwdHidden = !pwdHidden;
			updatePwdVisibility();
			break;
		case R.id.reg_go:
			String mobile = phoneEdit.getText().toString();
			validateAndRegister(mobile);
			break;
		case R.id.reg_phone_close:
			phoneEdit.setText("");
			break;
		case R.id.reg_xieyi:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", "用户协议");
			intent.putExtra("WEBPAGE_URL",
					"http://www.finance-app.example/static/yhxy.html");
			startActivity(intent);
			break;
		}
	}

	final void showProgress() {
		// The first call only creates the dialog through AppUtils; later calls re-show it when it
		// has been dismissed.
		if (progressDialog == null) {
			progressDialog = AppUtils
					.createProgressDialog(this);
		} else {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	final void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void validateAndRegister(String mobile) {
		if (!AppUtils.isValidPhone(mobile)) {
			showToast(getString(R.string.reg_phone_error));
			return;
		}
		String pwd = pwdEdit.getText().toString().trim();
		// Checked before the pattern so Chinese input gets its own message rather than the generic
		// format error.
		if (AppUtils.containsChinese(pwd)) {
			showToast("密码中不能有中文");
			return;
		}

		// 密码为6到15位，须同时包含数字和字母
		boolean pwdmatch = false;
		// \w allows letters, digits and underscore; e.g. "abc123" passes, "abcdef" fails for
		// lacking a digit, and "a1_b" fails for being under six characters.
		if (Pattern.matches("^\\w{6,15}$", pwd) && pwd.matches(".*[0-9].*")
				&& pwd.matches(".*[a-zA-Z].*")) {
			pwdmatch = true;
		}
		if (!pwdmatch) {
			showToast(getString(R.string.reg_pwd_error));
		} else if (!AppUtils.isNetworkConnected(RegisterActivity.this)) {
			showToast(getString(R.string.network_not_connected));
		} else {
			// inviteCode must be set before requestRegister, which passes it to the request
			// thread.
			phoneNum = mobile;
			userPwd = pwd;
			inviteCode = inviteCodeEdit.getText().toString().trim();
			requestRegister(mobile);
			showProgress();
		}
	}

	private void updatePwdVisibility() {
		if (pwdHidden) {
			pwdEdit.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			pwdHintIcon.setImageResource(R.drawable.reg_eye_close);
		} else {
			pwdEdit.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			pwdHintIcon.setImageResource(R.drawable.reg_eye_open);
		}
		// Switching the transformation method resets the cursor, so it is moved back to the end of
		// the text.
		pwdEdit.setSelection(pwdEdit.getText().toString().length());
	}

	final void requestRegister(String mobile) {
		if (!AppUtils.isNetworkConnected(RegisterActivity.this)) {
			showToast(this.getString(R.string.network_not_connected));
			return;
		} else {
			// A request that still reports running wins, and the new tap is ignored.
			if (registerThread != null && registerThread.isRunning()) {
				return;
			}
			// A thread that is alive but no longer running is interrupted before being replaced.
			if (registerThread != null && registerThread.isAlive()) {
				registerThread.interrupt();
			}
			registerThread = null;
			AppConfig.getInstance(RegisterActivity.this);
			String url = AppConfig.getRegisterUrl();
			registerThread = new SendYzmRequest(RegisterActivity.this,
					handler, url, mobile, inviteCode, false);
			registerThread.start();
		}
	}

	final void goToConfirm() {
		Intent intent = new Intent(this, RegisterConfirmActivity.class);
		// finish() below removes this screen, so back from the confirm screen does not return to
		// the form.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("REG_PHONE_NUM", phoneNum);
		intent.putExtra("REG_USER_PWD", userPwd);
		intent.putExtra("REG_USER_YQM", inviteCode);
		startActivity(intent);
		finish();
	}

	final void showYqmFailDialog() {
		PopTextDialog.Builder builder = new PopTextDialog.Builder(
				this);
		builder.setTitle("温馨提示");
		builder.setMessage(getString(R.string.error_yqm_fail));
		builder.setPositiveButton(this.getString(R.string.yes),
				new YqmFailConfirmListener(this));

		builder.setNegativeButton(R.string.no, new YqmFailCancelListener(this));
		Dialog alert = builder.create();
		// Read from the created dialog so the message body can be left-aligned before it is shown.
		TextView content = (TextView) alert.findViewById(R.id.pop_content);
		content.setGravity(Gravity.LEFT);
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
