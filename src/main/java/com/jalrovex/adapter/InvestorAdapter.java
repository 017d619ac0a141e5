/*
 * Binds each investor record to a list row showing the mobile number, the purchase time and the
 * amount. getView reuses or inflates the row, takes the item at that position from the base
 * adapter's data, and rewrites the buy date from the full pattern into the shorter one. Both date
 * formatters are instance fields, and every getView call on this adapter uses them.
 */
package com.jalrovex.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovex.data.Investor;
import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 投资人-数据适配器
 */
public final class InvestorAdapter extends BaseDataAdapter<Investor> {
    /**
     * Output pattern drops the year but keeps the time, so a buy date parsed with fullDateFormat
     * is shown as month, day and time only.
     */
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat(
            "MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Input pattern that the buy date string must match; any other shape makes parse throw and the
     * row shows an empty date.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 投资人-数据适配器构造函数
     *
     * @param inflater
     *            布局加载器
     */
    public InvestorAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    /**
     * 加载完成相应布局
     *
     * @param position
     *            当前加载的索引
     * @param convertView
     *            是否重用View防止多次加载
     * @param parent
     *            获取父容器防止布局错误
     */
    @Override
    public final View getView(final int position, View convertView,
                              ViewGroup parent) {

        if (convertView == null) {
            // 重用的视图为空，重新加载视图
            convertView = getInflater().inflate(
                    R.layout.list_product_investor_item, parent, false);
        }
        TextView mobile = ViewUtils.findView(convertView,
                R.id.investor_mobile_txt); // 电话
        TextView date = ViewUtils.findView(convertView,
                R.id.investor_buydate_txt); // 时间
        TextView amount = ViewUtils.findView(convertView,
                R.id.investor_mount_txt); // 金额
        // When the item is null, the row is returned unchanged, so a recycled view keeps the texts
        // it last showed.
        Investor investor = getAllDatas().get(position);

        if (investor != null) {
            mobile.setText(investor.getMobile());
            // Starts empty so that a missing or malformed buy date, caught below, shows a blank
            // time instead of failing the whole row.
            String dateTime = "";
            try {
                dateTime = shortDateFormat.format(fullDateFormat.parse(investor
                        .getBuyDate()));
            } catch (Exception e) {
                Log.e("ProductInvestorAdapter", "转换日期格式错误！", e);
            }
            date.setText(dateTime);
            // The second argument of formatAmount is AppUtils' own setting, and "元" is appended to
            // the result.
            amount.setText(AppUtils.formatAmount(investor.getAmount(), 1) + "元");
        }
        return convertView;
    }

}
