/*
 * Runs the bank-card binding form, which collects name, ID number, card number and reserved phone,
 * looks up the issuing bank for the card number on a background request, then sends a binding
 * request. Both requests report to ChargeHandler, which calls back through the static bridge
 * methods. Those callbacks update the shared fields bankCardInfo, pendingCardQuery and
 * bankLookupState, and submit() reads them to choose between re-querying, rejecting or binding.
 * onCreate must run readIntent, initViews and fillFromSavedCard in that order. onDestroy stores
 * the form through AppConfig, and fillFromSavedCard reads it back on a later launch when no card
 * came in the intent.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovex.data.BankCard;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.BankChargeWayExRequest;
import com.jalrovex.net.CardBindRequest;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

/**
 * 绑定银行卡
 */
public class ChargeWithBindingActivity extends BaseActivity implements View.OnClickListener {

    // ============= 银行卡信息 ==============

    EditText nameInput, idInput, bankCardInput, phoneInput;
    /**
     * The clear icons and bankInfoIcon are all handled in onClick; the name and phone icons either
     * clear their field or show a tip, depending on focus and content.
     */
    ImageView clearIdIcon, clearNameIcon, clearPhoneIcon, bankInfoIcon;
    /* 查询失败的卡号 */
    String unsupportedCardNumber;

    /**
     * submit() compares the current card number with this value; a non-empty value that differs
     * starts a new lookup instead of a bind.
     */
    String lastCardNumber;

    /**
     * Only read when bankLookupState is 1, where the shown bank name must equal it exactly or
     * submit() reports a card and organisation mismatch.
     */
    String bankOrgName;

    private TextView bankNameText;
    private ProgressDialog progressDialog;
    /**
     * Both task references let the start methods run at most one request of each kind at a time.
     */
    private BankChargeWayExRequest bankLookupTask;
    private CardBindRequest cardBindTask;

    Button nextStepButton;
    /**
     * Comes from the intent, from a lookup result when it was null, or is created fresh in
     * submit(); the lookup merge and the bind both work on this object.
     */
    BankCard bankCardInfo;

    /* 是否正在等待卡号查询结果 */
    boolean pendingCardQuery;
    /* 卡号查询失败时的错误信息 */
    String cardErrorMessage;

    /** 卡号查询状态 */
    int bankLookupState = 2;

    /**
     * A single handler receives results from both the bank lookup and the bind request.
     */
    private Handler handler = new ChargeHandler(this);

    // 供消息处理类调用
    static void applyBankCard(ChargeWithBindingActivity activity, BankCard card) {
        // Static bridges let the handler reach the private methods and fields of this activity.
        activity.updateBankCard(card);
    }

    static void requestBankLookup(ChargeWithBindingActivity activity, String cardNum) {
        activity.startBankLookup(cardNum);
    }

    /**
     * Always returns false after clearing the flag.
     */
    static boolean clearPendingCardQuery(ChargeWithBindingActivity activity) {
        activity.pendingCardQuery = false;
        return false;
    }

    /** 更新界面银行卡的信息 */
    private void updateBankCard(BankCard card) {
        // With no card yet, the looked-up object is adopted whole; otherwise only the bank fields
        // are copied, so the name, ID, number and phone already on the card are kept.
        if (bankCardInfo == null) {
            bankCardInfo = card;
        } else {
            // 已有卡信息时只更新查询得到的银行信息
            bankCardInfo.setBankName(card.getBankName());
            bankCardInfo.setBankCode(card.getBankCode());
            bankCardInfo.setBankId(card.getBankId());
            bankCardInfo.setBankLogo(card.getBankLogo());
            bankCardInfo.setSingleLimit(card.getSingleLimit());
            bankCardInfo.setDailyLimit(card.getDailyLimit());
        }
        // updateNextStepButton() and submit() read the bank name from this view, not from
        // bankCardInfo.
        bankNameText.setText(card.getBankName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: readIntent sets bankCardInfo, initViews fills the fields from it, and
        // fillFromSavedCard only fills them when it is still null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chargewithbind);
        readIntent(getIntent());
        initViews();
        fillFromSavedCard();
        // 根据已填写的卡号查询开户行信息
        String cardNum = bankCardInput.getText().toString().replace(" ", "").trim();
        // Spaces are stripped first; startBankLookup ignores numbers shorter than 10 characters,
        // so an empty form sends nothing.
        startBankLookup(cardNum);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only bankCardInfo is replaced here; the form fields keep their old text until something
        // else refreshes them.
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            // Yields null when the extra is absent, which lets fillFromSavedCard fill the form
            // instead.
            bankCardInfo = (BankCard) intent.getSerializableExtra("Constants.MSG_PARAM_ONE");
        }

    }

    private void initViews() {
        View v = this.findViewById(R.id.header_back);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);

        TextView tv = (TextView) this.findViewById(R.id.header_title);
        tv.setText(getString(R.string.charge_addcard));
        tv.setVisibility(View.VISIBLE);

        nextStepButton = (Button) this.findViewById(R.id.nextStep);

        nameInput = (EditText) this.findViewById(R.id.name);
        idInput = (EditText) this.findViewById(R.id.identity);
        bankCardInput = (EditText) this.findViewById(R.id.charge_bankcard);
        bankNameText = (TextView) this.findViewById(R.id.bank_name);
        this.findViewById(R.id.nextStep).setOnClickListener(this);

        phoneInput = (EditText) findViewById(R.id.charge_phone);

        clearIdIcon = (ImageView) findViewById(R.id.clear_id);
        clearNameIcon = (ImageView) findViewById(R.id.clear_name);
        clearPhoneIcon = (ImageView) findViewById(R.id.clear_phone);
        bankInfoIcon = (ImageView) findViewById(R.id.bank_info);

        clearIdIcon.setOnClickListener(this);
        bankInfoIcon.setOnClickListener(this);
        clearNameIcon.setOnClickListener(this);
        clearPhoneIcon.setOnClickListener(this);

        // The button starts unclickable and only updateNextStepButton() enables it.
        nextStepButton.setClickable(false);

        // The watchers and listeners are attached before the prefill below, so the setText calls
        // there also pass through them.
        idInput.addTextChangedListener(new IdCardTextWatcher(this));
        idInput.setOnFocusChangeListener(new IdFocusListener(this));

        nameInput.setOnFocusChangeListener(new ClearIconFocusListener(this));
        nameInput.addTextChangedListener(new ClearIconTextWatcher(this));

        phoneInput.setOnFocusChangeListener(new PhoneClearIconFocusListener(this));
        phoneInput.addTextChangedListener(new ChargePhoneTextWatcher(this));

        bankCardInput.addTextChangedListener(new BankCardTextWatcher(this));
        bankCardInput.setOnFocusChangeListener(new BankCardFocusListener(this));
        bankNameText.setOnClickListener(new BankNameClickListener(this));

        // A card passed in the intent prefills all four fields, then the button state is
        // evaluated.
        if (bankCardInfo != null) {
            nameInput.setText(bankCardInfo.getRealName());
            idInput.setText(bankCardInfo.getIdNumber());
            bankCardInput.setText(bankCardInfo.getCardNumber());
            phoneInput.setText(bankCardInfo.getPhone());
            updateNextStepButton();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 12 with result code 101 carries a BankCard under
        // "BANK_CHARGE_INFO_INTENT_KEY", and its bank fields are merged in. The button is only
        // re-evaluated when bankLookupState is 0 and no card query is pending.
        if (requestCode == 12 && resultCode == 101) {
            BankCard card = (BankCard) data
                    .getSerializableExtra("BANK_CHARGE_INFO_INTENT_KEY");
            updateBankCard(card);
            if (bankLookupState == 0 && !pendingCardQuery) {
                updateNextStepButton();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据输入是否完整更新下一步按钮的状态
     */
    final void updateNextStepButton() {
        // With no card or no bank name on it, the button is left exactly as it was.
        if (bankCardInfo == null || TextUtils.isEmpty(bankCardInfo.getBankName())) {
            return;
        }
        String nameText = nameInput.getText().toString().trim();
        String idCard = idInput.getText().toString().replace(" ", "");
        String phoneText = phoneInput.getText().toString().trim();
        String bankCardNum = bankCardInput.getText().toString().replace(" ", "").trim();
        String bankNameStr = bankNameText.getText().toString().trim();
        // All five texts must be non-empty to enable the button. For example, a filled form with a
        // blank phone gets the disabled colour and stays unclickable.
        if (TextUtils.isEmpty(idCard) || TextUtils.isEmpty(nameText)
                || TextUtils.isEmpty(phoneText) || TextUtils.isEmpty(bankCardNum)
                || TextUtils.isEmpty(bankNameStr)) {
            nextStepButton.setBackgroundResource(R.color.btn_disable);
            nextStepButton.setClickable(false);
        } else {
            nextStepButton.setBackgroundResource(R.drawable.btn_pay_ensure);
            nextStepButton.setClickable(true);
        }
    }

    private void startBankLookup(String cardNum) {
        // Example: "6222 0212 3" stripped to "62220212 3"... the caller removes spaces, so nine
        // digits are left, which is below 10, and no request starts.
        if (!TextUtils.isEmpty(cardNum) && cardNum.length() >= 10) {
            // A call made while a lookup is running is dropped, not queued.
            if (bankLookupTask == null || !bankLookupTask.isRunning()) {
                // A thread that reports not running but is still alive is interrupted and
                // discarded before the new one starts.
                if (bankLookupTask != null && bankLookupTask.isAlive()) {
                    bankLookupTask.interrupt();
                    bankLookupTask=null;
                }
                // The instance call's result is discarded; the static getter that follows reads
                // the URL.
                AppConfig.getInstance(this);
                String serverUrl = AppConfig.getBankNameUrl();
                bankLookupTask = new BankChargeWayExRequest(this, handler, serverUrl, cardNum);
                bankLookupTask.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clear_name:
            // When the field is unfocused or empty, the icon shows a tip that only the
            // cardholder's own card may be bound.
            if (nameInput.isFocused() && nameInput.getText().length() > 0) {
                nameInput.setText("");
            } else {
            	showTipDialog("为了您的账户资金安全，只能绑定持卡人本人的银行卡。");
            }
            break;
        case R.id.clear_id:
            // The ID and card icons clear their field regardless of focus.
            idInput.setText("");
            break;
        case R.id.bank_info:
            bankCardInput.setText("");
            break;
        case R.id.clear_phone:
            if (phoneInput.isFocused() && phoneInput.getText().length() > 0) {
                phoneInput.setText("");
            } else {
            	// The tip explains that the reserved phone is the number given when the card was
            	// opened.
            	showTipDialog("银行预留手机号是你在办理该银行卡时所填写的手机号。没有预留、手机号忘记或者已停用，可联系银行客服更新处理。");
            }
            break;
        case R.id.nextStep:
            submit();
            break;
        case R.id.header_back:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    /**
     * Synchronized, and follows the same one-running-request rule as startBankLookup, posting its
     * result to the same handler.
     */
    private synchronized void startCardBind(BankCard bankCard) {
        if (cardBindTask == null || !cardBindTask.isRunning()) {
            if (cardBindTask != null && cardBindTask.isAlive()) {
                cardBindTask.interrupt();
                cardBindTask=null;
            }
            AppConfig.getInstance(this);
            String serverUrl = AppConfig.getFillInfoCheckUrl();
            cardBindTask = new CardBindRequest(this, handler, serverUrl, bankCard);
            cardBindTask.start();
        }
    }

    /**
     * Checks run in this order: name, ID (non-empty, then AppUtils.isValidIdNumber), card number,
     * phone (non-empty, then AppUtils.isValidPhone). The first failure shows a toast, sets the
     * field error, focuses that field and stops.
     */
    final void submit() {
        // 验证其他信息输入的正确性
        String nameText = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nameText)) {
            showToast("请输入姓名!");
            nameInput.setError("请输入姓名!");
            nameInput.requestFocus();
            return;
        }
        String idCard = idInput.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(idCard)) {
            showToast("请输入身份证!");
            idInput.setError("请输入身份证!");
            idInput.requestFocus();
            return;
        } else if (!AppUtils.isValidIdNumber(idCard)) {
            showToast("身份证号码格式不正确!");
            idInput.setError("身份证号码格式不正确!");
            idInput.requestFocus();
            return;
        }

        String phoneText = phoneInput.getText().toString().trim();
        String bankCardNum = bankCardInput.getText().toString().replace(" ", "").trim();
        if (TextUtils.isEmpty(bankCardNum)) {
            showToast("请输入银行卡号!");
            bankCardInput.setError("请输入银行卡号!");
            bankCardInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(phoneText)) {
            showToast("请输入手机号码!");
            phoneInput.setError("请输入手机号码!");
            phoneInput.requestFocus();
            return;
        } else if (!AppUtils.isValidPhone(phoneText)) {
            showToast(getString(R.string.reg_phone_error));
            phoneInput.setError(getString(R.string.reg_phone_error));
            phoneInput.requestFocus();
            return;
        }

        // The progress dialog is shown before the card checks; every later return except the
        // re-query path hides it again.
        showProgress();
        // 卡号与上次查询的不一致时重新查询
        if (!TextUtils.isEmpty(lastCardNumber) && !lastCardNumber.equals(bankCardNum)) {
            startBankLookup(bankCardNum);
            // While this flag is true, onActivityResult does not refresh the button;
            // clearPendingCardQuery resets it.
            pendingCardQuery = true;
            return;
        } else if (bankCardNum.equals(unsupportedCardNumber) && !TextUtils.isEmpty(unsupportedCardNumber)) {
            // 该卡号之前查询失败，直接显示错误信息，不再查询
            hideProgress();
            // The message stored for the failed number is shown again without a new request.
            showToast(cardErrorMessage);
            bankCardInput.setError(cardErrorMessage);
            return;
        }

        String bankNameStr = bankNameText.getText().toString().trim();
        if (TextUtils.isEmpty(bankNameStr)) {
            hideProgress();
            // State 0 asks the user to pick the bank name; any other state asks them to reload the
            // page.
            if (bankLookupState == 0) {
                showToast("未能识别该卡所在的开户行，请选择银行名称!");
            } else {
                showToast("未能获取到该卡所在的开户行，请重新加载该页!");
            }
            return;
        }

        // Example: with state 1, a shown bank name of "A" and bankOrgName "B", the bind is
        // refused.
        if (bankLookupState == 1 && !bankNameStr.equals(bankOrgName)) {
            hideProgress();
            showToast("卡号跟机构不匹配!");
            return;
        }

        // A bind only starts when a card object exists and a lookup number has been recorded.
        // Otherwise a new BankCard holding just the form values replaces bankCardInfo, and a
        // lookup is started; updateBankCard later merges the bank fields into this non-null object
        // while the progress dialog stays up.
        if (bankCardInfo != null && !TextUtils.isEmpty(lastCardNumber)) {
            bankCardInfo.setIdNumber(idCard);
            bankCardInfo.setCardNumber(bankCardNum);
            bankCardInfo.setRealName(nameText);
            bankCardInfo.setPhone(phoneText);
            startCardBind(bankCardInfo);
        } else {
            bankCardInfo = new BankCard();
            bankCardInfo.setIdNumber(idCard);
            bankCardInfo.setCardNumber(bankCardNum);
            bankCardInfo.setRealName(nameText);
            bankCardInfo.setPhone(phoneText);
            pendingCardQuery = true;
            startBankLookup(bankCardNum);
        }
    }

    private void showProgress() {
        // The first call only creates the dialog through AppUtils.createProgressDialog; show() is
        // called here only on later calls.
        if (progressDialog == null) {
            progressDialog = AppUtils.createProgressDialog(this);
        } else {
            progressDialog.show();
        }
    }

    final void hideProgress() {
        // Does nothing when no dialog has been created or it is not showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showTipDialog(CharSequence msg) {
        PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.confirm),
                new ConfirmTipListener(this));
        PopTextDialog tipDialog = builder.create();
        // The tip can be dismissed by touching outside it, as well as by the confirm button.
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.show();
    }


    @Override
    protected void onDestroy() {
        // Every destroy overwrites the saved bind info with the current form, empty fields
        // included.
        hideProgress();
        // 保存未完成的绑卡信息
        AppConfig.getInstance(this);
        AppConfig.saveBindInfo(buildBankCardFromForm());
        super.onDestroy();
    }

    /**
     * 返回时提示是否放弃绑卡
     */
    @Override
    public void onBackPressed() {
        // Back does not finish directly; the "continue binding" and "abandon" listeners decide.
        PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
        builder.setMessage("是否放弃绑定银行卡?");
        builder.setPositiveButton("继续绑卡", new ContinueBindListener(this));
        builder.setNegativeButton("放弃", new AbandonBindListener(this));
        PopTextDialog bindDialog = builder.create();
        bindDialog.show();
    }



    /**
     * Only the four personal fields are copied, without bank fields. Unlike submit(), the phone is
     * not trimmed, and spaces are removed from the card number without a trim.
     */
    private BankCard buildBankCardFromForm() {
        BankCard bankCard = new BankCard();
        String nameText = nameInput.getText().toString().trim();
        String idCard = idInput.getText().toString().replace(" ", "");
        String phoneText = phoneInput.getText().toString();
        String bankCardNum = bankCardInput.getText().toString().replace(" ", "");
        bankCard.setIdNumber(idCard);
        bankCard.setCardNumber(bankCardNum);
        bankCard.setRealName(nameText);
        bankCard.setPhone(phoneText);
        return bankCard;
    }

    /**
     * Runs after readIntent and view setup; saved form values fill the form only when no card was
     * passed in the intent.
     */
    private void fillFromSavedCard() {
        AppConfig.getInstance(this);
        BankCard bankCard = AppConfig.loadBindInfo();
        // The card number is set last; onCreate then reads it to start the lookup.
        if (bankCard != null && bankCardInfo == null) {
            nameInput.setText(bankCard.getRealName());
            idInput.setText(bankCard.getIdNumber());
            phoneInput.setText(bankCard.getPhone());
            bankCardInput.setText(bankCard.getCardNumber());
        }
    }

}
