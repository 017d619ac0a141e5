/*
 * Shows a payment password screen: the title and amount come from the intent extras, a number
 * keyboard fragment types into the password field, and a text watcher is attached to that field.
 * checkPayPwd first checks the stored failure count, then verifies the typed password. On success
 * it starts the intent carried in the extras with an OK flag, and finishes.
 */
package com.jalrovex.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

public class PayPwdActivity extends BaseActivity {

	/**
	 * `from` is the intent to start on success; it gets PARAM_PAY_PWD_OK set to true. `money` is
	 * shown formatted with a "￥" prefix, and `title` becomes the title line.
	 */
	public static Intent newIntent(Context context, String money,Intent from,String title) {
		Intent intent = new Intent(context, PayPwdActivity.class);
		intent.putExtra("FLAG_MONEY", money);
		intent.putExtra("FLAG_TO_ACTIVITY",from);
		intent.putExtra("FLAG_PAY_TITLE", title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_pwd);
		initViews();

	}

	private void initViews() {
		TextView charge_desc = (TextView) findViewById(R.id.charge_desc);
		charge_desc.setText(getIntent().getStringExtra("FLAG_PAY_TITLE"));
		View close = findViewById(R.id.close);
		close.setOnClickListener(new CloseClickListener(this));
		TextView money = (TextView) findViewById(R.id.money);
		money.setText("￥" + AppUtils.formatAmount(getIntent().getStringExtra("FLAG_MONEY"),1));
		pwdInput = (EditText) findViewById(R.id.pwd);
		FragmentNumKeyboard keyboard = (FragmentNumKeyboard) getSupportFragmentManager()
				.findFragmentById(R.id.keyboard);
		// The keyboard fragment edits pwdInput, so the keyboard is the input path for the
		// password.
		keyboard.bindEditText(pwdInput);
		pwdInput.addTextChangedListener(new PwdTextWatcher(this));
	}

	EditText pwdInput;


	final void checkPayPwd() {
		// The returned instance is discarded; the call is made for its effect before the static
		// getter runs.
		AppConfig.getInstance(this);
		// A stored count of 3 or more locks the screen before verifyPayPwd is called, so no
		// further attempt reaches verification.
		if (AppConfig.getPayPwdFailCount() >= 3) {
			pwdInput.setText("");
			pwdInput.setError("支付密码已被锁定，建议您找回密码");
			showToast("支付密码已被锁定，建议您找回密码");
			return;
		}

		int payPwdStatus = AppUtils.verifyPayPwd(this,
				pwdInput.getText().toString());
		// A positive status is read as the failure count. For example, 1 shows "2 chances left"
		// and 3 or more shows the locked message. Zero or below falls through as success.
		if (payPwdStatus > 0) {
			pwdInput.setText("");
			if (payPwdStatus >= 3) {
				pwdInput.setError("支付密码已被锁定，建议您找回密码");
				showToast("支付密码已被锁定，建议您找回密码");
				return;
			} else {
				pwdInput.setError("原密码输入错误，您今日还有" + (3 - payPwdStatus)
						+ "次机会");
				showToast("原密码输入错误，您今日还有" + (3 - payPwdStatus) + "次机会");
			}
			return;
		}
		// On success the wrapped intent, if any, is started with PARAM_PAY_PWD_OK set to true.
		// With no wrapped intent the screen only closes.
		Intent intent=getIntent().getParcelableExtra("FLAG_TO_ACTIVITY");
		if(intent!=null){
			intent.putExtra("PARAM_PAY_PWD_OK", true);
			startActivity(intent);
		}
		finish();

	}

}
