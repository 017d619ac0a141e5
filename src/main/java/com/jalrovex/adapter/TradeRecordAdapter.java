/*
 * Lists trade records with a bank logo, bank and product names, invested amount, an income line
 * and a coupon marker. The income line picks one of three states in order: received when the
 * income status is "1", revoked when the cancel flag is "1", and otherwise the pending gain. Logos
 * load through Universal Image Loader with logoOptions, which is that library's options class and
 * not com.image.loader.core.DisplayImageOptions. Rows are recycled through a holder on the view
 * tag, and the list changes only through replaceRecords and addRecords, which do not notify.
 */
package com.jalrovex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.ui.ColorTriangle;
import com.jalrovex.util.AppUtils;

import java.util.ArrayList;

/**
 * 交易记录项集合适配器
 */
public final class TradeRecordAdapter extends BaseAdapter {
    /** 交易记录集合  */
    ArrayList<ProductInfo> records;

    /** 交易记录银行logo选项  */
    DisplayImageOptions logoOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.product_bank_logo_default).cacheOnDisk(true)
            .considerExifParams(true).build();

    /** 上下文  */
    Context context;

    /**
     * 交易记录列表构造函数  
     */
    public TradeRecordAdapter(Context context) {
        this.context = context;
        records = new ArrayList<ProductInfo>();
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TradeRecordHolder holder;
        // A null view is inflated and its six child views are cached in a holder; otherwise the
        // holder comes from the tag.
        if (view == null) {
            holder = new TradeRecordHolder();
            view = LayoutInflater.from(context).inflate(R.layout.traderecord_item, null);
            holder.logo = (ImageView) view.findViewById(R.id.traderecord_item_logo);
            holder.bankName = (TextView) view.findViewById(R.id.traderecord_item_bankname);
            holder.productName = (TextView) view.findViewById(R.id.traderecord_item_productname);

            holder.outAmount = (TextView) view.findViewById(R.id.traderecord_item_out);
            holder.inAmount = (TextView) view.findViewById(R.id.traderecord_item_in);
            holder.typeTriangle = (ColorTriangle) view.findViewById(R.id.traderecord_item_type);
            view.setTag(holder);
        } else {
            holder = (TradeRecordHolder) view.getTag();
        }

        ProductInfo record = records.get(position);
        holder.bankName.setText(record.getBankName());
        holder.productName.setText(record.getProductName());
        holder.outAmount.setText("投资" + record.getInvestAmount() + "元");
        String status = record.getIncomeStatus();
        // Income status is checked before the cancel flag, so a record with both set to "1" shows
        // as received, not revoked; each branch also sets the color, since a recycled row keeps
        // its last one.
        if (!TextUtils.isEmpty(status) && "1".equals(status)) {
            holder.inAmount.setTextColor(context.getResources().getColor(
                    R.color.text_red));
            holder.inAmount.setText("已收" + record.getReceivedAmount() + "元");
        } else if ("1".equals(record.getCancelFlag())) {
            holder.inAmount.setTextColor(context.getResources().getColor(
                    R.color.text_red));
            holder.inAmount.setText("已撤销");
        } else {
            holder.inAmount.setTextColor(context.getResources().getColor(
                    R.color.text_green));
            holder.inAmount.setText("待收" + record.getGain() + "元");
        }

        // An empty logo name shows the default drawable directly; otherwise the loader fetches the
        // logo and falls back to the same drawable on failure.
        if (TextUtils.isEmpty(record.getBankLogo())) {
            holder.logo.setImageResource(R.drawable.product_bank_logo_default);
        } else {
            loadLogo(holder.logo, record.getBankLogo());
        }

        // Invest type "2" marks a coupon trade with a triangle labelled "券" in white at 10dp; any
        // other type hides the triangle so a recycled row drops an old marker.
        if ("2".equals(record.getInvestType())) {
            holder.typeTriangle.setVisibility(View.VISIBLE);
            holder.typeTriangle.setTriangleColor(context.getResources()
                    .getColor(R.color.property_top_main_bg));
            holder.typeTriangle.setText("券", Color.WHITE,
                    AppUtils.dpToPx(context, 10.0F));
        } else {
            holder.typeTriangle.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on every bind, and it holds the row position, not
        // the record.
        view.setOnClickListener(new TradeRecordClickListener(this, position));
        return view;
    }

    /**
     * 交易记录项显示类
     */
    final class TradeRecordHolder {
        ImageView logo; // 银行Logo
        TextView bankName; // 银行名称
        TextView productName; // 产品名称

        TextView outAmount; // 支出金额
        TextView inAmount; // 收入金额
        ColorTriangle typeTriangle; // 交易项类型(例如：加息券)指示器
    }

    /**
     * 交易记录数据重置
     * @param data 数据列表
     */
    public void replaceRecords(ArrayList<ProductInfo> data) {
        // Neither replaceRecords nor addRecords calls notifyDataSetChanged, so the caller must do
        // it before the list reflects the change.
        records.clear();
        records.addAll(data);
    }

    /**
     * 交易记录数据添加
     * @param data 数据列表
     */
    public void addRecords(ArrayList<ProductInfo> data) {
        records.addAll(data);
    }

    /**
     * 加载银行Logo
     * @param logo   银行Logo视图
     * @param name  银行Logo名称
     */
    private void loadLogo(ImageView logo, String name) {
        // AppUtils.getBankLogoUrl builds the URL from the logo name and the view's context, and
        // logoOptions has the loader cache the image on disk and honor EXIF orientation.
        ImageLoader
                .getInstance()
                .displayImage(AppUtils.getBankLogoUrl(logo.getContext(), name), logo,
                        logoOptions);
    }
}
