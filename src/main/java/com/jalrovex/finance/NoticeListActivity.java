/*
 * Shows a paged list of notices in an AutoLoadMoreLayout with pull-to-refresh and load more.
 * initViews wires the handlers and, when a network is present, posts the first load.
 * requestNotices starts a NoticeListRequest thread that reports to loadHandler. setNotices or
 * appendNotices then fill the adapter and close the layout's loading state using noticePage.
 */
package com.jalrovex.finance;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.adapter.NoticeAdapter;
import com.jalrovex.data.NoticeData;
import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.NoticeListRequest;
import com.jalrovex.ui.loadMore.AutoLoadMoreLayout;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.util.ArrayList;

public class NoticeListActivity extends BaseActivity implements View.OnClickListener {

    private NoticeAdapter noticeAdapter;
    PageData noticePage;
    AutoLoadMoreLayout noticeLayout;
    private AppConfig accountManager;
    private NoticeListRequest loadThread;

    private Handler loadHandler = new NoticeListHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        initViews();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.noticelist_title));
        title.setOnClickListener(this);
        TextView headerBack = (TextView) findViewById(R.id.header_back);
        headerBack.setVisibility(View.VISIBLE);
        headerBack.setOnClickListener(this);
        noticeLayout = (AutoLoadMoreLayout) findViewById(R.id.refresh_layout);
        noticeLayout.setPtrHandler(new NoticeRefreshHandler(this));
        noticeLayout.setLoadMoreHandler(new NoticeLoadMoreHandler(this));
        // The class name keys this list's saved refresh time.
        noticeLayout.setLastUpdateTimeKey(getClass().getName());
        ListView listView = (ListView) findViewById(R.id.list);
        noticeAdapter = new NoticeAdapter(this);
        listView.setAdapter(noticeAdapter);
        if (AppUtils.isNetworkConnected(this)) {
            noticeLayout.post(new LoadNoticesRunnable(this));
        } else {
            showToast(getString(R.string.network_not_connected));
        }
        accountManager = AppConfig.getInstance(this);
    }

    void requestNotices(boolean loadMore) {
        // The call is ignored while a request reports itself running. A thread that is alive but
        // not running is interrupted and dropped first.
        if (loadThread == null || !loadThread.isRunning()) {
            if (loadThread != null && loadThread.isAlive()) {
                loadThread.interrupt();
                loadThread = null;
            }
            // Load more needs existing page data: with noticePage at page 2 it asks for "3". With
            // noticePage null it turns into a refresh of page 1. A refresh does not reset
            // noticePage here.
            int msgPage = 1;
            String url = AppConfig.getNoticeUrl();
            if (loadMore & noticePage != null) {
                msgPage = noticePage.getCurrentPage() + 1;
            } else {
                loadMore = false;
            }
            loadThread = new NoticeListRequest(this, loadHandler, url, String.valueOf(msgPage), loadMore);
            loadThread.start();
        }
    }

    /**
     * Ends a refresh by replacing the list; noticePage is passed as stored at call time.
     */
    void setNotices(ArrayList<NoticeData> items) {
        noticeAdapter.setData(items);
        noticeLayout.refreshComplete(noticePage);
    }

    /**
     * Ends a load more by appending; noticePage is passed as stored at call time.
     */
    final void appendNotices(ArrayList<NoticeData> items) {
        noticeAdapter.addData(items);
        noticeLayout.loadMoreFinish(noticePage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }
}
