/*
 * Splits a payment between the account balance and a bank card according to a priority stored in
 * default shared preferences, and shows a dialog for changing that priority. calcPayMoneyByType
 * reads the stored priority and fills yuePay and bankPay, which the getters return. changePayType
 * builds a PopTextDialog with the view_pay_type layout. Its two rows write a new priority, and
 * dismissing the dialog in any way recomputes the split and passes both amounts to the listener.
 */
package com.jalrovex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.annotation.IntDef;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PayTypeDialog {

    public static final int PAY_TYPE_YUE_PRIORITY = 0;
    public static final int PAY_TYPE_BANK_PRIORITY = 1;

    @IntDef(value = {PAY_TYPE_YUE_PRIORITY, PAY_TYPE_BANK_PRIORITY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PayTypePriority {}

    /**
     * Preference key for the priority. It is stored with commit, so the write is finished when
     * setPayTypePriority returns.
     */
    private static final String SP_PAY_TYPE_PRIORITY = "SP_PAY_TYPE_PRIORITY";

    PayTypeChangeListener mListener;
    public PayTypeDialog setPayTypeChangeListener(PayTypeChangeListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Both amounts stay -1 until calcPayMoneyByType has run, either directly or from a dialog
     * dismissal.
     */
    double yuePay = -1;
    double bankPay = -1;

    /**
     * @return 优先支出类型, {@link #PAY_TYPE_BANK_PRIORITY} or {@link #PAY_TYPE_YUE_PRIORITY}
     */
    public static @PayTypePriority int getPayTypePriority(Context mContext) {
        // Defaults to balance priority when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(SP_PAY_TYPE_PRIORITY, PAY_TYPE_YUE_PRIORITY);
    }

    public static void setPayTypePriority(Context mContext, @PayTypePriority int type) {
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit().putInt(SP_PAY_TYPE_PRIORITY, type)
                .commit();
    }

    /**
     * Under balance priority the balance covers as much as it can: balance 30 and total 100 give
     * 30 from the balance and 70 from the card, while balance 120 gives 100 and 0. Under card
     * priority the card pays the whole total.
     */
    public void calcPayMoneyByType(Context mContext, double yueBalance, double totalMoney) {
        if (getPayTypePriority(mContext) == PAY_TYPE_YUE_PRIORITY) {
            if (yueBalance >= totalMoney) {
                yuePay = totalMoney;
                bankPay = 0;
            } else {
                yuePay = yueBalance;
                bankPay = totalMoney - yuePay;
            }
        } else {
            yuePay = 0;
            bankPay = totalMoney;
        }
    }

    public void changePayType(final Context mContext, final double yueBalance, final double totalMoney, String bankDesc, String bankDetailDesc) {
        final PopTextDialog dialog = new PopTextDialog.Builder(mContext)
                .setTitle("更换支付方式")
                .setView(R.layout.view_pay_type)
                .create();

        // Runs on every dismissal, including a tap outside, so the listener gets the split even
        // when the priority did not change.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                calcPayMoneyByType(mContext, yueBalance, totalMoney);
                if (mListener != null)
                    mListener.onPayTypeChange(yuePay, bankPay);
            }
        });

        TextView yue = (TextView) dialog.findViewById(R.id.yue);
        TextView card = (TextView) dialog.findViewById(R.id.card);
        TextView cardDesc = (TextView) dialog.findViewById(R.id.cardDesc);
        final ImageView yueCheck = (ImageView) dialog.findViewById(R.id.yueCheck);
        final ImageView cardCheck = (ImageView) dialog.findViewById(R.id.cardCheck);

        dialog.findViewById(R.id.yueGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero balance makes this row do nothing. Otherwise the priority is saved right
                // after dismiss. Dialog delivers its dismiss listener through a message, so the
                // recomputation there reads the new priority.
                if (yueBalance != 0) {
                    dialog.dismiss();
                    setPayTypePriority(mContext, PAY_TYPE_YUE_PRIORITY);
                    yueCheck.setVisibility(View.VISIBLE);
                    if (yueBalance >= totalMoney) { // 余额充足, 优先余额支付, 那么银行卡一直不会被选中
                        cardCheck.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        dialog.findViewById(R.id.cardGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card can only become the priority when the balance alone could pay the whole
                // amount; otherwise the tap is ignored and the dialog stays open.
                if (yueBalance < totalMoney) {
                    // 余额不足, 无需更改
                } else {
                    dialog.dismiss();
                    setPayTypePriority(mContext, PAY_TYPE_BANK_PRIORITY);
                    cardCheck.setVisibility(View.VISIBLE);
                    yueCheck.setVisibility(View.INVISIBLE);
                }
            }
        });

        yue.setText(formatYueText(mContext, yueBalance));
        card.setText(bankDesc);
        cardDesc.setText(bankDetailDesc);

        // A zero balance is shown in grey, matching the row that ignores taps in that case.
        if (yueBalance == 0) {
            yue.setTextColor(mContext.getResources().getColor(R.color.text_grey));
        }

        // Initial check marks follow the stored priority. Under balance priority, the card mark is
        // left as the layout sets it unless the balance covers the total.
        if (getPayTypePriority(mContext) == PAY_TYPE_YUE_PRIORITY) {
            yueCheck.setVisibility(yueBalance == 0 ? View.INVISIBLE : View.VISIBLE);
            if (yueBalance >= totalMoney) { // 余额充足, 优先余额支付, 那么银行卡一直不会被选中
                cardCheck.setVisibility(View.INVISIBLE);
            }
        } else {
            yueCheck.setVisibility(View.INVISIBLE);
            cardCheck.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    private CharSequence formatYueText(Context mContext, double yueBalance) {
        String yueBalanceText = AppUtils.formatAmount(String.valueOf(yueBalance), 0) + "元";

        String yueTextFormat = "活期余额(剩余" + yueBalanceText + ")";
        // Start of the amount inside the text. The amount ends one character before the closing
        // parenthesis, so the red span covers exactly the amount and its currency unit.
        int spanStart = yueTextFormat.length() - yueBalanceText.length() - 1;
        SpannableString spanString = new SpannableString(yueTextFormat);
        ForegroundColorSpan spanColor = new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_red));
        spanString.setSpan(spanColor, spanStart, spanStart + yueBalanceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    public double getYuePay() {
        return yuePay;
    }

    public double getBankPay() {
        return bankPay;
    }

    /**
     * Receives the balance amount and the card amount after each dialog dismissal.
     */
    public interface PayTypeChangeListener {
        public void onPayTypeChange(double yueMoney, double bankMoney);
    }
}
