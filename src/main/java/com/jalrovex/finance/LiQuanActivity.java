/*
 * Lists the user's coupons in three swipeable tabs, each backed by a TabState that holds its list,
 * adapter, refresh layout, page data and request thread. initViews builds the tabs before onCreate
 * calls refreshCurrent, which posts an initial load on the visible tab's refresh layout. loadPage
 * then requests page 1 or the next page for whichever tab is current. A receiver for the refresh
 * broadcast is registered in onCreate and unregistered in onDestroy.
 */
package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.adapter.CouponAdapter;
import com.jalrovex.adapter.MsgPagerAdapter;
import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.CouponListRequest;
import com.jalrovex.ui.CaiyiSwitchTitle;
import com.jalrovex.ui.loadMore.AutoLoadMoreLayout;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class LiQuanActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager pager;
    /**
     * One slot per tab; the index matches the pager position, the three tab titles and the three
     * type strings in loadPage.
     */
    TabState[] tabs = new TabState[3];
    AppConfig userInfo;
    SharedPreferences prefs;
    private Handler handler = new LiQuanHandler(this);
    private BroadcastReceiver receiver = new LiQuanReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showGuide reads the guide flag from these preferences.
        prefs = getSharedPreferences("Userinfo", MODE_PRIVATE);
        setContentView(R.layout.activity_li_quan);
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jinding.PROPERTY_REFRESH_BCAST");
        // Paired with the unregister in onDestroy; registration happens before the first load is
        // posted.
        registerReceiver(receiver, filter);
        userInfo = AppConfig.getInstance(this);
        // Needs initViews to have filled tabs first, since it indexes tabs by the pager position.
        refreshCurrent();
    }

    /**
     * When offline it only shows a toast. Otherwise posting InitialLoadRunnable to the refresh
     * layout queues the load on the UI thread instead of running it during onCreate.
     */
    final void refreshCurrent() {
        if (AppUtils.isNetworkConnected(this)) {
            final TabState tab = tabs[pager.getCurrentItem()];
            tab.refreshLayout.post(new InitialLoadRunnable(this, tab));
        } else {
            showToast(getString(R.string.network_not_connected));
        }
    }

    /**
     * Shows the guide until its click clears the "LIQUAN_GUIDE" flag. The stub is gone after its
     * first inflate, so the null check stops a second inflation.
     */
    final void showGuide() {
        if (prefs.getBoolean("LIQUAN_GUIDE", true)) {
            ViewStub guideViewStub = (ViewStub) findViewById(R.id.liquan_guide);
            if (guideViewStub != null) {
                View guide = guideViewStub.inflate();
                guide.setOnClickListener(new GuideClickListener(this, guide));
            }
        }
    }

    private void initViews() {
        TextView titleTv = (TextView) findViewById(R.id.header_title);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.liquan_title));
        titleTv.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.pager);
        CaiyiSwitchTitle switchTitle = (CaiyiSwitchTitle) findViewById(R.id.topswitch);
        TextView backBtn = (TextView) findViewById(R.id.header_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        switchTitle.setParams(pager, Arrays.asList("可用", "待激活", "不可用"), new TabChangeListener(this));
        TextView helpTextView = (TextView) findViewById(R.id.header_right_link);
        helpTextView.setText(getString(R.string.usercenter_help));
        helpTextView.setVisibility(View.VISIBLE);
        helpTextView.setOnClickListener(this);
        initTabs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right_link:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("WEBPAGE_TITLE", "礼券使用规则");
                intent.putExtra("WEBPAGE_URL", "http://www.app.example/static/lirule.html");
                this.startActivity(intent);
                break;
            case R.id.empty_view:
                this.startActivity(new Intent(this, MyInviteActivity.class));
                break;
        }
    }

    /**
     * Works on the tab that is current when called. A request runs only if the tab has none or its
     * last one has stopped; a leftover live thread is interrupted and dropped. Incremental loads
     * ask for the page after the stored one, so current page 2 gives 3. A refresh, or a tab with
     * no pageData yet, asks for page 1.
     */
    void  loadPage(boolean incremental) {
        int curIndex = pager.getCurrentItem();
        final TabState tab = tabs[curIndex];
        if (tab.loadTask == null || !tab.loadTask.isRunning()) {
            if (tab.loadTask != null && tab.loadTask.isAlive()) {
                tab.loadTask.interrupt();
                tab.loadTask = null;
            }
            String url = AppConfig.getMyCouponUrl();
            // Type string chosen by tab index, in the same order as the tab titles.
            String type = new String[] {"normalUse","notActivity","cantUse"}[curIndex];
            int pageIndex;
            if (tab.pageData != null && incremental) {
                pageIndex = tab.pageData.getCurrentPage() + 1;
            } else {
                pageIndex = 1;
            }
            tab.loadTask = new CouponListRequest(this, handler, url, type, String.valueOf(pageIndex), incremental, pager.getCurrentItem());
            tab.loadTask.start();
        }
    }

    /**
     * Inflates one page per tab, with every tab sharing the same refresh and load-more handlers.
     * Each adapter is given its tab index, and each empty view is clickable and handled in
     * onClick.
     */
    private void initTabs() {
        ArrayList<View> pages = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(this);
        LiQuanRefreshHandler refreshHandler = new LiQuanRefreshHandler(this);
        LiQuanLoadMoreHandler loadMoreHandler = new LiQuanLoadMoreHandler(this);
        for (int i = 0; i < tabs.length; ++i) {
            final TabState ui = new TabState();
            tabs[i] = ui;
            View tabPage = inflater.inflate(R.layout.xlist_item, pager, false);
            ui.listView = (ListView)tabPage.findViewById(R.id.list);
            ui.refreshLayout = (AutoLoadMoreLayout) tabPage.findViewById(R.id.refresh_layout);
            ui.adapter = new CouponAdapter(this, i);
            ui.listView.setAdapter(ui.adapter);
            ui.refreshLayout.setPtrHandler(refreshHandler);
            ui.refreshLayout.setLoadMoreHandler(loadMoreHandler);
            ui.refreshLayout.setNoDataDrawable(null);
            View emptyTip = tabPage.findViewById(R.id.empty_view);
            ui.listView.setEmptyView(emptyTip);
            emptyTip.setOnClickListener(this);
            pages.add(tabPage);
        }
        MsgPagerAdapter adapter = new MsgPagerAdapter(pages);
        pager.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unregister is wrapped so a failure is only logged and does not stop the activity
        // from being destroyed.
        try {
            if (receiver != null)
                this.unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e("LiQuanActivity", e.toString());
        }
    }

    /**
     * Per-tab state; keeping loadTask per tab lets each tab run its own request independently of
     * the others.
     */
    final class TabState {
        CouponAdapter adapter;
        private ListView listView;
        PageData pageData;
        boolean loaded;
        AutoLoadMoreLayout refreshLayout;
        private CouponListRequest loadTask;
    }
}
