/*
 * Shows system and personal messages on two swipeable tabs, each a list inside an
 * AutoLoadMoreLayout with pull-to-refresh and load more. Tab index 0 is the system tab and 1 the
 * personal tab, and the same 0/1 value is the type given to the adapters and read by the setters
 * below. requestMessages starts a MsgCenterRequest thread for the visible tab that reports to
 * loadHandler. setPageData, setListData, appendListData and handleLoadResult then update the
 * matching tab's page data, adapter and layout. A new request starts only when no earlier one
 * reports itself running.
 */
package com.jalrovex.finance;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.adapter.MsgCenterAdapter;
import com.jalrovex.adapter.MsgPagerAdapter;
import com.jalrovex.data.MessageData;
import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.MsgCenterRequest;
import com.jalrovex.ui.CaiyiSwitchTitle;
import com.jalrovex.ui.loadMore.AutoLoadMoreLayout;
import com.jalrovex.ui.loadMore.LoadMoreFooter;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {

    MsgCenterAdapter systemMsgAdapter;
    MsgCenterAdapter personalMsgAdapter;
    private MsgCenterRequest loadThread;
    /**
     * Paging state per tab: refresh replaces it with a fresh PageData, setPageData overwrites it,
     * and load more reads its current page.
     */
    private PageData systemPage = new PageData();
    private PageData personalPage = new PageData();
    ViewPager viewPager;
    AutoLoadMoreLayout systemMsgLayout;
    AutoLoadMoreLayout personalMsgLayout;
    private AppConfig accountManager;

    private ListView systemMsgList;
    /**
     * Tab and kind of the running load: a failure that reaches the handler without them (a
     * network error) still ends the right tab's refresh or load more.
     */
    int loadingTab;
    boolean loadingMore;
    private ListView personalMsgList;

    /**
     * A null page, or a type other than 0 or 1, leaves both fields unchanged. Call this before
     * setListData or appendListData, because those hand the stored page to the layout.
     */
    void setPageData(PageData page, int type) {
        Log.v("MsgCenterActivity", "更新页面信息：" + type);
        if (page != null) {
            switch (type) {
                case 0:
                    systemPage = page;
                    break;
                case 1:
                    personalPage = page;
                    break;
            }
        }
    }

    /**
     * Ends the tab's loading state by result code. 0 closes the refresh normally; any other code
     * marks a load-more error with code -1 and no message. An unknown type does nothing.
     */
    void handleLoadResult(int type, int resultCode) {
        Log.v("MsgCenterActivity", "onload :" + type);
        switch (type) {
            case 0:
                if (resultCode == 0) {
                    systemMsgLayout.refreshComplete();
                } else {
                    systemMsgLayout.loadMoreError(-1, null);
                }
                break;
            case 1:
                if (resultCode == 0) {
                    personalMsgLayout.refreshComplete();
                } else {
                    personalMsgLayout.loadMoreError(-1, null);
                }
                break;
        }
    }

    /**
     * Built when the activity object is created, so it exists before onCreate can start a request.
     */
    private Handler loadHandler = new MsgCenterHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgcenter);
        // Views must exist before loadData, which posts onto systemMsgLayout.
        initViews();
        loadData();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.msgcenter_title));
        title.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.pager);
        CaiyiSwitchTitle switchTitle = (CaiyiSwitchTitle) findViewById(R.id.topswitch);
        TextView back = (TextView) findViewById(R.id.header_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        // Titles follow the order of the pages added in initPages, so the first tab shows the
        // system list and the second the personal list.
        switchTitle.setParams(viewPager, Arrays.asList(new String[]{"系统消息", "个人消息"}),
                new MsgCenterPageChangeListener(this));
        initPages();
    }

    private void initPages() {
        ArrayList<View> views = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with the pager as parent but not attached; the pager adapter receives the view
        // through the list instead.
        View systemItem = inflater.inflate(R.layout.xlist_item, viewPager, false);
        systemMsgLayout = ((AutoLoadMoreLayout) systemItem.findViewById(R.id.refresh_layout));
        systemMsgLayout.setPtrHandler(new SystemPtrHandler(this));
        systemMsgLayout.setLoadMoreHandler(new SystemLoadMoreHandler(this));
        // A separate key per tab keeps each tab's last-refresh time apart.
        systemMsgLayout.setLastUpdateTimeKey("PUBLIC_LAST_UPDATE_TIME_KEY");
        systemMsgLayout.setBackgroundColor(getResources().getColor(R.color.def_bg));
        LoadMoreFooter systemFooter = new LoadMoreFooter(this);
        ViewGroup footerContainer = (ViewGroup) systemFooter.findViewById(R.id.load_more_footer);
        footerContainer.setBackgroundColor(getResources().getColor(R.color.def_bg));
        systemMsgLayout.setLoadMoreView(systemFooter, systemFooter);
        systemMsgList = ((ListView) systemItem.findViewById(R.id.list));
        systemMsgList.setDividerHeight(0);
        systemMsgList.setPadding(0, 0, 0, AppUtils.dpToPx(this, 11f));
        // Type 0 matches pager position 0; the personal adapter below uses 1.
        systemMsgAdapter = new MsgCenterAdapter(this, 0);
        systemMsgList.setAdapter(systemMsgAdapter);
        View personalItem = inflater.inflate(R.layout.xlist_item, viewPager, false);
        personalMsgLayout = ((AutoLoadMoreLayout) personalItem.findViewById(R.id.refresh_layout));
        personalMsgLayout.setPtrHandler(new PersonalPtrHandler(this));
        personalMsgLayout.setLoadMoreHandler(new PersonalLoadMoreHandler(this));
        personalMsgLayout.setLastUpdateTimeKey("PERSON_LAST_UPDATE_TIME_KEY");
        personalMsgLayout.setBackgroundColor(getResources().getColor(R.color.def_bg));
        LoadMoreFooter personalFooter = new LoadMoreFooter(this);
        footerContainer = (ViewGroup) personalFooter.findViewById(R.id.load_more_footer);
        footerContainer.setBackgroundColor(getResources().getColor(R.color.def_bg));
        personalMsgLayout.setLoadMoreView(personalFooter, personalFooter);
        personalMsgList = ((ListView) personalItem.findViewById(R.id.list));
        personalMsgList.setDividerHeight(0);
        personalMsgList.setPadding(0, 0, 0, AppUtils.dpToPx(this, 11f));
        personalMsgAdapter = new MsgCenterAdapter(this, 1);
        personalMsgList.setAdapter(personalMsgAdapter);
        // This order sets the pager positions that requestMessages maps to types 0 and 1.
        views.add(systemItem);
        views.add(personalItem);
        MsgPagerAdapter pagerAdapter = new MsgPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
    }

    private void loadData() {
        accountManager = AppConfig.getInstance(this);
        if (AppUtils.isNetworkConnected(this)) {
            // Posted onto the layout's queue, so the first load runs after the views set up here.
            // Without a network only a toast shows and nothing is requested.
            systemMsgLayout.post(new LoadMessagesRunnable(this));
        } else {
            showToast(getString(R.string.network_not_connected));
        }
    }

    void requestMessages(boolean loadMore) {
        // The call is ignored while the previous request reports itself running. A thread that is
        // still alive but not running is interrupted and dropped before a new one starts.
        if (loadThread == null || !loadThread.isRunning()) {
            if (loadThread != null && loadThread.isAlive()) {
                loadThread.interrupt();
                loadThread = null;
            }
            // Refresh asks for page 0 and resets the tab's PageData. Load more asks for the next
            // page, so a current page of 2 gives "3". pushType "0" is the system tab and "1" the
            // personal tab.
            int msgPage = 0;
            String pushType = "0";
            String url = AppConfig.getPushInfoUrl();
            switch (viewPager.getCurrentItem()) {
                case 0:
                    if (loadMore) {
                        msgPage = systemPage.getCurrentPage() + 1;
                    } else {
                        systemPage = new PageData();
                    }
                    pushType = "0";
                    break;
                case 1:
                    if (loadMore) {
                        msgPage = personalPage.getCurrentPage() + 1;
                    } else {
                        personalPage = new PageData();
                    }
                    pushType = "1";
                    break;
            }
            // Recorded before start, so they are already set when the thread reports back.
            loadingTab = viewPager.getCurrentItem();
            loadingMore = loadMore;
            loadThread = new MsgCenterRequest(this, loadHandler, url, pushType, String.valueOf(msgPage), loadMore, viewPager.getCurrentItem());
            loadThread.start();
        }

    }

    /**
     * Replaces the tab's list after a refresh. Null items are ignored and refreshComplete is then
     * not called.
     */
    void setListData(ArrayList<MessageData> items, int type) {
        if (items != null) {
            switch (type) {
                case 0:
                    systemMsgAdapter.setData(items);
                    systemMsgLayout.refreshComplete(systemPage);
                    break;
                case 1:
                    personalMsgAdapter.setData(items);
                    personalMsgLayout.refreshComplete(personalPage);
                    break;
            }
        }
    }

    /**
     * Adds items to the end of the tab's list and closes loading with the stored page. Unlike
     * setListData, it does not check items for null.
     */
    final void appendListData(ArrayList<MessageData> items, int type) {
        switch (type) {
            case 0:
                systemMsgAdapter.addData(items);
                systemMsgLayout.refreshComplete(systemPage);
                break;
            case 1:
                personalMsgAdapter.addData(items);
                personalMsgLayout.refreshComplete(personalPage);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; title clicks match no case.
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }
}
