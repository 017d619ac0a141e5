/*
 * Shows a refreshable, paged product list for the coupon whose id and name arrive in the launching
 * intent. Pull-to-refresh and footer taps both go through loadProducts, which starts a
 * CouponProductRequest thread whose results come back through a Handler wrapping
 * LiquanProductMessageCallback. listData and productLoader are the state shared between these
 * calls. A broadcast receiver registered in onCreate is unregistered in onDestroy.
 */
package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.adapter.ProductAdapter;
import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.CouponProductRequest;
import com.jalrovex.ui.XListView;
import com.jalrovex.ui.XListViewFooter;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LiquanProductActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	XListViewFooter footer;
	XListView listView;
	/**
	 * A full refresh replaces this with a fresh PageData, and its current page sets the start
	 * index that the next load-more request asks for.
	 */
	PageData listData = new PageData();
	ProductAdapter productAdapter;

	SharedPreferences prefs;

	SimpleDateFormat dateFormat;
	private CouponProductRequest productLoader;

	/**
	 * Key in this activity's private preferences that holds the last-refresh text; initViews reads
	 * it into the list header.
	 */
	private final String refreshTimeKey = "FragmentProducts_update";

    private String couponId, couponName;

	/**
	 * Intent extras are read before the layout is built because initViews hands couponName
	 * and couponId to the adapter.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
		setContentView(R.layout.activity_liquanproduct);
		initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jinding.PROPERTY_REFRESH_BCAST");
        registerReceiver(updateReceiver, filter);
	}

    /**
     * The two extras are removed once read, so the intent no longer carries them; with a null
     * intent both fields stay null.
     */
    private void handleIntent(Intent intent){
        if (intent != null){
            couponId = intent.getStringExtra("Constants.MSG_PARAM_ONE");
            couponName = intent.getStringExtra("Constants.MSG_TYPE");
            intent.removeExtra("Constants.MSG_PARAM_ONE");
            intent.removeExtra("Constants.MSG_TYPE");
        }
    }

	private void initViews() {
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setVisibility(View.VISIBLE);
		headerTitle.setText("\u793c\u5238\u53ef\u7528\u4ea7\u54c1\u5217\u8868");
		
		TextView headerBack = (TextView) findViewById(R.id.header_back);
		headerBack.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(this);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());

		listView = (XListView) findViewById(R.id.list);
		listView.setXListViewListener(this);
		footer = new XListViewFooter(this);
		listView.addFooterView(footer);

		listView.setNoDataImg(R.drawable.emptydata);

		// The footer starts hidden, and a tap on it is routed through onClick to a load-more
		// request.
		footer.hide();
		footer.setOnClickListener(this);
		productAdapter = new ProductAdapter(LayoutInflater.from(this));
		listView.setAdapter(productAdapter);
        productAdapter.setKeyword(couponName);
        productAdapter.setCategory(couponId);

		prefs = getPreferences(MODE_PRIVATE);
		String updateTime = prefs.getString(refreshTimeKey, "");
		listView.setRefreshTime(updateTime);

		// The list refresh is started only when a network connection is reported; offline, the
		// list stays as built.
		if (AppUtils.isNetworkConnected(this))
			listView.HandleRefresh();
	}

	@Override
	public void onRefresh() {
		loadProducts(false);
	}

	@Override
	public void onClick(View v) {
		if (v == footer) {
			footer.loading();
			loadProducts(true);
		} else {
			switch (v.getId()) {
			case R.id.header_back:
                finish();
				break;
			}
		}
	}

	/**
	 * While a request is still running the call does nothing, so repeated pulls or footer taps
	 * don't stack threads; a thread that is alive but no longer running is interrupted and dropped
	 * before a new one is made.
	 */
	private void loadProducts(boolean loadMore) {
		if (productLoader != null && productLoader.isRunning())
			return;
		if (productLoader != null && productLoader.isAlive()) {
			productLoader.interrupt();
			productLoader = null;
		}
		// A refresh discards the pages gathered so far, so the request starts from 0.
		if (!loadMore)
			listData = new PageData();
		// AppConfig.getInstance is called with this activity before the static URL getter is read.
		AppConfig.getInstance(LiquanProductActivity.this);
			String url = AppConfig.getCouponProductUrl();
		// For example, if getCurrentPage() returns 2, a footer tap requests start 3, while a
		// refresh always requests start 0.
		int start = (loadMore) ? listData.getCurrentPage() + 1 : 0;
		Log.d("LiquanProductActivity", "url=" + url);
		productLoader = new CouponProductRequest(this, handler, url, couponId, start);
		productLoader.start();
	}

	/**
	 * This field is initialised during construction on the main thread, so the handler uses that
	 * thread's looper and request results are delivered on the UI thread.
	 */
	private Handler handler = new Handler(new LiquanProductMessageCallback(this));

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and logged and destroy still completes.
        try {
            if (updateReceiver != null){
                unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            Log.e("LiquanProductActivity" , e.toString());
        }
	}

    /**
     * Created with the instance, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver updateReceiver = new LiquanProductRefreshReceiver(this);

}
