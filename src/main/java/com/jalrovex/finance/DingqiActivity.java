/*
 * Shows the user's fixed-term products in one ListView with two tabs, holding and settled, each
 * kept in its own PageState with an adapter, paging info, load flags and a request thread.
 * Pull-to-refresh, load-more and DingqiHandler reach the activity through the static bridges.
 * loadData starts a DingqiRequest for page 1 or the next page, and applyEarnData puts the reply
 * into the header earnings pager and the matching tab's adapter. Switching tabs swaps the adapter,
 * restores the scroll position, and auto-refreshes a tab the first time it is shown.
 */
package com.jalrovex.finance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.adapter.DingqiAdapter;
import com.jalrovex.adapter.EarnTextPagerAdapter;
import com.jalrovex.adapter.ViewUtils;
import com.jalrovex.data.IncomeSummary;
import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.DingqiRequest;
import com.jalrovex.ui.CaiyiSwitchTitle;
import com.jalrovex.ui.loadMore.AutoLoadMoreLayout;
import com.jalrovex.util.AppUtils;

import java.util.Arrays;
import java.util.List;

public class DingqiActivity extends BaseActivity implements View.OnClickListener, CaiyiSwitchTitle.OnClickCallback {

    CaiyiSwitchTitle switchTitle;
    AutoLoadMoreLayout refreshLayout;

    private ListView listView;
    // 两个页面的相关信息
    PageState holdingState = new PageState(), settledState = new PageState();

    View headerView;
    private View buyButton;

    private EarnTextPagerAdapter earnPagerAdapter;

    final class PageState {
        DingqiAdapter adapter;
        PageData pageInfo;
        boolean refreshing = false;
        boolean loadingMore = false;
        boolean loaded = false;
        DingqiRequest loadTask;

        /**
         * Marks a load as finished. Setting loaded stops onTitleClick from auto-refreshing and
         * lets the buy button appear when the list is empty.
         */
        final void reset() {
            refreshing = false;
            loadingMore = false;
            loaded = true;
        }
    }

    private Handler refreshHandler = new DingqiHandler(this);

    // 供消息处理类调用
    static void deliverEarnData(DingqiActivity activity, IncomeSummary summary, boolean isHolding) {
        activity.applyEarnData(summary, isHolding);
    }

    static void requestData(DingqiActivity activity, boolean isHolding, boolean loadMore) {
        activity.loadData(isHolding, loadMore);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar colour can only be set from Lollipop on, so older devices keep the
            // default.
            getWindow().setStatusBarColor(0xFF4651C2);
        }
        setContentView(R.layout.activity_dingqi);
        initViews();
        // Posting defers InitLayoutRunnable until after onCreate returns and the layout is
        // attached.
        refreshLayout.post(new InitLayoutRunnable(this));
    }

    private void initViews() {
        findViewById(R.id.header).setBackgroundResource(R.drawable.bg_header);
        View backView = findViewById(R.id.header_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        TextView tv = (TextView) this.findViewById(R.id.header_title);
        tv.setVisibility(View.VISIBLE);
        tv.setText("定期");
        
        tv = (TextView) this.findViewById(R.id.header_right_link);
        tv.setVisibility(View.VISIBLE);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_question, 0);
        tv.setOnClickListener(this);

        // 列表及头部布局
        listView = (ListView) findViewById(R.id.list_content);
        // Inflating with the list as parent but without attaching gives the header ListView layout
        // params before addHeaderView.
        headerView = getLayoutInflater().inflate(R.layout.today_earn_header, listView,
                false);
        ViewUtils.findView(headerView, R.id.earn_desc);
        ViewPager viewPager = ViewUtils.findView(headerView, R.id.viewpager);

        earnPagerAdapter = new EarnTextPagerAdapter(getLayoutInflater(), true);
        // The placeholders "--" remain until a summary with data arrives.
        earnPagerAdapter.setTexts(new String[] {"--", "--"});
       
        viewPager.setAdapter(earnPagerAdapter);
        viewPager.setOnPageChangeListener(new EarnPageChangeListener(this));
        headerView.findViewById(R.id.earn_total).setOnClickListener(this);
        ViewUtils.findView(headerView, R.id.total_money);

        switchTitle = (CaiyiSwitchTitle) getLayoutInflater().inflate(
                R.layout.view_dingqi_switch, listView, false);
        // Tab index 0 is holding and 1 is settled; onTitleClick maps pageId the same way.
        String[] titles = new String[] {"持有中","已结算"};
        switchTitle.setParams(Arrays.asList(titles), this);
        holdingState.adapter = new DingqiAdapter(getLayoutInflater(), true);
        settledState.adapter = new DingqiAdapter(getLayoutInflater(), false);

        // Headers are added before setAdapter, as older ListView versions require; the holding tab
        // is shown first.
        listView.addHeaderView(headerView);
        listView.addHeaderView(switchTitle);
        listView.setAdapter(holdingState.adapter);

        refreshLayout = (AutoLoadMoreLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setNoDataDrawable(null);
        refreshLayout.setPtrHandler(new DingqiPtrHandler(this));
        refreshLayout.setLoadMoreHandler(new DingqiLoadMoreHandler(this));

        buyButton = findViewById(R.id.buyProduct);
        buyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_back:
            this.finish();
            break;
        case R.id.header_right_link:
            AppUtils.openWebPage(this, "常见问题", "http://www.finance-app.example/static/mobile/cjwt.html");
            break;
        case R.id.earn_total:
            Intent intent = new Intent(this, AccountDetailActivity.class);
            // The detail screen is opened with account type "fixedCharge".
            intent.putExtra("ACCOUNT_TYPE", "fixedCharge");
            this.startActivity(intent);
            break;
        case R.id.buyProduct:
            Intent intentMain = new Intent(this, MainActivity.class);
            // Opens the main screen on fragment id 1 and closes this one.
            intentMain.putExtra("FLAG_FRAGMENT_ID", 1);
            startActivity(intentMain);
            this.finish();
            break;
            default:
                break;
        }

    }

    /** 刷新收益数据 */
    void applyEarnData(IncomeSummary summary, boolean isHolding) {
        // A null summary is ignored. The header texts change only when hasSummary() is true, with
        // the yesterday income first and the total income second in the pager.
        if (summary != null) {
            if (summary.hasSummary()) {
                String[] texts = new String[] {summary.getYesterdayFixedIncome(), summary.getTotalFixedIncome()};
                earnPagerAdapter.setTexts(texts);
                
                TextView totalText=ViewUtils.findView(headerView, R.id.total_money);
                totalText.setText(AppUtils.formatAmount(summary.getTotalMoney(), 0));
            }
            List<IncomeSummary.DingqiItem> items = summary.getDingqiItems();
            PageData pageInfo = summary.getPageData();
            PageState pageState = isHolding ? holdingState : settledState;
            // Paging info is stored even when the item list is null, so a later load-more uses it.
            pageState.pageInfo = pageInfo;
            if (items != null) {
                // 页码大于1时才显示加载更多
                boolean hasLoadMore = pageInfo != null && pageInfo.getCurrentPage() > 1;

                pageState.adapter.updateData(items, hasLoadMore);
                this.updateBuyButtonVisibility(pageState);
            }
        }
    }

    // 切换显示当前页面
    @SuppressLint("NewApi")
    @Override
    public void onTitleClick(int pageId) {
        PageState pageState = pageId == 0 ? holdingState : settledState;
        // The first visible row and its pixel offset are captured before the adapter swap resets
        // the scroll.
        int selectIndex = listView.getFirstVisiblePosition();
        int top = listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0;
        listView.setAdapter(pageState.adapter);

        PageState nowPageState = switchTitle.getNowPageId() == 0 ?
                holdingState : settledState;
        // A tab that has never finished loading is auto-refreshed; a loaded one gets its load-more
        // state back and its scroll position restored.
        if (!pageState.loaded) {
            refreshLayout.setRecordCount(null);
            refreshLayout.autoRefresh();
        } else {
            refreshLayout.setLoadMoreState(1, nowPageState.pageInfo);
            try {
                listView.setSelectionFromTop(selectIndex, top);
            } catch (Exception e) {
                // setSelectionFromTop 不可用时退回 setSelection
                listView.setSelection(selectIndex);
            }
        }

        this.updateBuyButtonVisibility(pageState);
    }

    // 更新显示立刻购买按钮
    private void updateBuyButtonVisibility(PageState pageState) {
        // Example: a loaded tab with zero rows shows the buy button, while a tab still loading or
        // with any rows hides it.
        int vis = (!pageState.loaded || pageState.adapter.getCount() > 0) ? View.GONE
                : View.VISIBLE;
        buyButton.setVisibility(vis);
    }

    /**
     * 
     * @param isHolding
     *            是否加载持有中的数据
     * @param loadMore
     *            是否加载更多
     */
    private void loadData(boolean isHolding, boolean loadMore) {
        PageState pageState = isHolding ? holdingState : settledState;
        // At most one request per tab runs at a time; a call made while one is running does
        // nothing.
        if ((pageState.loadTask == null) || !pageState.loadTask.isRunning()) {
            if ((pageState.loadTask != null) && pageState.loadTask.isAlive()) {
                pageState.loadTask.interrupt();
            }
            // 刷新时清空分页信息
            if (loadMore == false) {
                // A refresh drops the paging info first, so it never reads the old page number.
                pageState.pageInfo = null;
            }
            if (loadMore) {
                pageState.loadingMore = true;
            } else {
                pageState.refreshing = true;
            }

            // Example: load-more with current page 3 requests page 4; a refresh always requests
            // page 1.
            int page = loadMore ? pageState.pageInfo.getCurrentPage() + 1 : 1;
            pageState.loadTask = new DingqiRequest(this, refreshHandler, isHolding, page);
            pageState.loadTask.start();
        }
    }

}
