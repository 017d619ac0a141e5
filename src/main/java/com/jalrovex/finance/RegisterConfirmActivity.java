/*
 * Runs the verification-code step for five flows picked by an int extra: registration, forgotten
 * password (two variants), password change and bank card binding. onCreate reads the extras into
 * fields, builds the views for the chosen type and registers an SMS content observer that reports
 * to the same handler the network requests use. A Timer task counts down from 60 and drives
 * updateSendButton, which re-enables sending when the count runs out. Each request runs on its own
 * thread and reports back through a Handler. The package-private final methods and fields are
 * reachable from the same-package handler, timer task and dialog listener classes, which are all
 * constructed with this activity.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.data.BankCard;
import com.jalrovex.data.CouponList;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.CheckYzmRequest;
import com.jalrovex.net.RegisterRequest;
import com.jalrovex.net.ResendBindCodeRequest;
import com.jalrovex.net.SendVoiceRequest;
import com.jalrovex.net.SendYzmRequest;
import com.jalrovex.shake.SmsObserver;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.util.Timer;

/**
 * 注册界面 验证码确认
 */
public class RegisterConfirmActivity extends BaseActivity implements View.OnClickListener {
    private Button nextButton;
    TextView sendCodeView;
    EditText codeInput;
    private ProgressDialog progressDialog;

    private SendYzmRequest sendCodeThread;
    private RegisterRequest registerThread;
    private SendVoiceRequest voiceCodeThread;
    private ResendBindCodeRequest resendThread;
    private SmsObserver smsObserver;
    /**
     * Seconds left before another code may be requested; startCountdown resets it to 60, and
     * updateSendButton treats zero or below as finished.
     */
    int countdown = 60;
    private String phoneNumber;
    private String password;
    private String inviteCode;
    private String inputCode;
    String requestNo;
    private String channel;
    /**
     * True for any channel other than "sft", including a missing one. It decides whether the
     * voice-code view may appear once the countdown ends.
     */
    boolean isNotSftChannel;
    /**
     * Card data sent again by requestBankCardCode to get a fresh binding code.
     */
    BankCard resendData;
    private CheckYzmRequest checkCodeThread;
    private RegisterType type;
    /**
     * openRegisterGuide passes this on to the guide screen. This class never assigns it itself.
     */
    CouponList guideData;
    private Timer timer;
    private TextView phoneCodeView;

    /**
     * Receives results from the SMS observer and from the SMS, voice, register and code-check
     * request threads.
     */
    Handler handler = new RegisterConfirmHandler(this);

    /**
     * Used only by ResendBindCodeRequest, so binding-code results stay apart from the other
     * request results.
     */
    private Handler resendHandler = new RegisterConfirmResendHandler(this);

    /**
     * The ordinal travels in intents under "Constants.MSG_TYPE" and comes back through fromValue,
     * whose cases 0 to 4 follow the declaration order. Reordering the constants would send screens
     * into the wrong flow.
     */
    public static enum RegisterType {
        /**
         * 注册
         */
        normal("注册"),
        /**
         * 忘记密码
         */
        forgotpwd("忘记密码"),
        /**
         * 密码修改
         */
        modifypwd("密码修改"),
        /**
         * Shares its label with forgotpwd. Callers choose between them by the logged-in state.
         */
        forgotpwdnotlogin("忘记密码"),
        /**
         * 绑定银行卡
         */
        addBankCard("短信验证");

        String label;

        RegisterType(String label) {
            this.label = label;
        }

        /**
         * Any value outside 0 to 4 falls back to normal; for example, 7 gives the registration
         * flow.
         */
        public static RegisterType fromValue(int value) {
            switch (value) {
                case 0:
                    return RegisterType.normal;
                case 1:
                    return RegisterType.forgotpwd;
                case 2:
                    return RegisterType.modifypwd;
                case 3:
                    return RegisterType.forgotpwdnotlogin;
                case 4:
                    return addBankCard;
            }
            return RegisterType.normal;
        }

        public final String getLabel() {
            return this.label;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("RegisterConfirmActivity", "onCreate");
        setContentView(R.layout.activity_regconfirm);
        // Extras must be read before initViews, because the header label, button texts and whether
        // the countdown starts all depend on type and channel.
        // A recreated screen reads back from the saved state the extras the intent has lost.
        readIntentExtras(savedInstanceState == null ? getIntent()
                : new Intent(getIntent()).putExtras(savedInstanceState));
        initViews();
        // Paired with unregisterSmsObserver in onDestroy. A second registration without that call
        // would leave the earlier observer attached.
        registerSmsObserver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that readIntentExtras reads and then removes from the intent, so
        // these four values survive a recreation. Channel, request number and card data are never
        // removed, so they remain in the intent.
        outState.putInt("Constants.MSG_TYPE", type.ordinal());
        outState.putString("REG_USER_PWD", password);
        outState.putString("REG_PHONE_NUM", phoneNumber);
        outState.putString("REG_USER_YQM", inviteCode);
    }

    private void registerSmsObserver() {
        // The observer is given the shared handler, so an incoming SMS reaches this screen as a
        // handler message rather than a direct call.
        smsObserver = new SmsObserver(handler, this);
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), false,
                smsObserver);
    }

    /**
     * Ignores an empty code, and also a call made before initViews has set codeInput. The cursor
     * is placed after the last digit so the user can submit straight away.
     */
    final void fillCodeInput(String code) {
        if (!TextUtils.isEmpty(code) && codeInput != null) {
            codeInput.setText(code);
            codeInput.setSelection(code.length());
        }
    }

    private void unregisterSmsObserver() {
        this.getContentResolver().unregisterContentObserver(smsObserver);
    }

    /**
     * Stores the phone as the current user and sends three broadcasts. Only MSG_CLOSE is limited
     * to this app's package. The bind-card flag is set only in the addBankCard flow.
     */
    final void onRegisterSuccess() {
        AppConfig.getInstance(this).setUserPhone(phoneNumber);
        Intent intent = new Intent("Constants.MSG_CLOSE");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        if (type == RegisterType.addBankCard) {
            AppConfig.getInstance(this).setBindCardFlag("1");
        }
        sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));
        sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
    }

    /**
     * Touches views, so it has to run on the UI thread. While the count is above zero, the send
     * view is unclickable and the voice option is hidden. At zero or below, the send view becomes
     * clickable again, normal type keeps the list_* drawables that match its login-style
     * background, and the voice option returns only for non-sft channels.
     */
    final void updateSendButton() {
        if (countdown <= 0) {
            if (type == RegisterType.normal) {
                sendCodeView.setBackgroundResource(R.drawable.list_selector);
            } else {
                sendCodeView.setBackgroundResource(R.drawable.reg_send_again_selector);

            }
            sendCodeView.setClickable(true);
            if (isNotSftChannel) {
                phoneCodeView.setVisibility(View.VISIBLE);
            } else {
                phoneCodeView.setVisibility(View.GONE);
            }
        } else {
            if (type == RegisterType.normal) {
                sendCodeView.setBackgroundResource(R.drawable.list_normal);
            } else {
                sendCodeView.setBackgroundResource(R.drawable.reg_yzm_normal);

            }
            sendCodeView.setClickable(false);
            phoneCodeView.setVisibility(View.GONE);
        }
    }

    private void readIntentExtras(Intent intent) {
        // Set before the null check, so a missing intent still leaves a usable type.
        type = RegisterType.normal;

        if (intent != null) {
            phoneNumber = intent.getStringExtra("REG_PHONE_NUM");
            password = intent.getStringExtra("REG_USER_PWD");
            inviteCode = intent.getStringExtra("REG_USER_YQM");
            channel = intent.getStringExtra("ADD_BANK_CHANNEL");
            isNotSftChannel = !"sft".equals(channel);
            // A missing extra reads as 0, so the default flow is registration.
            type = RegisterType.fromValue(intent.getIntExtra("Constants.MSG_TYPE", 0));
            requestNo = intent.getStringExtra("ADD_BANK_REQUEST_NO");
            resendData = (BankCard) intent.getSerializableExtra("ADD_BANK_RESEND_DATA");

            Log.v("RegisterConfirmActivity", "mPoneNumStr:" + phoneNumber);
            // the password itself is never written to the log
            Log.v("RegisterConfirmActivity", "mPwdStr:" + (password == null ? null : "***"));

            // After this the four values live only in the fields. onSaveInstanceState is what
            // carries them across a recreation.
            intent.removeExtra("Constants.MSG_TYPE");
            intent.removeExtra("REG_USER_PWD");
            intent.removeExtra("REG_PHONE_NUM");
            intent.removeExtra("REG_USER_YQM");
        }
    }

    /**
     * Must run after readIntentExtras. addBankCard, modifypwd, forgotpwdnotlogin and normal start
     * the countdown at once; forgotpwd leaves sending enabled so the user requests the first code.
     */
    private void initViews() {
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText(type.getLabel());
        TextView headerBack = (TextView) findViewById(R.id.header_back);
        headerBack.setVisibility(View.VISIBLE);
        headerBack.setOnClickListener(this);
        sendCodeView = (TextView) findViewById(R.id.reg_endag);
        sendCodeView.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.reg_yzm);
        progressDialog = AppUtils.createProgressDialog(this);
        // The helper's dialog is dismissed right away so the screen opens without a spinner.
        // showProgress brings it back later.
        progressDialog.dismiss();
        nextButton = (Button) findViewById(R.id.reg_go);
        nextButton.setOnClickListener(this);
        phoneCodeView = (TextView) findViewById(R.id.phone_yzm);
        phoneCodeView.setOnClickListener(this);
        View sftMessage = findViewById(R.id.sftMessage);
        sftMessage.setVisibility(View.GONE);
        switch (type) {
            case addBankCard:
                sendCodeView.setText("发送");
                phoneCodeView.setTextColor(getResources().getColor(R.color.property_record_title));
                nextButton.setText("确定");
                if ("sft".equals(channel)) {
                    sftMessage.setVisibility(View.VISIBLE);
                }
                startCountdown();
                break;
            case forgotpwd:
                nextButton.setText(getString(R.string.next));
                sendCodeView.setText("发送");
                phoneCodeView.setTextColor(getResources().getColor(R.color.property_record_title));
                break;
            case modifypwd:
            case forgotpwdnotlogin:
                nextButton.setText(getString(R.string.next));
                phoneCodeView.setTextColor(getResources().getColor(R.color.property_record_title));
                startCountdown();
                break;
            // Only normal reaches here. It restyles the header, input and send view to sit
            // transparently over the login background.
            default:
                findViewById(R.id.header)
                        .setBackgroundResource(R.color.transparent);
                findViewById(R.id.reg_confirm_parent).setBackgroundResource(R.drawable.bg_login);
                findViewById(R.id.line_divider).setVisibility(View.VISIBLE);
                sendCodeView.setBackgroundResource(R.drawable.list_selector);
                sendCodeView.setTextColor(getResources().getColor(R.color.pie_huoqi));
                codeInput.setBackgroundResource(R.color.transparent);
                codeInput.setTextColor(getResources().getColor(R.color.text_w_in_bg));
                codeInput.setHintTextColor(getResources().getColor(R.color.text_w_in_bg));
                nextButton.setText(getString(R.string.reg_done));
                startCountdown();
                break;
        }
    }

    /**
     * Cancels any earlier Timer before making a new one, so only one task ticks at a time. The
     * task runs immediately and then every 1000 ms on the Timer's own thread, so sixty ticks take
     * about one minute.
     */
    private void startCountdown() {
        countdown = 60;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        RegisterCountdownTask task = new RegisterCountdownTask(this);
        timer = new Timer();
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, back included. finishAndNavigate later passes this value on to the
        // next screen.
        this.inputCode = codeInput.getText().toString().trim();

        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                break;
            case R.id.reg_go:
                // The progress dialog is shown before branching; each path that returns early must
                // call hideProgress. modifypwd starts no request here, so it hides it at once.
                showProgress();
                switch (type) {
                    case normal:
                        submitRegister(inputCode);
                        AppUtils.hideSoftInput(this, v);
                        break;
                    case modifypwd:
                        hideProgress();
                        break;
                    case forgotpwd:
                    case forgotpwdnotlogin:
                        AppConfig appConfig = AppConfig.getInstance(this);
                        // The flag is true when a user phone is stored. checkRegisterCode then
                        // uses the modify-user-info URL instead of the reset-password URL.
                        checkRegisterCode(inputCode, !TextUtils
                                .isEmpty(appConfig.getUserPhone()));
                        break;
                    case addBankCard:
                        appConfig = AppConfig.getInstance(this);
                        // The flag is computed here as well, but the addBankCard branch in
                        // checkRegisterCode always uses the confirm-bind URL.
                        checkRegisterCode(inputCode, !TextUtils
                                .isEmpty(appConfig.getUserPhone()));
                        break;
                }
                break;
            case R.id.reg_endag:
                // startCountdown on the next line runs whether or not requestSmsCode actually
                // started a request.
                requestSmsCode();
                startCountdown();
                break;
            case R.id.phone_yzm:
                requestVoiceCode();
                break;
        }
    }

    /**
     * A tap while a send thread is still running does nothing. A finished thread is dropped, and
     * interrupted if it is still alive. The URL depends on type: the two forgot-password types set
     * useFlag, while every other type, modifypwd included, uses the register-check URL with
     * useFlag false.
     */
    private void requestSmsCode() {
        if (!AppUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.network_not_connected));
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请返回到上一个页面重新填写手机号码!");
            return;
        }
        if (type == RegisterType.addBankCard) {
            requestBankCardCode();
            return;
        }
        if (sendCodeThread == null || !sendCodeThread.isRunning()) {
            if (sendCodeThread != null && sendCodeThread.isAlive()) {
                sendCodeThread.interrupt();
            }
            sendCodeThread = null;
            AppConfig appConfig;
            boolean useFlag;
            String checkUrl;
            switch (type) {
                case forgotpwd:
                    appConfig = AppConfig.getInstance(this);
                    checkUrl = appConfig.getForgetPwdCodeUrl();
                    useFlag = true;
                    break;
                case forgotpwdnotlogin:
                    appConfig = AppConfig.getInstance(this);
                    checkUrl = appConfig.getResetPwdUrl();
                    useFlag = true;
                    break;
                default:
                    useFlag = false;
                    appConfig = AppConfig.getInstance(this);
                    checkUrl = appConfig.getRegisterCheckUrl();
                    break;
            }
            sendCodeThread = new SendYzmRequest(this, handler, checkUrl, phoneNumber, inviteCode,
                    useFlag);
            sendCodeThread.start();
        }
    }

    /**
     * Sends the stored card data to the fill-info URL. Replies go to resendHandler, not the shared
     * handler.
     */
    private void requestBankCardCode() {
        if (resendThread == null || !resendThread.isRunning()) {
            if (resendThread != null && resendThread.isAlive()) {
                resendThread.interrupt();
                resendThread = null;
            }
            AppConfig appConfig = AppConfig.getInstance(this);
            String url = appConfig.getFillInfoCheckUrl();
            resendThread = new ResendBindCodeRequest(this, resendHandler,
                    url, resendData);
            resendThread.start();
        }
    }

    /**
     * onClick has already shown the progress dialog, so each early return hides it. On success the
     * countdown restarts, and sending stays blocked for another 60 seconds.
     */
    private void submitRegister(String mYzmStr) {
        if (TextUtils.isEmpty(mYzmStr)) {
            showToast(getString(R.string.reg_yzm_receieved));
            hideProgress();
            return;
        }
        if (!AppUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.network_not_connected));
            hideProgress();
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请返回到上一个页面重新填写手机号码!");
            hideProgress();
            return;
        }
        if (registerThread == null || !registerThread.isRunning()) {
            if (registerThread != null && registerThread.isAlive()) {
                registerThread.interrupt();
            }
            registerThread = null;
            AppConfig appConfig = AppConfig.getInstance(this);
            String registerUrl = appConfig.getRegisterUrl();
            registerThread = new RegisterRequest(this, handler, registerUrl,
                    phoneNumber, password, mYzmStr, inviteCode);
            registerThread.start();
            startCountdown();
        }
    }

    /**
     * The dialog is shown even when a voice request is already running; in that case no new thread
     * is started.
     */
    private void requestVoiceCode() {
        if (!AppUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.network_not_connected));
            return;
        }
        showProgress();
        if (voiceCodeThread == null || !voiceCodeThread.isRunning()) {
            voiceCodeThread = null;
            AppConfig appConfig = AppConfig.getInstance(this);
            String url = appConfig.getSendSmsUrl();
            voiceCodeThread = new SendVoiceRequest(this.getApplicationContext(),
                    handler, url, phoneNumber);
            voiceCodeThread.start();
        }
    }

    /**
     * Shows the dialog only if it is not already showing, so repeated calls are harmless.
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

    /**
     * Picks one of three URLs. addBankCard uses the confirm-bind URL and is the only path that
     * attaches requestNo. Otherwise a true modifyFlag chooses the modify-user-info URL and false
     * chooses the reset-password URL. A tap while a check is still running does nothing.
     */
    private void checkRegisterCode(String mYzmStr, boolean modifyFlag) {
        if (checkCodeThread == null || !checkCodeThread.isRunning()) {
            if (checkCodeThread != null && checkCodeThread.isAlive()) {
                checkCodeThread.interrupt();
            }
            checkCodeThread = null;
            AppConfig appConfig;
            if (type == RegisterType.addBankCard) {
                appConfig = AppConfig.getInstance(this);
                String confirmUrl = appConfig.getConfirmBindUrl();
                checkCodeThread = new CheckYzmRequest(this, handler, confirmUrl, mYzmStr, modifyFlag,
                        phoneNumber);
                checkCodeThread.setRequestNo(requestNo);
                checkCodeThread.start();
            } else if (modifyFlag) {
                appConfig = AppConfig.getInstance(this);
                String modifyUrl = appConfig.getModifyUserInfoUrl();
                checkCodeThread = new CheckYzmRequest(this, handler, modifyUrl, mYzmStr, modifyFlag,
                        phoneNumber);
                checkCodeThread.start();
            } else {
                appConfig = AppConfig.getInstance(this);
                String resetUrl = appConfig.getResetPwdUrl();
                checkCodeThread = new CheckYzmRequest(this, handler, resetUrl, mYzmStr, modifyFlag,
                        phoneNumber);
                checkCodeThread.start();
            }
        }
    }

    /**
     * For binding, it refreshes the user and property views, sets the bind flag and closes. Every
     * other type opens ModifyPwdActivity with the type ordinal, the phone, and the entered code
     * under the REG_USER_YQM key.
     */
    final void finishAndNavigate() {
        if (type == RegisterType.addBankCard) {
            sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
            sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));
            AppConfig appConfig = AppConfig.getInstance(this);
            appConfig.setBindCardFlag("1");
            finish();
        } else {
            Intent intent = new Intent(this, ModifyPwdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Constants.MSG_TYPE", type.ordinal());
            intent.putExtra("REG_PHONE_NUM", phoneNumber);
            intent.putExtra("REG_USER_YQM", inputCode);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its task cannot update views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        // Passing null clears every pending message, so no queued result reaches the destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        resendHandler.removeCallbacksAndMessages(null);
        unregisterSmsObserver();
    }

    /**
     * The header back button also ends up here. During card binding the user must first confirm in
     * a dialog whose two listeners both hold this activity.
     */
    @Override
    public void onBackPressed() {
        if (type == RegisterType.addBankCard) {
            PopTextDialog popTextDialog = new PopTextDialog.Builder(this)
                    .setMessage("是否放弃绑定银行卡?")
                    .setPositiveButton("继续绑卡",
                            new ContinueBindCardListener(this))
                    .setNegativeButton("放弃",
                            new GiveUpBindCardListener(this))
                    .create();
            popTextDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    final void openRegisterGuide() {
        startActivity(RegisterGuideActivity.createIntent(this, guideData));
    }

    /**
     * Tapping outside the dialog also dismisses it, so TipDismissListener runs on both the confirm
     * path and the outside-tap path.
     */
    final void showTipDialog(CharSequence msg) {
        com.jalrovex.ui.PopTextDialog.Builder builder = new com.jalrovex.ui.PopTextDialog.Builder(
                this);
        builder.setTitle("温馨提示");
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.confirm),
                new TipConfirmListener(this));

        PopTextDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new TipDismissListener(this));
        dialog.show();
    }

}
