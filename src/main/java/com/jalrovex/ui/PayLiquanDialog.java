/*
 * Builds a coupon-picker dialog on first use and reports the chosen coupon to a
 * PayLiquanChangeListener. The list shows a "no coupon" row at position 0 followed by one row per
 * coupon, so row n maps to coupon n − 1. updateLiquanData creates the dialog if needed, loads new
 * data, and notifies the listener when the load changes the selection; showLiquan does the same
 * and then shows the dialog. A click may change the selection and notify the listener, and it
 * always closes the dialog.
 */
package com.jalrovex.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.adapter.BaseDataAdapter;
import com.jalrovex.adapter.ViewUtils;
import com.jalrovex.data.CouponList;
import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

import java.util.List;

public class PayLiquanDialog {
    public interface PayLiquanChangeListener {
        void onPayLiquanChange(CouponList.Coupon liquan);
    }

    /**
     * Receives the chosen coupon, or null for the no-coupon row; it may be left unset.
     */
    PayLiquanChangeListener mListener;

    public void setOnLiquanChangeListener(PayLiquanChangeListener listener) {
        mListener = listener;
    }

    Dialog mDialog;
    LiquanAdapter mAdapter;

    /**
     * Does nothing when the dialog has not been created or is not showing.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Builds the list and wraps it in a titled PopTextDialog; mAdapter is set here, so any method
     * that reads it needs this to have run first, which updateLiquanData ensures.
     */
    private void createDialog(final Context context) {
        ListView listView = new ListView(context);
        listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.divider_color)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.list_selector);
        mAdapter = new LiquanAdapter(LayoutInflater.from(context));
        listView.setAdapter(mAdapter);
        mDialog = new PopTextDialog.Builder(context)
                .setTitle("更多礼券")
                .setView(listView)
                .create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the row that is already checked changes nothing and only closes the
                // dialog.
                if (position != mAdapter.getCheckedPos()) {
                    // Row 0 clears the choice and reports null to the listener.
                    if (position == 0) {
                        mAdapter.setCheckedPos(position);
                        if (mListener != null) {
                            mListener.onPayLiquanChange(null);
                        }
                    } else {
                        // Rows after 0 are offset by one into the coupon list.
                        CouponList.Coupon liquan = mAdapter.getAllDatas().get(position - 1);
                        // Coupons with status "0" are shown in grey and are never checked or passed
                        // to the listener.
                        if ("0".equals(liquan.getState())) {
                            AppUtils.alert(context, "", "该礼券金额不足或未到使用期限");
                        } else {
                            mAdapter.setCheckedPos(position);
                            if (mListener != null) {
                                mListener.onPayLiquanChange(liquan);
                            }
                        }
                    }
                }
                dismiss();
            }
        });
    }

    public void updateLiquanData(Context context, List<CouponList.Coupon> liquans) {
        if (mDialog == null) {
            createDialog(context);
        }
        // The previous choice is read before loading and compared by reference, so a new but equal
        // coupon object also counts as a change.
        CouponList.Coupon oldSelected = mAdapter.getSelectedLiquan();
        mAdapter.updateData(liquans, false);
        // The listener hears only about a change of the selected coupon caused by new data, not
        // about an update that keeps the same choice.
        if (oldSelected != mAdapter.getSelectedLiquan() && mListener != null) {
            mListener.onPayLiquanChange(mAdapter.getSelectedLiquan());
        }
    }

    public void showLiquan(Context context, List<CouponList.Coupon> liquans) {
        updateLiquanData(context, liquans);
        // mDialog is set by this point because updateLiquanData creates it on the first call.
        mDialog.show();
    }

    public CouponList.Coupon getSelectedLiquan() {
        // Null until data has been loaded for the first time.
        return mAdapter == null ? null : mAdapter.getSelectedLiquan();
    }

    static class LiquanAdapter extends BaseDataAdapter<CouponList.Coupon> {
        /**
         * Checked row: 0 for the no-coupon row, n for coupon n − 1.
         */
        private int mSelectedPos = 0;

        LiquanAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public void updateData(List<CouponList.Coupon> datas, boolean append) {
            // A list equal to the current one is ignored, so the user's choice survives repeated
            // updates; new data preselects row 1 when the first coupon's state is not "0", and the
            // no-coupon row otherwise.
            if (!getAllDatas().equals(datas)) {
                if (datas != null && datas.size() > 0 && !"0".equals(datas.get(0).getState())) {
                    mSelectedPos = 1;
                } else {
                    mSelectedPos = 0;
                }
                super.updateData(datas, append);
            }
        }

        @Override
        public int getCount() {
            // One extra row for the no-coupon entry.
            return getAllDatas().size() + 1;
        }


        public int getCheckedPos() {
            return mSelectedPos;
        }

        public void setCheckedPos(int selectedPos) {
            mSelectedPos = selectedPos;
            // Redraws so that the check mark moves to the new row.
            notifyDataSetChanged();
        }

        public CouponList.Coupon getSelectedLiquan() {
            // Out-of-range positions give null: with three coupons, position 2 returns the coupon
            // at index 1 and position 4 returns null.
            if (mSelectedPos <= 0 || mSelectedPos > getAllDatas().size()) {
                return null;
            }
            return getAllDatas().get(mSelectedPos - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.view_pay_liquan, parent, false);
            }
            View liquanMsgView = ViewUtils.findView(convertView, R.id.liquanMsg);
            View noLiquanView = ViewUtils.findView(convertView, R.id.noLiquan);
            TextView nameView = ViewUtils.findView(convertView, R.id.name);
            TextView moneyView = ViewUtils.findView(convertView, R.id.money);
            TextView descView = ViewUtils.findView(convertView, R.id.desc);
            ImageView checkView = ViewUtils.findView(convertView, R.id.check);
            // Row 0 shows only the no-coupon view; the check icon is made INVISIBLE rather than
            // GONE, so it keeps its space.
            if (position == 0) {
                liquanMsgView.setVisibility(View.GONE);
                noLiquanView.setVisibility(View.VISIBLE);
                checkView.setVisibility(position == mSelectedPos ? View.VISIBLE : View.INVISIBLE);
            } else {
                liquanMsgView.setVisibility(View.VISIBLE);
                noLiquanView.setVisibility(View.GONE);
                CouponList.Coupon liquan = getAllDatas().get(position - 1);
                nameView.setText(liquan.getCouponName());
                moneyView.setText(formatMoney(liquan.getMoney()));
                descView.setText(liquan.getMemo());
                checkView.setVisibility(position == mSelectedPos ? View.VISIBLE : View.INVISIBLE);
                // Both branches set the text colour because a recycled row may carry the other
                // colour; state "0" coupons turn grey, matching the ones the click handler
                // refuses.
                if ("0".equals(liquan.getState())) {
                    nameView.setTextColor(getContext().getResources().getColor(R.color.text_grey));
                    moneyView.setTextColor(getContext().getResources().getColor(R.color.text_grey));
                } else {
                    nameView.setTextColor(getContext().getResources().getColor(R.color.text_primary));
                    moneyView.setTextColor(getContext().getResources().getColor(R.color.text_primary));
                }
            }
            return convertView;
        }

        private CharSequence formatMoney(String value) {
            String amount = AppUtils.formatAmount(value, 1);
            String money = "(金额" + amount + "元)";
            SpannableString spannableString = new SpannableString(money);
            // Only the amount is red: the span runs from the prefix length of 3 to 3 + amount.length().
            // For example, a 5-character amount covers characters 3 to 8.
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_red)),
                    "(金额".length(), "(金额".length() + amount.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }
}
