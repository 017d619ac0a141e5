/*
 * Lets the user pick a bank and enter a card number, then hands both to EBatRechargeActivity for a
 * first recharge. The bank popup is filled from bankNames, and listPopCallBack maps the chosen
 * index to the matching entry in bankCodes, storing it in bankCode. The next-step tap checks that
 * a bank was picked, then that the card field is not empty. It strips spaces, forwards the bank
 * name, code, digits and the incoming "Constants.MSG_PARAM_ONE" flag as extras, and closes this
 * screen.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.ui.ListPopDialog;
import com.jalrovex.ui.PopTextDialog;

import java.util.ArrayList;

public class EBatBindActivity extends BaseActivity implements View.OnClickListener, ListPopDialog.ListPopIntf {
    /**
     * Parallel to bankCodes: the name at index i belongs to the code at index i, so both arrays
     * must keep the same order and length when a bank is added.
     */
    private static String[] bankNames = { "中国工商银行", "中国农业银行", "中国建设银行", "民生银行", "中国银行", "招商银行",
            "兴业银行", "光大银行", "广发银行" };

    private static String[] bankCodes = { "ICBC_D_B2C", "ABC_D_B2C", "CCB_D_B2C", "CMBCD_D_B2C", "BOCSH_D_B2C",
            "CMB_D_B2C", "CIB_D_B2C", "CEB_D_B2C", "GDB_D_B2C" };

    private ListPopDialog bankDialog;

    private EditText cardInput; // 卡号输入

    private TextView bankNameView; // 银行名称

    private boolean fromBinding;

    /**
     * Empty means no bank has been chosen yet; the next-step check relies on this before it looks
     * at the card number.
     */
    private String bankCode = ""; // 银行代号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebatbind);
        // Reset so a new instance always requires a fresh bank choice before the next step.
        bankCode = "";
        initViews();

        // The activity is both the context and the ListPopIntf, so a pick in the popup comes back
        // through listPopCallBack.
        bankDialog = new ListPopDialog(this, this);

        // init data
        ArrayList<String> list = new ArrayList<String>();
        list.clear();
        // Rows are added in bankNames order, so a popup row index is also a valid index into
        // bankCodes.
        for (String bankName : bankNames) {
            list.add(bankName);
        }
        bankDialog.setData(list);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.header_back: {
                finish();
                break;
            }
            case R.id.choose_bank: {
                bankDialog.showPop();
                break;
            }
            case R.id.nextStep: {
                // The bank is checked first, so when both bank and card are missing only the
                // choose-bank prompt appears.
                if (TextUtils.isEmpty(bankCode)) {
                    showToast("请选择所属银行");
                } else {
                    String card = cardInput.getEditableText().toString();
                    if (TextUtils.isEmpty(card)) {
                        showToast("请填写您的银行卡号");
                    } else {
                        // Only spaces are removed, e.g. "6222 0000 1234 5678" becomes
                        // "6222000012345678"; other characters pass through unchanged.
                        card = card.replaceAll(" ", "");
                        String bankName = bankNameView.getText().toString();
                        intent.setClass(this, EBatRechargeActivity.class);
                        // Forwarded under the same key it was read from; EBatRechargeActivity
                        // reads it as presetAmount and prefills 500.
                        if (fromBinding) {
                            intent.putExtra("Constants.MSG_PARAM_ONE", true);
                        }
                        // This flag sends the recharge screen down its first-recharge path, which
                        // takes the card from the BANK_* extras instead of loading a bound card.
                        intent.putExtra("IS_FROMBIND_CARD", true);
                        intent.putExtra("BANK_NAME", bankName);
                        intent.putExtra("BANK_CODE", bankCode);
                        intent.putExtra("BANK_NUM", card);
                        startActivity(intent);
                        // Finished after starting the recharge screen, so going back from there
                        // does not return to this form.
                        finish();
                    }
                }
                break;
            }
            case R.id.name: {
                new PopTextDialog.Builder(this).setTitle("持卡人说明")
                        .setMessage("为了你的账户资金安全，只能绑定持卡人本人的银行卡。")
                        .setPositiveButton("我知道了", new PopOkListener(this)).create().show();
                break;
            }
            default:
                break;
        }
    }

    private void initViews() {
        View back = findViewById(R.id.header_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText("绑定银行卡");
        title.setVisibility(View.VISIBLE);

        TextView name = (TextView) findViewById(R.id.name);
        name.setText(getIntent().getStringExtra("BindingCardActivity_REALNAME"));
        name.setOnClickListener(this);

        this.cardInput = (EditText) findViewById(R.id.card);
        this.bankNameView = (TextView) findViewById(R.id.bank_name);
        findViewById(R.id.choose_bank).setOnClickListener(this);
        findViewById(R.id.nextStep).setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            this.fromBinding = intent.getBooleanExtra("Constants.MSG_PARAM_ONE", false);
        }

        this.cardInput.addTextChangedListener(new BankCardWatcher());
    }

    @Override
    public void listPopCallBack(int index) {
        // Assumes index is within both arrays; the popup data has exactly bankNames.length rows.
        showBankName(bankNames[index]);
        this.bankCode = bankCodes[index];
    }

    private void showBankName(String value) {
        // The label takes the primary text color only once a real bank name is set.
        this.bankNameView.setTextColor(getResources().getColor(R.color.text_primary));
        this.bankNameView.setText(value);
    }

}
