/*
 * Binds product list rows. Each row shows the name, the sale date as given, and three two-part
 * labels: the rate (the rate range is preferred when it has text), the term in days, and the
 * income start date shortened to "MM-dd". buildSpannedText lays out each label as a 20dp value
 * followed by a smaller colored caption on its own line. Products whose recommend flag is "1" show
 * a triangle marker, colored by position from three colors and labelled with the recommend
 * description or "热". Clicking a row hands its position to ProductClickListener.
 */
package com.jalrovex.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.ui.ColorTriangle;
import com.jalrovex.util.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 产品列表-数据适配器
 *
 */
public final class ProductAdapter extends BaseDataAdapter<ProductInfo> {
	private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd",
			Locale.getDefault()); // 转换后的日期格式
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault()); // 原始日期格式
	/**
	 * Picked by position % 3, so the marker color cycles down the list; for example position 4
	 * uses index 1.
	 */
	final int rankColors[] = { 0xff1aa48c, 0xfff44e4a, 0xfff8af1a }; // 热销标记颜色数组
	private DecimalFormat rateFormat = new DecimalFormat("0.00");
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	private String keyword;// 产品搜索的关键字
	/**
	 * 产品列表数据适配器构造函数
	 * 
	 * @param inflater
	 *            布局加载器
	 */
	public ProductAdapter(LayoutInflater inflater) {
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
			convertView = getInflater().inflate(R.layout.list_products, parent,
					false);
		}
		TextView name = ViewUtils.findView(convertView,
				R.id.name); // 名称
		TextView date = ViewUtils.findView(convertView,
				R.id.date); // 发售日期
		TextView rate = ViewUtils.findView(convertView,
				R.id.rate); // 年化率
		TextView range = ViewUtils.findView(convertView,
				R.id.range); // 期限
		TextView earning = ViewUtils.findView(convertView,
				R.id.earning); // 起息日
		ColorTriangle hot = ViewUtils.findView(convertView,
				R.id.hot); // 热销标记
		// The product is used without a null check, so every entry must be non-null.
		ProductInfo product = getAllDatas().get(position); // 当前项产品数据

		date.setText(product.getSaleDate()); // 发售日期
		name.setText(product.getProductName()); // 名称

		// 1.预期年化收益率
		rate.setText(buildSpannedText(
				TextUtils.isEmpty(product.getRateScope()) ? product.getRate() : product.getRateScope(),
				"\n预期年化收益率(%)"));
		// 2.期限
		range.setText(buildSpannedText(product.getPeriodDays(), "\n期限(天)"));
		// 3.起息日
		earning.setText(buildSpannedText(formatDate(product.getIncomeStartDate()), "\n起息日"));

		// 热销标记
		if (!"1".equals(product.getRecommend())) {
			// Both branches set visibility, so a recycled row never keeps a marker that belongs to
			// another product.
			hot.setVisibility(View.GONE);
		} else {
			hot.setVisibility(View.VISIBLE);
			hot.setTriangleColor(rankColors[position % rankColors.length]);
			hot.setText(
					TextUtils.isEmpty(product.getRecommendDesc()) ? "热" : product
							.getRecommendDesc(), -1, AppUtils.dpToPx(getContext(), 8.0F));
		}

		// A new listener on every bind ties the click to the row's current position.
		convertView.setOnClickListener(new ProductClickListener(this, position));
		return convertView;
	}

	/**
	 * 格式化原始日期方法
	 * 
	 * @param originalDate 原始日期
	 * @return 格式化后的日期，为空或出错时返回 null
	 */
	private String formatDate(String originalDate) {
		// Stays null for an empty date or one that does not match "yyyy-MM-dd"; buildSpannedText
		// turns null into an empty value, so only the caption shows.
		String formatedDate = null;
		if (!TextUtils.isEmpty(originalDate)) {
			try {
				// Parsed with the full pattern and formatted without the year, for example turning
				// "yyyy-MM-dd" text into "MM-dd".
				Date date = dateFormat.parse(originalDate);
				formatedDate = shortDateFormat.format(date);
			} catch (Exception e) {
				Log.e("ProductsAdapter", "转换日期格式错误！", e);
			}
		}
		return formatedDate;
	}

	/**
	 * 在值的基础上添加说明字符串
	 * 
	 * @param value
	 *            值
	 * @param prompt
	 *            说明字符串
	 * @return 值与说明拼接后的字符串
	 */
	private CharSequence buildSpannedText(String value, String prompt) {
		// Null becomes empty so the spans below always have a valid range, even if it is
		// zero-length.
		if (value == null) {
			value = "";
		}
		// For the value "5.20" and the caption "\n预期年化收益率(%)" (11 chars), the text is 15 chars.
		// Characters 0 to 4 get 20dp, and 4 to 15 get 10dp plus the caption color.
		SpannableString spannedText = new SpannableString(value + prompt);
		int color = getContext().getResources()
				.getColor(R.color.licai_sub_title);
		// The value itself is shown at 20dp.
		spannedText.setSpan(new AbsoluteSizeSpan(20, true), 0,
				value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// With an empty caption, only the value span is applied.
		if (!TextUtils.isEmpty(prompt)) {
			spannedText.setSpan(new AbsoluteSizeSpan(10, true),
					spannedText.length() - prompt.length(),
					spannedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannedText.setSpan(new ForegroundColorSpan(color),
					spannedText.length() - prompt.length(),
					spannedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannedText;
	}

	public void setKeyword(String value) {
		this.keyword = value;
	}
	private String category;
	public void setCategory(String category) {
		this.category=category;
	}
}
