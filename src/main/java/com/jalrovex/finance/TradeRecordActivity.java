/*
 * Lists investment records page by page in a pull-to-refresh list with a tap-to-load footer. A
 * refresh requests page 1, and a footer tap requests the page after the one held in recordPage.
 * Each RecordRequest is given the handler built from TradeRecordHandler. The last refresh time is
 * read from activity preferences under prefKey.
 */
package com.jalrovex.finance;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.adapter.TradeRecordAdapter;
import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.RecordRequest;
import com.jalrovex.ui.XListView;
import com.jalrovex.ui.XListViewFooter;
import com.jalrovex.util.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TradeRecordActivity extends BaseActivity implements 
View.OnClickListener, XListView.IXListViewListener {
	private TextView titleView;
	XListView listView;
	TradeRecordAdapter adapter;
	PageData recordPage;
	XListViewFooter footer;
	View noDataView;   
	
	SharedPreferences prefs;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	/**
	 * Preference key whose stored string is shown as the list's last refresh time.
	 */
	final String prefKey = "tradrecord_update";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tradrecord);
		titleView = (TextView) findViewById(R.id.header_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("投资记录");
		noDataView = findViewById(R.id.traderecord_nodata);
		findViewById(R.id.header_back).setVisibility(View.VISIBLE);
    	findViewById(R.id.header_back).setOnClickListener(this);
    	listView = (XListView) findViewById(R.id.traderecord_list);
    	footer = new XListViewFooter(this);
    	listView.addFooterView(footer);
    	// The footer starts hidden; only a tap on it requests further pages.
    	footer.hide();
    	footer.setOnClickListener(this);
    	adapter = new TradeRecordAdapter(this);
    	listView.setAdapter(adapter);
    	Log.d("TradeRecordActivity", "handle refresh");
    	prefs = getPreferences(Context.MODE_PRIVATE);
    	listView.setRefreshTime(prefs.getString(prefKey, ""));
    	listView.setXListViewListener(this);
    	// Called last, once the adapter, refresh time and listener are all in place.
    	listView.HandleRefresh();
	}
	
	@Override
	public void onClick(View v) { 
		// The footer is matched by reference, since it is built in code rather than found by ID.
		if(v==footer){
			footer.loading();
			loadRecords(true);
		}else{
			switch (v.getId()) {
			case R.id.header_back:
				finish();
				break;
			}
		}
	}
	
	private RecordRequest recordTask;

	private void loadRecords(boolean isLoadMore){
		Log.d("TradeRecordActivity", "getRecordList");
		// While a request runs, further calls are dropped, so a footer tap during a refresh loads
		// nothing.
		if (recordTask == null || !recordTask.isRunning()) {
			AppConfig.getInstance(this);
			String aUrl = AppConfig.getProductQueryUrl();
			String pageIndex = "1";
			if(isLoadMore)
				pageIndex = ""+(recordPage.getCurrentPage()+1);
			Log.d("TradeRecordActivity", "url="+aUrl);
			recordTask = new RecordRequest(this,handler, aUrl, "15", pageIndex);
			recordTask.start();
		}
	}
	
	@Override
	public void onRefresh() {
		Log.d("TradeRecordActivity", "onRefresh");
		loadRecords(false);
	}
	
	/**
	 * Initialized at construction, before onCreate, so it exists when the first request is made.
	 */
	private Handler handler = new TradeRecordHandler(this);
}
