/*
 * Drives a multi-step trade-password flow in which each step is a new instance of this activity,
 * carrying its state forward in intent extras. initState reads the mode (newSet, reset, forget)
 * and the step (oldPwd, newPwd, reNewPwd). Reset goes oldPwd → newPwd → reNewPwd and the other
 * modes go newPwd → reNewPwd; onPwdInputDone starts the next step without finishing the current
 * one. The reNewPwd step checks that both entries match, then runs a PayPwdRequest thread whose
 * replies reach SetupPayPwdCallback through the handler. Steps exchange local broadcasts
 * registered in initState and removed in onDestroy, and on success a close broadcast goes out to
 * them.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.net.PayPwdRequest;
import com.jalrovex.ui.RegActivityPop;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

public class SetupPayPwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Text color of the submit button while it is disabled; white is used once the field holds six
     * characters.
     */
    final int disabledTextColor = 0xFFB2E3BC;
    EditText pwdInput;
    PayPwdMode setupType;
    ShowType showType;
    /**
     * Filled in initState from extras that depend on mode and step, or in onPwdInputDone from what
     * the user typed.
     */
    private String verifyCode, oldPwd, newPwd;
    private BroadcastReceiver closeReceiver;
    private PayPwdRequest payPwdTask;
    private ProgressDialog progressDialog;
    /**
     * Receives the results posted by PayPwdRequest; the callback is given this activity.
     */
    private Handler handler = new Handler(new SetupPayPwdCallback(this));

    public static Intent newSetupIntent(Context context) {
        return newSetupIntent(context, null);
    }

    /**
     * When payPwdOkIntent is not null, onSetupSuccess starts it after the new password is saved;
     * when it is null, the flow just closes.
     */
    public static Intent newSetupIntent(Context context, Intent payPwdOkIntent) {
        Intent intent = new Intent(context, SetupPayPwdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SetupPayPwdActivity.FLAG_SETUP_TYPE, PayPwdMode.newSet.name());
        intent.putExtra(SetupPayPwdActivity.FLAG_SHOW_TYPE, ShowType.newPwd.name());
        //如果设置完成后 支付完成
        intent.putExtra("PARAM_PAY_PWD_OK", payPwdOkIntent);
        return intent;
    }

    public static Intent resetPwdIntent(Context context) {
        Intent intent = new Intent(context, SetupPayPwdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SetupPayPwdActivity.FLAG_SETUP_TYPE, PayPwdMode.reset.name());
        intent.putExtra(SetupPayPwdActivity.FLAG_SHOW_TYPE, ShowType.oldPwd.name());
        return intent;
    }

    /**
     * verifyCode is required, because initState throws in forget mode when it is empty.
     */
    public static Intent forgetPwdIntent(Context context, String verifyCode) {
        Intent intent = new Intent(context, SetupPayPwdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SetupPayPwdActivity.FLAG_SETUP_TYPE, PayPwdMode.forget.name());
        intent.putExtra(SetupPayPwdActivity.FLAG_SHOW_TYPE, ShowType.newPwd.name());
        intent.putExtra(SetupPayPwdActivity.FLAG_VERIFY_CODE, verifyCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_pay_pwd);
        initState();
        initViews();
    }

    private void initState() {
        // Enum values travel as name(), so valueOf throws IllegalArgumentException for any string
        // that is not a constant name, and an absent extra leaves the field null.
        String typeStr = getIntent().getStringExtra(FLAG_SETUP_TYPE);
        String showTypeStr = getIntent().getStringExtra(FLAG_SHOW_TYPE);

        if (!TextUtils.isEmpty(typeStr)) {
            setupType = PayPwdMode.valueOf(typeStr);
        }

        if (!TextUtils.isEmpty(showTypeStr)) {
            showType = ShowType.valueOf(showTypeStr);
        }

        // Each check throws during onCreate when a step lacks data it will later submit: reNewPwd
        // needs the first entry, the later reset steps need the old password, and forget mode
        // needs the code.
        if (showType == ShowType.reNewPwd) {
            newPwd = getIntent().getStringExtra(FLAG_NEW_PWD);
            if (TextUtils.isEmpty(newPwd)) throw new IllegalArgumentException("未传入新密码");
        }

        if (setupType == PayPwdMode.reset && showType != ShowType.oldPwd) {
            oldPwd = getIntent().getStringExtra(FLAG_OLD_PWD);
            if (TextUtils.isEmpty(oldPwd)) throw new IllegalArgumentException("未传入旧密码");
        }

        if (setupType == PayPwdMode.forget) {
            verifyCode = getIntent().getStringExtra(FLAG_VERIFY_CODE);
            if (TextUtils.isEmpty(verifyCode)) throw new IllegalArgumentException("未传入验证码");
        }

        closeReceiver = new SetupCloseReceiver(this);
        IntentFilter filter = new IntentFilter(ACTION_CLOSE_SELF);
        filter.addAction(ACTION_REINPUT_NEW_PWD);
        filter.addAction(ACTION_PAY_PWD_SET);
        // Local broadcasts stay inside this process, and every instance in the flow registers
        // here, so one broadcast reaches every open step.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering happens before super.onDestroy, and a failure is only logged.
        if (closeReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
            } catch (Exception e) {
                Log.e("SetupPayPwdActivity", "unregisterReceiver failed");
            }
        }
        super.onDestroy();
    }

    private void showProgress() {
        // The first call only creates the dialog; later calls show it again if it is hidden.
        if (progressDialog == null) {
            progressDialog = AppUtils.createProgressDialog(this);
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setVisibility(View.VISIBLE);

        if (setupType == PayPwdMode.reset) {
            title.setText("修改交易密码");
        } else if (setupType == PayPwdMode.forget) {
            title.setText("找回交易密码");
        } else {
            title.setText("设置交易密码");
        }

        findViewById(R.id.header_back).setVisibility(View.VISIBLE);
        findViewById(R.id.header_back).setOnClickListener(this);

        TextView desc = (TextView) findViewById(R.id.desc);
        pwdInput = (EditText) findViewById(R.id.pwd);
        TextView setup = (TextView) findViewById(R.id.setup);

        // Only the reNewPwd step has a submit button, and it starts disabled unless the field
        // already holds six characters. Earlier steps hide the button and rely on onPwdInputDone
        // to move on.
        if (showType == ShowType.reNewPwd) {
            desc.setText("请重复输入交易密码");
            setup.setVisibility(View.VISIBLE);
            setup.setEnabled(pwdInput.getText().length() == 6);
            setup.setTextColor(setup.isEnabled() ? 0xFFFFFFFF : disabledTextColor);
            setup.setOnClickListener(this);
        } else {
            if (setupType == PayPwdMode.reset) {
                if (showType == ShowType.oldPwd) {
                    desc.setText("请输入旧密码");
                } else if (showType == ShowType.newPwd) {
                    desc.setText("请输入新密码");
                }
            } else if (showType == ShowType.newPwd) {
                desc.setText("为保障您的账户资金安全，请先设置交易密码");
            }
            setup.setVisibility(View.GONE);
        }

        // The watcher gets the submit view so that it can update that button as the text changes.
        pwdInput.addTextChangedListener(new SetupPwdTextWatcher(this, setup));

        FragmentNumKeyboard keyboard = new FragmentNumKeyboard();
        // Input goes through this keyboard fragment, which is bound to the same pwdInput field.
        getSupportFragmentManager().beginTransaction().add(R.id.keyboard, keyboard).commit();
        keyboard.bindEditText(pwdInput);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                break;
            case R.id.setup:
                submitSetup();
                break;
        }
    }

    final void onPwdInputDone() {
        Intent newIntent = new Intent(this, SetupPayPwdActivity.class);

        if (showType == ShowType.oldPwd) {
            // At 3 or more stored failures the step is refused before any comparison, so a locked
            // password cannot be retried from this screen.
            int failCount = AppConfig.getInstance(this).getPayPwdFailCount();
            if (failCount >= 3) {
                pwdInput.setText("");
                pwdInput.setError("交易密码已被锁定，建议您找回密码");
                showToast("交易密码已被锁定，建议您找回密码");
                return;
            }

            oldPwd = pwdInput.getText().toString();
            int result = AppUtils.verifyPayPwd(this, oldPwd);
            // A result of 0 passes. A positive result is read as the number of failures so far: 1
            // shows 3 - 1 = 2 chances left, and 3 or more shows the locked message. In every
            // failing case the field is cleared.
            if (result > 0) {
                pwdInput.setText("");
                if (result >= 3) {
                    pwdInput.setError("交易密码已被锁定，建议您找回密码");
                    showToast("交易密码已被锁定，建议您找回密码");
                } else {
                    int num = 3 - result;
                    pwdInput.setError("原密码输入错误，您今日还有" + num + "次机会");
                    showToast("原密码输入错误，您今日还有" + num + "次机会");
                }
                return;
            }
            // The old password is passed forward so that the reNewPwd step can submit it through
            // changeTradePwd.
            newIntent.putExtra(FLAG_SHOW_TYPE, ShowType.newPwd.name());
            newIntent.putExtra(FLAG_OLD_PWD, oldPwd);

        } else {
            newPwd = pwdInput.getText().toString();
            newIntent.putExtra(FLAG_SHOW_TYPE, ShowType.reNewPwd.name());
            newIntent.putExtra(FLAG_NEW_PWD, newPwd);

            // Reset mode must keep passing oldPwd here, or initState of the reNewPwd step throws.
            if (setupType == PayPwdMode.reset) {
                newIntent.putExtra(FLAG_OLD_PWD, oldPwd);
            }
        }

        if (setupType == PayPwdMode.forget) {
            newIntent.putExtra(FLAG_VERIFY_CODE, verifyCode);
        }
        // The mode and the optional follow-up intent are carried through every step so that the
        // final step still has them.
        newIntent.putExtra(FLAG_SETUP_TYPE, setupType.name());
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The cast selects the putExtra(String, Parcelable) overload for the generic
        // getParcelableExtra result; a null value simply stays null.
        newIntent.putExtra("PARAM_PAY_PWD_OK", (Parcelable) getIntent().getParcelableExtra("PARAM_PAY_PWD_OK"));
        // This instance is not finished, so it stays on the back stack behind the new step.
        startActivity(newIntent);
    }

    /**
     * 关闭所有交易密码设置页面，并广播交易密码修改成功
     */
    final void notifySuccessAndFinish() {
        // The local broadcast reaches the flow's own steps; the second broadcast goes through the
        // system to receivers registered with registerReceiver.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CLOSE_SELF));
        sendBroadcast(new Intent("Constants.MSG_TYPE_PAY_PWD_MODIFY_SUCS"));
        finish();
    }

    @Override
    public void onBackPressed() {
        AppUtils.hideSoftInput(this, pwdInput);
        // When the flow was opened from registration, back shows an exit warning instead of
        // leaving the screen.
        if (RegActivityPop.isFromRegActivity(this)) {
            RegActivityPop.showExitWarning(this, null);
        } else {
            super.onBackPressed();
        }
    }

    private void submitSetup() {
        // newPwd is always set on this step (enforced in initState), so equals cannot hit
        // null here. On a mismatch, the other steps are told to re-enter.
        if (!newPwd.equals(pwdInput.getText().toString())) {
            showToast("两次密码输入不一致，请重新输入");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_REINPUT_NEW_PWD));
            return;
        }

        // Repeated taps are ignored while a request is still running. A thread that is alive but
        // no longer running is interrupted and dropped before a new one is made.
        if (payPwdTask != null && payPwdTask.isRunning()) {
            return;
        }

        if (payPwdTask != null && payPwdTask.isAlive()) {
            payPwdTask.interrupt();
            payPwdTask = null;
        }

        showProgress();

        payPwdTask = new PayPwdRequest(SetupPayPwdActivity.this, handler);
        // The mode picks the server call: a first-time set, a change that sends the old password,
        // or a set that sends the verification code.
        if (setupType == PayPwdMode.newSet) {
            payPwdTask.setTradePwd(newPwd);
        } else if (setupType == PayPwdMode.reset) {
            payPwdTask.changeTradePwd(oldPwd, newPwd);
        } else if (setupType == PayPwdMode.forget) {
            payPwdTask.setTradePwdByYzm(verifyCode, newPwd);
        } else {
            // This is reached when the mode extra was missing, because setupType is then null.
            throw new IllegalArgumentException("not support!");
        }

        payPwdTask.start();
    }

    /**
     * Saves the new password only in its encrypted form and resets the fail count, so the lock
     * check in onPwdInputDone starts from 0 again. The follow-up intent is started after this
     * screen finishes.
     */
    final void onSetupSuccess() {
        showToast("新交易密码设置成功！");

        AppConfig.getInstance(this).setPayPassword(AppUtils.encryptPayPwd(newPwd));
        AppConfig.getInstance(this).setPayPwdFailCount(0);

        notifySuccessAndFinish();

        Intent intent = getIntent().getParcelableExtra("PARAM_PAY_PWD_OK");
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Extra keys shared by the factory methods, initState and onPwdInputDone.
     */
    static final String FLAG_SETUP_TYPE = "FLAG_SETUP_TYPE";
    static final String FLAG_VERIFY_CODE = "FLAG_VERIFY_CODE";
    static final String FLAG_SHOW_TYPE = "FLAG_SHOW_TYPE";
    static final String FLAG_OLD_PWD = "FLAG_OLD_PWD";
    static final String FLAG_NEW_PWD = "FLAG_NEW_PWD";

    /**
     * Local broadcast actions passed between the steps of one flow; all three are in the
     * receiver's filter.
     */
    static final String ACTION_CLOSE_SELF = "SetupPayPwdActivity_close_self";
    static final String ACTION_REINPUT_NEW_PWD = "SetupPayPwdActivity_REINPUT_NEW_PWD";
    static final String ACTION_PAY_PWD_SET = "ACTION_PAY_PWD_SET";

    /**
     * The entry a step asks for. It is sent as name(), so renaming a constant breaks any intent
     * built with the old name.
     */
    enum ShowType {
        oldPwd, newPwd, reNewPwd
    }

    /**
     * The server request that the final step makes.
     */
    enum PayPwdMode {
        newSet, reset, forget
    }
}
