/*
 * Recharge screen for two cases chosen by the IS_FROMBIND_CARD extra. In the first-recharge case
 * the card comes from intent extras, the phone row is shown and amounts must be 3 to 100.
 * Otherwise the phone row is hidden and a BoundCardRequest fetches the bound card. The user asks
 * for an SMS code, which starts an SmsCodeRequest and a countdown that locks the code button.
 * Confirm sends a CardRechargeRequest built from rechargeOrder. Each request runs as its own task,
 * reports to the shared RechargeHandler, and interrupts a still-running task of the same kind when
 * restarted.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovex.data.BankCard;
import com.jalrovex.data.LianDongChargeInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.BoundCardRequest;
import com.jalrovex.net.CardRechargeRequest;
import com.jalrovex.net.SmsCodeRequest;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppFlags;
import com.jalrovex.util.AppUtils;

public class EBatRechargeActivity extends BaseActivity implements View.OnClickListener {

    private CardRechargeRequest payTask;

    private BoundCardRequest queryTask;

    private SmsCodeRequest codeTask;

    /**
     * Created once in onCreate and cancelled in onDestroy; startCountdown restarts the same
     * instance on each code request.
     */
    CountDownTimer countDownTimer;

    private ImageView bankLogo; // 银行图标

    private TextView bankNameView; // 银行名字

    private TextView bankNumView; // 银行卡号

    private String bankName; // 银行名字

    private String bankCode; // 银行代码

    private String bankNum; // 银行卡号

    String userName;

    EditText amountInput; // 存钱金额

    TextView getCodeButton;

    private EditText validCodeInput; // 验证码

    private EditText phoneInput; // 手机号

    /**
     * Card of the already bound account, read by confirmRecharge only on the non-bind path; this
     * class never assigns it.
     */
    BankCard bankInfo;

    /**
     * Order that confirm fills and submits; confirm refuses to run while it is null, and this
     * class never assigns it.
     */
    LianDongChargeInfo rechargeOrder;

    private TextView headerTitle;

    private TextView headerBack;

    private TextView headerRightLink; // 存钱明细

    private View phoneLayout;

    ProgressDialog progressDialog;

    /**
     * True only when opened from the bind screen; it selects the extras-based card, the phone
     * requirement and the 100 cap.
     */
    boolean fromBindCard = false; // 初次充值

    /**
     * Read from "Constants.MSG_PARAM_ONE"; when set, the amount is prefilled with 500 and the
     * first-recharge hint is skipped.
     */
    boolean presetAmount;

    /**
     * Single handler given to all three request types, so every result comes back through
     * RechargeHandler.
     */
    private Handler handler = new RechargeHandler(this);

    View mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebatrecharge);
        Intent intent = getIntent();
        if (intent != null) {
            this.presetAmount = intent.getBooleanExtra("Constants.MSG_PARAM_ONE", false);
        }

        userName = AppConfig.getInstance(this).getUserName();

        countDownTimer = new SmsCodeCountDownTimer(this);

        headerBack = (TextView) findViewById(R.id.header_back);
        headerBack.setVisibility(View.VISIBLE);
        headerBack.setOnClickListener(this);

        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText("存钱");
        headerRightLink = (TextView) findViewById(R.id.header_right_link);
        headerRightLink.setOnClickListener(this);
        headerRightLink.setVisibility(View.VISIBLE);
        headerRightLink.setText("存钱明细");

        bankLogo = (ImageView) findViewById(R.id.recharge_logo);
        bankNameView = (TextView) findViewById(R.id.recharge_bankname);
        bankNumView = (TextView) findViewById(R.id.recharge_banknum);

        amountInput = (EditText) findViewById(R.id.recharge_value);
        if (presetAmount) {
            amountInput.setText("500");
        }
        mainLayout = findViewById(R.id.recharge_main);
        ((Button) findViewById(R.id.recharge_confirm)).setOnClickListener(this);

        phoneLayout = findViewById(R.id.recharge_phone_main);
        phoneInput = (EditText) findViewById(R.id.recharge_phone);

        validCodeInput = (EditText) findViewById(R.id.recharge_validecode);
        getCodeButton = (TextView) findViewById(R.id.recharge_getvalidecode);
        getCodeButton.setOnClickListener(this);

        findViewById(R.id.recharge_confirm).setOnClickListener(this);

        // Read from getIntent() directly, unlike presetAmount above, which guards against a null
        // intent.
        fromBindCard = getIntent().getBooleanExtra("IS_FROMBIND_CARD", false);

        amountInput.addTextChangedListener(new AmountWatcher(this));

        if (fromBindCard) {
            mainLayout.setVisibility(View.VISIBLE);
            bankName = getIntent().getStringExtra("BANK_NAME");
            bankCode = getIntent().getStringExtra("BANK_CODE");
            bankNum = getIntent().getStringExtra("BANK_NUM");
            // BANK_NUM must hold at least four characters, or the masking in showBankCard throws.
            showBankCard(bankName, bankNum);

            phoneLayout.setVisibility(View.VISIBLE);

            if (!presetAmount) {
                amountInput.setHint("首次充值金额至少3元");
            }
        } else {
            phoneLayout.setVisibility(View.GONE);
            // 启动后台获取银行卡信息
            loadBankInfo();
            progressDialog = AppUtils.createProgressDialog(this);
        }

        amountInput.requestFocus();
    }

    /**
     * Masks the card to its last four characters, e.g. "6222000012345678" shows as "**** **** ****
     * 5678"; a value shorter than 4 makes the substring start negative and throws. The logo is
     * always the default image.
     */
    final void showBankCard(String bankName, String bankNum) {
        bankNameView.setText(bankName);
        int start = bankNum.length() - 4;
        String lastChars = bankNum.substring(start);
        String tail = "**** **** **** " + lastChars;
        bankNumView.setText(tail);
        bankLogo.setImageResource(R.drawable.bank_default_logo);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.header_back: {
                finish();
                break;
            }

            case R.id.header_right_link: {
                intent.setClass(this, AccountDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ACCOUNT_TYPE", "recharge");
                startActivity(intent);
                break;

            }
            case R.id.recharge_getvalidecode: {

                requestValidCode();
                break;
            }

            case R.id.recharge_confirm: {
                confirmRecharge();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown. A non-integer such as "3.5"
     * or "abc" fails to parse and counts as 0, so it gets the minimum-amount message. On the bind
     * path "150" is rejected as over 100 and a missing phone is reported before the code. The
     * order is only submitted once rechargeOrder exists.
     */
    private void confirmRecharge() {
        String value = amountInput.getEditableText().toString();
        String phone = phoneInput.getEditableText().toString();
        String validCode = validCodeInput.getEditableText().toString();
        if (TextUtils.isEmpty(value)) {
            showToast("请输入存款金额");

        } else {
            int realValue = 0;
            try {
                realValue = Integer.valueOf(value);
            } catch (Exception e) {
                realValue = 0;
            }
            if (realValue < 3) {
                showToast("最低充值3元");
            } else if (this.fromBindCard && realValue > 100) {
                showToast("首次充值不能超过100元");
            } else if (fromBindCard && TextUtils.isEmpty(phone)) {
                showToast("请输入银行预留的手机号码");
            } else if (TextUtils.isEmpty(validCode)) {
                showToast("请输入验证码");
            } else if (rechargeOrder == null) {
                showToast("验证码已过期, 请重新获取");
            } else {
                // The typed string is stored as entered, not the parsed int.
                rechargeOrder.setAmount(value);
                rechargeOrder.setSmsCode(validCode);
                rechargeOrder.setRealName(userName);
                if (fromBindCard) {
                    rechargeOrder.setCardNumber(bankNum);
                    // Here the bank code is looked up from the bank name through AppUtils, while
                    // the SMS request sends the BANK_CODE extra directly.
                    rechargeOrder.setBankCode(AppUtils.getBankCode(bankName));
                    rechargeOrder.setPhone(phone);
                } else {
                    rechargeOrder.setCardNumber(bankInfo.getCardNumber());
                    rechargeOrder.setBankCode(AppUtils.getBankCode(bankInfo.getBankName()));
                    rechargeOrder.setPhone(bankInfo.getPhone());
                }
                String url = AppConfig.getInstance(this).getAddMoneyUrl();
                // A still-running recharge is interrupted first, so only the newest request can
                // report to the handler.
                if (payTask != null && payTask.isRunning()) {
                    payTask.interrupt();
                    payTask = null;
                }
                payTask = new CardRechargeRequest(this, handler, url, rechargeOrder, AppFlags.BankType.ebat);
                payTask.start();
                // The dialog is created lazily on the bind path, where onCreate did not create
                // one.
                if (progressDialog == null) {
                    progressDialog = AppUtils.createProgressDialog(this);
                } else {
                    progressDialog.show();
                }
            }
        }

    }

    /**
     * Interrupts any running lookup before starting a new one, so only one bound-card query
     * reports back.
     */
    private void loadBankInfo() {
        if (queryTask != null && queryTask.isRunning()) {
            queryTask.interrupt();
            queryTask = null;
        }
        String url = AppConfig.getInstance(this).getBankInfoNotifyUrl();
        queryTask = new BoundCardRequest(this, handler, url);
        queryTask.start();
    }

    // 请求验证码
    private void requestValidCode() {
        // Phone is only required on the bind path; on the other path the code request carries just
        // the amount.
        String phone = "";
        if (this.fromBindCard) {
            // 检查手机号, 仅限于初次绑定银行
            phone = phoneInput.getEditableText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast("请输入银行预留的手机号码");
                return;
            }

        }
        // 检查金额
        String value = amountInput.getEditableText().toString();
        if (TextUtils.isEmpty(value)) {
            showToast("请输入充值金额");
        } else {
            int realValue = 0;
            try {
                realValue = Integer.valueOf(value);
            } catch (Exception e) {
                realValue = 0;
            }
            // Only the minimum is enforced here; the 100 cap for first recharges is checked at
            // confirm.
            if (realValue < 3) {
                showToast("最低充值3元");
            } else {
                LianDongChargeInfo codeRequest = new LianDongChargeInfo();
                codeRequest.setAmount(value);
                if (fromBindCard) {
                    codeRequest.setCardNumber(this.bankNum);
                    codeRequest.setBankCode(this.bankCode);
                    codeRequest.setPhone(phone);
                }
                // 发送短信验证码
                if (codeTask != null && codeTask.isRunning()) {
                    codeTask.interrupt();
                    codeTask = null;
                }
                String url = AppConfig.getInstance(this).getCheckCodeUrl();
                codeTask = new SmsCodeRequest(this, handler, url, codeRequest);
                codeTask.start();
                // 倒计时期间禁止再次获取
                startCountdown();
            }
        }
    }

    private void startCountdown() {
        // Button is disabled while SmsCodeCountDownTimer runs; enableGetCode restores it.
        getCodeButton.setText("获取验证码(" + (60) + ")");
        getCodeButton.setBackgroundResource(R.color.divider_color);
        getCodeButton.setClickable(false);
        countDownTimer.start();
    }

    /**
     * Reverses startCountdown: plain label, green background and clickable again.
     */
    final void enableGetCode() {
        getCodeButton.setText("获取验证码");
        getCodeButton.setBackgroundResource(R.color.text_green);
        getCodeButton.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it no longer fires after the views are destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Tapping outside also closes the dialog; the confirm press and any dismissal are handled by
     * TipConfirmListener and TipDismissListener.
     */
    final void showTipDialog(String msg) {
        PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(msg);
        builder.setPositiveButton(this.getString(R.string.confirm), new TipConfirmListener(this));
        PopTextDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new TipDismissListener(this));
        dialog.show();
    }

}
