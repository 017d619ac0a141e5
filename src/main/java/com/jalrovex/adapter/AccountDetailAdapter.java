/*
 * Shows a list of account-detail records and renders each row one of two ways: a plain entry takes
 * its sign and color from its type, and an order entry always shows a deduction with a processing
 * or memo line. Rows are recycled through a holder kept in the view tag, so getView sets the
 * arrow, background and click listener on every branch. Depending on bizType and order name, a
 * click goes to AccountDetailClickListener, to a URL taken from the memo, or to
 * RecordClickListener. replaceRecords and addRecords change the list without notifying, so callers
 * must call notifyDataSetChanged.
 */
package com.jalrovex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrovex.data.AccountDetail;
import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

import java.util.ArrayList;

/**
 * 账户明细
 */
public final class AccountDetailAdapter extends BaseAdapter {
    /** 账户明细数据集合  */
    private ArrayList<AccountDetail> records;

    /** 上下文  */
    Context context;

    /**
     * 账户明细适配器构造函数
     *
     * @param context 上下文
     */
    public AccountDetailAdapter(Context context) {
        this.context = context;
        records = new ArrayList<AccountDetail>();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a record across replaceRecords.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AccountDetailHolder holder;
        // A null view means nothing to recycle, so the row is inflated and its four child views
        // are cached in a holder on the tag.
        if (view == null) {
            holder = new AccountDetailHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.account_detail_item, parent, false);
            holder.titleView = (TextView) view.findViewById(R.id.account_detail_item_title);
            holder.dateView = (TextView) view.findViewById(R.id.account_detail_item_date);
            holder.valueView = (TextView) view.findViewById(R.id.account_detail_item_value);
            holder.arrowView = view.findViewById(R.id.account_detail_item_arrow);
            view.setTag(holder);
        } else {
            holder = (AccountDetailHolder) view.getTag();
        }

        AccountDetail record = records.get(position);
        //处理敬请购订单
        if (TextUtils.isEmpty(record.getOrderName())) {
            holder.titleView.setText(record.getTypeName());
            holder.dateView.setText(record.getAddDate());
            // Type "1" shows as an outflow with a minus sign in 0xff00bcd4; any other type, null
            // included, shows as an inflow with a plus sign in 0xffe42e48.
            if ("1".equals(record.getType())) {
                holder.valueView.setText("-" + AppUtils.formatAmount(record.getMoney(), 0));
                holder.valueView.setTextColor(0xff00bcd4);
            } else {
                holder.valueView.setText("+" + AppUtils.formatAmount(record.getMoney(), 0));
                holder.valueView.setTextColor(0xffe42e48);
            }
        } else {
            holder.titleView.setText(record.getOrderName());
            holder.valueView.setText("-" + AppUtils.formatAmount(record.getMoney(), 0));
            // States "0" and "1" show the processing text; an empty or any other state shows the
            // memo instead.
            if (TextUtils.isEmpty(record.getState()) || (!"0".equals(record.getState()) && !"1".equals(record.getState()))) {
                holder.dateView.setText(record.getMemo());
            } else {
                holder.dateView.setText("正在飞速处理中…");
            }

        }

        //绑定点击事件,表示用户查看交易详情
        if (!TextUtils.isEmpty(record.getBizType())) {
            // bizType "100" hands the whole record to AccountDetailClickListener, which reads the
            // id from the memo.
            if ("100".equals(record.getBizType())) {
                holder.arrowView.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.white_gray_selector);
                view.setOnClickListener(new AccountDetailClickListener(this, record));
            } else if ("150".equals(record.getBizType())) {
                holder.arrowView.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.white_gray_selector);

                String info = record.getMemo();
                // Only the part before the first "|" is bound as the URL, so a memo of "abc|42"
                // binds "abc"; without a "|" the row shows the arrow but has no listener.
                if (!TextUtils.isEmpty(info) && info.contains("|")) {
                    bindUrlClick(view, info.substring(0, info.indexOf("|")));
                } else {
                    view.setOnClickListener(null);
                }
            } else {
                holder.arrowView.setVisibility(View.GONE);
                view.setOnClickListener(null);
                view.setBackgroundColor(0xfff1f4f5);
            }
        } else {
            // With no bizType, an order row still binds its record click; any other row falls back
            // to the flat background with no click.
            if (!TextUtils.isEmpty(record.getOrderName())) {
                //处理敬请购订单
                holder.arrowView.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.white_gray_selector);
                bindRecordClick(view, record);
            } else {
                holder.arrowView.setVisibility(View.GONE);
                view.setBackgroundColor(0xfff1f4f5);
                view.setOnClickListener(null);
            }
        }

        return view;
    }

    /**
     * 账户明细列表项
     *
     */
    final class AccountDetailHolder {
        private TextView titleView; // 标题
        private TextView dateView; // 日期
        private TextView valueView; // 值
        private View arrowView; // 箭头
    }

    private void bindRecordClick(View view, AccountDetail record) {
        view.setOnClickListener(new RecordClickListener(this, record));
    }

    private void bindUrlClick(View view, String url) {
        view.setOnClickListener(new UrlClickListener(this, url));
    }

    /**
     * 数据集合重置
     *
     * @param data 数据列表
     */
    public void replaceRecords(ArrayList<AccountDetail> data) {
        // Clears first and then copies, so the caller's list is not kept, and a null data throws
        // only after the old rows are gone.
        records.clear();
        records.addAll(data);
    }

    /**
     * 添加数据集合
     * @param data 数据列表
     */
    public void addRecords(ArrayList<AccountDetail> data) {
        records.addAll(data);
    }
}
