/*
 * Shows the current-deposit account: yesterday's and total earnings on a two-page header, the
 * total balance, and a chart that switches between the seven-day annualised rate and the
 * per-ten-thousand earnings. onCreate builds the list headers and starts a list refresh. onRefresh
 * calls loadYield, which runs a YieldRequest that reports to dataHandler. applyData fills the
 * header, the two rate labels and both chart series from a HuoqiInfo. showAnnualRate remembers
 * which series the user picked, so a later applyData draws the same one again.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.adapter.EarnListAdapter;
import com.jalrovex.adapter.EarnTextPagerAdapter;
import com.jalrovex.adapter.ViewUtils;
import com.jalrovex.data.HuoqiInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.YieldRequest;
import com.jalrovex.ui.EarnRateView;
import com.jalrovex.ui.XListView;
import com.jalrovex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HuoqiActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	XListView listView;
	View headerView;
	private View contentHeaderView;
	private EarnTextPagerAdapter earnPagerAdapter;
	private YieldRequest dataThread;
	/**
	 * Date-to-value pairs for the chart, one per daily record, rebuilt on each applyData; 7 is
	 * only the starting capacity.
	 */
	private List<Pair<String, Float>> annualRates = new ArrayList<Pair<String, Float>>(7);
	private List<Pair<String, Float>> tenKRates = new ArrayList<Pair<String, Float>>(7);
	private boolean showAnnualRate = true;
	/**
	 * The last total balance that parsed as a float; it keeps its old value when parsing fails.
	 */
	private float totalMoney = 0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor exists only from Lollipop on, so older versions keep the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(0xFF4651C2);
		}

		setContentView(R.layout.activity_huoqi);

		initViews();
		// Starts the list's refresh right away so data begins loading when the screen opens.
		listView.HandleRefresh();
	}

	private void initViews() {

		findViewById(R.id.header).setBackgroundResource(R.drawable.bg_header);
		View back = findViewById(R.id.header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("活期");

		TextView linkView = (TextView) findViewById(R.id.header_right_link);
		linkView.setVisibility(View.VISIBLE);
		linkView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_question, 0);
		linkView.setOnClickListener(this);

		listView = (XListView) findViewById(R.id.list_content);
		headerView = getLayoutInflater().inflate(R.layout.today_earn_header, listView, false);
		ViewUtils.findView(headerView, R.id.earn_desc);

		ViewPager pager = ViewUtils.findView(headerView, R.id.viewpager);
		earnPagerAdapter = new EarnTextPagerAdapter(getLayoutInflater(), false);
		// Placeholders that stay until applyData supplies real values.
		earnPagerAdapter.setTexts(new String[] {"--", "--"});
		pager.setAdapter(earnPagerAdapter);

		pager.setOnPageChangeListener(new HuoqiPageChangeListener(this));

		headerView.findViewById(R.id.earn_total).setOnClickListener(this);

		ViewUtils.findView(headerView, R.id.total_money);

		contentHeaderView = getLayoutInflater().inflate(R.layout.view_huoqi_content, listView, false);
		((TextView) ViewUtils.findView(contentHeaderView, R.id.qiri)).setOnClickListener(this);
		((TextView) ViewUtils.findView(contentHeaderView, R.id.wanfen)).setOnClickListener(this);

		// The order of adding sets the vertical order: the earnings header sits above the rate
		// section. The adapter is set after both headers are added.
		listView.addHeaderView(headerView);
		listView.addHeaderView(contentHeaderView);
		listView.setAdapter(new EarnListAdapter());

		listView.setXListViewListener(this);

		// Both rate labels show "--" until data arrives.
		setEarnText("--", true);
		setEarnText("--", false);
	}

	private Handler dataHandler = new Handler(new HuoqiMessageCallback(this));

	void applyData(HuoqiInfo data) {
		// With null data, every placeholder stays in place.
		if (data == null) {
			return;
		}

		earnPagerAdapter.setTexts(new String[] {data.getCurrentYesterday(), data.getTotalCurrentIncome()});
		
		final TextView totalMoneyView = ViewUtils.findView(headerView, R.id.total_money);
		// An empty total shows "--"; otherwise AppUtils.formatAmount formats it, with 0 as the
		// second argument.
		totalMoneyView.setText(TextUtils.isEmpty(data.getTotalMoney()) ? "--" : (AppUtils.formatAmount(data.getTotalMoney(), 0)));
		// A total that is not a number is ignored, so totalMoney keeps its previous value.
		try {
			totalMoney = Float.valueOf(data.getTotalMoney());
		}catch(Exception e) {
			
		}

		List<HuoqiInfo.DailyEarnRecord> earns = data.getDailyEarns();
		if (earns == null) {
			return;
		}

		// The last record in the list is taken as the current one for the two labels; an empty
		// list leaves the labels as they were.
		if (earns.size() > 0) {
			HuoqiInfo.DailyEarnRecord record = earns.get(earns.size() - 1);
			setEarnText(String.valueOf(record.getAnnualRate()), true);
			setEarnText(String.valueOf(record.getTenKEarn()), false);
		}

		// Both series are cleared and refilled, so each refresh replaces the chart data instead of
		// adding to it.
		annualRates.clear();
		tenKRates.clear();
		for (HuoqiInfo.DailyEarnRecord record : earns) {
			String date = record.getDate();
			annualRates.add(new Pair<String, Float>(date, Float.valueOf(record.getAnnualRate())));
			tenKRates.add(new Pair<String, Float>(date, Float.valueOf(record.getTenKEarn())));
		}

		// Redraws whichever series the user last picked.
		selectRate(showAnnualRate);
	}

	/**
	 * Builds a two-line label: a fixed caption line, then the value. Both spans start at the
	 * caption's length, so only the value is coloured and resized. For "--" with the annual
	 * caption, both spans cover just the last two characters.
	 */
	private void setEarnText(String text, boolean annual) {
		String annualText = "七日年化收益(%)\n";
		String tenKText = "万份收益(元)\n";
		String displayName = annual ? annualText : tenKText;
		SpannableString value = new SpannableString(displayName + text);

		int color = getResources().getColor(R.color.text_primary);
		value.setSpan(new ForegroundColorSpan(color), displayName.length(), value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The true argument makes 20 a dip size, so the value scales with screen density.
		value.setSpan(new AbsoluteSizeSpan(20, true), displayName.length(), value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		((TextView) ViewUtils.findView(contentHeaderView, annual ? R.id.qiri : R.id.wanfen)).setText(value);
	}

	private void selectRate(boolean isAnnual) {
		// Index 0 marks the selected tab and index 1 the other one; the two views swap them.
		int[] resIds = new int[] { R.drawable.bg_shouyi_reverse_selector, R.drawable.bg_shouyi_selector };
		if (isAnnual) {
			ViewUtils.findView(contentHeaderView, R.id.qiri).setBackgroundResource(resIds[0]);
			ViewUtils.findView(contentHeaderView, R.id.wanfen).setBackgroundResource(resIds[1]);
		} else {
			ViewUtils.findView(contentHeaderView, R.id.qiri).setBackgroundResource(resIds[1]);
			ViewUtils.findView(contentHeaderView, R.id.wanfen).setBackgroundResource(resIds[0]);
		}

		EarnRateView rateView = ViewUtils.findView(contentHeaderView, R.id.earnRate);

		rateView.setValue(isAnnual ? annualRates : tenKRates);
		rateView.setTitle(isAnnual ? "七日年化收益率(%)" : "万份收益(元)");

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right_link:
			AppUtils.openWebPage(this, "活期收益说明", "http://www.app.example//static/mobile/hqsysm.htm");
			break;
		case R.id.earn_total:
			Intent intent = new Intent(this, AccountDetailActivity.class);
			intent.putExtra("ACCOUNT_TYPE", "currentCharge");
			startActivity(intent);
			break;

		// selectRate redraws at once; the flag makes the next applyData keep this choice.
		case R.id.qiri:
			selectRate(true);
			showAnnualRate = true;
			break;

		case R.id.wanfen:
			selectRate(false);
			showAnnualRate = false;
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		loadYield();
	}

	/**
	 * Starts a new request only when none is running; during a running request the call does
	 * nothing, so repeated pulls do not pile up requests. If the old request says it is not
	 * running but its thread is still alive, it is interrupted before being replaced.
	 */
	private void loadYield() {
		if (dataThread == null || !dataThread.isRunning()) {
			if (dataThread != null && dataThread.isAlive()) {
				dataThread.interrupt();
			}

			dataThread = new YieldRequest(this, dataHandler);
			dataThread.start();
		}
	}

}
