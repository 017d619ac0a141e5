/*
 * Shows today's earnings: a total, a huoqi/dingqi split drawn as a ratio in EarnPercentView, and a
 * pull-to-refresh list under that header. The total arrives as an intent extra. The split either
 * comes from extras or, on the load path, starts at zero while a TodayEarnRequest runs with a
 * Handler whose callback is TodayEarnCallback. showEarnings is the single package-visible method
 * that writes every header value. Tapping either part of the split opens the matching
 * ShouyiListActivity list.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.adapter.EarnListAdapter;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.TodayEarnRequest;
import com.jalrovex.ui.EarnPercentView;
import com.jalrovex.ui.XListView;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TodayEarnActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	XListView listView;
	SharedPreferences prefs;
	SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * Lives in the list header, so it is usable only after initViews has run.
	 */
	private EarnPercentView percentView;
	private TextView huoqiValueView;
	private TextView dingqiValueView;
	
	private TodayEarnRequest todayEarnTask;

	/**
	 * Always asks for a load, so the header first shows a zero split.
	 */
	public static Intent createIntent(Context ctx, String total) {
		Intent i = new Intent(ctx, TodayEarnActivity.class);
		i.putExtra("FLAG_NEED_LOAD_DATA", true);
		i.putExtra("FLAG_TOTAL", total);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_earn);
		// Must be set before initViews, which reads the saved refresh time from it.
		prefs = getPreferences(Context.MODE_PRIVATE);

		initViews();

		Intent intent = getIntent();
		String total = intent.getStringExtra("FLAG_TOTAL");
		// The load flag defaults to true when absent, and an empty total forces a load too. Only
		// an intent with the flag false and a non-empty total uses the FLAG_HUOQI and FLAG_DINGQI
		// extras.
		if (intent.getBooleanExtra("FLAG_NEED_LOAD_DATA", true) || TextUtils.isEmpty(total)) {
			showProgress();
			loadTodayEarn();
			// Draws the header at once with the given total and zero parts; two zeros set the
			// percent view to -1.
			showEarnings(total, "0", "0");
		} else {
			showEarnings(total, intent.getStringExtra("FLAG_HUOQI"),
					intent.getStringExtra("FLAG_DINGQI"));
		}
	}

	/**
	 * Callers must pass numeric strings for the two parts, since updatePercent parses them after
	 * the labels get the 元 suffix.
	 */
	final void showEarnings(String total, String huoqi, String dingqi) {
		huoqiValueView.setText(huoqi + "元");
		dingqiValueView.setText(dingqi + "元");
		showTotalEarn(total);
		updatePercent(huoqi, dingqi);
	}

	private void initViews() {
		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText("今日收益");
		tv.setVisibility(View.VISIBLE);
		View back = findViewById(R.id.header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.list);
		listView.setRefreshTime(prefs.getString("SP_TODAY_EARN_UPDATE", ""));
		// Inflated with the list as parent but not attached, so its layout params suit the list
		// before addHeaderView adds it.
		View header = getLayoutInflater().inflate(R.layout.activity_today_earn_content, listView, false);
		percentView = (EarnPercentView) header.findViewById(R.id.percent_view);
		listView.addHeaderView(header);
		listView.setXListViewListener(this);
		listView.setAdapter(new EarnListAdapter());
		header.findViewById(R.id.huoqi).setOnClickListener(this);
		header.findViewById(R.id.dingqi).setOnClickListener(this);
		huoqiValueView = (TextView) header.findViewById(R.id.huoqi_val);
		dingqiValueView = (TextView) header.findViewById(R.id.dingqi_val);
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}

	private ProgressDialog progressDialog;

	@Override
	public void onRefresh() {
		// Pull-to-refresh reuses the same guarded loader but shows no dialog.
		loadTodayEarn();
	}

	private void showTotalEarn(String total) {
		SpannableString span = new SpannableString("总收益（元）\n"+total);
		// Both spans cover only the number. They start after the 7-character label and newline, so
		// a total of 12.50 gets the range 7 to 12, at 18 density-independent pixels.
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_primary)), "总收益（元）\n".length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(18, true), "总收益（元）\n".length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		percentView.setText(span);
	}
	/**
	 * The first call creates the dialog, which createProgressDialog shows. Later calls show the
	 * existing one.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = AppUtils.createProgressDialog(this);
		} else {
			progressDialog.show();
		}
	}

	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The ratio is the huoqi share of the sum: huoqi 3 and dingqi 1 give 0.75. A null or
	 * unparsable value is logged and leaves the view unchanged.
	 */
	private void updatePercent(String huoqi, String dingqi) {
		try {
			float huoqiVal = Float.valueOf(huoqi);
			float dingqiVal = Float.valueOf(dingqi);
			if (huoqiVal == 0 && dingqiVal == 0) {
				percentView.setVal(-1); // 防止被0除
			} else {
				percentView.setVal(huoqiVal / (huoqiVal + dingqiVal));
			}
		} catch (Exception e) {
			Log.e("TodayEarnActivity", "解析活期与定期收益值错误！");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.huoqi:
			startActivity(ShouyiListActivity.createCurrentIntent(this));
			break;
		case R.id.dingqi:
			startActivity(ShouyiListActivity.createRegularIntent(this));
			break;
		}
	}

	/**
	 * Built during construction, so it uses the looper of the thread that creates the activity;
	 * the callback holds this activity.
	 */
	private Handler handler = new Handler(new TodayEarnCallback(this));

	private void loadTodayEarn() {
		// Nothing starts while a request runs. An old thread is interrupted only if it is still
		// alive, then replaced.
		if (todayEarnTask == null || !todayEarnTask.isRunning()) {
			if (todayEarnTask != null && todayEarnTask.isAlive()) {
				todayEarnTask.interrupt();
			}
			AppConfig.getInstance(this);
			String aUrl = AppConfig.getYesterdayIncomeUrl();
			todayEarnTask = new TodayEarnRequest(this, handler, aUrl);
			todayEarnTask.start();
		}
	}
}
