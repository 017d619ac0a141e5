/*
 * Shows the user's invite code, the reward it earns and a paged list of invite records, with
 * pull-to-refresh and a tap-to-load-more footer. The list gets four header views and a footer, and
 * then an adapter over inviteList. onRefresh and footer taps both go through requestInvites, which
 * starts an InviteListRequest thread that reports to loadHandler. setInviteCode parses the code
 * string, draws one boxed character per code letter and fills the reward row. The share button
 * passes the code and user name to AppUtils.shareInviteCode.
 */
package com.jalrovex.finance;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovex.adapter.InviteRecordAdapter;
import com.jalrovex.data.InviteItem;
import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.InviteListRequest;
import com.jalrovex.ui.XListView;
import com.jalrovex.ui.XListViewFooter;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyInviteActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    InviteRecordAdapter mAdapter;
    XListViewFooter footer;
    XListView listView;
    private LinearLayout inviteCodeContainer;
    private TextView rewardView;
    private String inviteCode;
    private InviteListRequest loadThread;
    /**
     * Backing list handed to the adapter in loadData.
     */
    private ArrayList<InviteItem> inviteList = new ArrayList<InviteItem>();
    /**
     * Created only by a refresh, and load more reads its current page, so a refresh must have run
     * first.
     */
    PageData invitePage;
    SharedPreferences prefs;
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private Handler loadHandler = new MyInviteHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intite);
        initViews();
        loadData();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.share_my));
        title.setOnClickListener(this);
        TextView headerBack = (TextView) findViewById(R.id.header_back);
        headerBack.setVisibility(View.VISIBLE);
        headerBack.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.list);
        footer = new XListViewFooter(this);
        footer.setOnClickListener(this);
        listView.addFooterView(footer);
        // Added once and hidden at start. onClick handles a tap on it by reference, not by id.
        footer.hide();
        addListHeaders();
    }

    /**
     * Expects "code,reward": "AB12,20" draws A, B, 1 and 2 in boxes and shows "20元". Input that
     * does not split into exactly two parts is ignored. "AB12," gives one part because
     * String.split drops trailing empties, while ",20" keeps an empty code and shows the binding
     * hint.
     */
    final void setInviteCode(String yaoqingma) {
        if (!TextUtils.isEmpty(yaoqingma)) {
            String[] codeInfo = yaoqingma.split(",");
            if (codeInfo != null && codeInfo.length == 2) {
                inviteCode = codeInfo[0];
                renderInviteCode(inviteCode);
                rewardView.setText(codeInfo[1] + "元");
            }
        }
    }

    /**
     * Header order is fixed: code and share button, then the reward row, then a divider line, then
     * the column titles.
     */
    private void addListHeaders() {
        View headView = LayoutInflater.from(this).inflate(R.layout.share_header, null);
        inviteCodeContainer = ((LinearLayout) headView.findViewById(R.id.yaoqingma));
        headView.findViewById(R.id.share).setOnClickListener(this);

        listView.addHeaderView(headView);
        headView = LayoutInflater.from(this).inflate(R.layout.invite_item_header, null);
        // The reward text goes into this row's invite_time view, which setInviteCode fills.
        rewardView = ((TextView) headView.findViewById(R.id.invite_time));
        listView.addHeaderView(headView);

        View lineView = new View(this);
        lineView.setBackgroundResource(R.color.divider_color);
        listView.addHeaderView(lineView);

        headView = LayoutInflater.from(this).inflate(R.layout.inviteheader_item, null);
        TextView timeColumn = (TextView) headView.findViewById(R.id.invite_time);
        TextView nameColumn = (TextView) headView.findViewById(R.id.invite_mobile);
        TextView stateColumn = (TextView) headView.findViewById(R.id.invite_result);
        nameColumn.setText("邀请人姓名");
        timeColumn.setText("礼券金额|获得时间");
        stateColumn.setText("礼券状态");
        listView.addHeaderView(headView);
    }

    private void loadData() {
        mAdapter = new InviteRecordAdapter(this, inviteList);
        listView.setAdapter(mAdapter);
        // Activity-private preferences; when no refresh time was saved, an empty string is shown.
        prefs = this.getPreferences(MODE_PRIVATE);
        listView.setRefreshTime(prefs.getString("INVITE_LAST_UPDTATE_TIME", ""));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color)));
        listView.setDividerHeight(1);
        listView.setXListViewListener(this);
        if (!AppUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.network_not_connected));
        } else {
            // The list starts its refresh only when a network is present; otherwise a toast shows
            // and nothing is requested.
            listView.HandleRefresh();
        }
    }

    private void renderInviteCode(String inviteCode) {
        int margin_10 = AppUtils.dpToPx(this, 10f);
        // Cleared first so that repeated calls replace the boxes rather than stack them.
        inviteCodeContainer.removeAllViewsInLayout();
        if (TextUtils.isEmpty(inviteCode)) {
            TextView tv = new TextView(this);
            tv.setPadding(margin_10, margin_10, margin_10, margin_10);
            tv.setTextColor(getResources().getColor(R.color.usercenter_name_color));
            tv.setText("绑定身份证和银行卡后才能获得邀请码哦~");
            inviteCodeContainer.addView(tv);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Half of 10 dp on each side puts 10 dp between neighbouring boxes.
            params.setMargins(margin_10 / 2, 0, margin_10 / 2, 0);
            if (!TextUtils.isEmpty(inviteCode)) {
                for (int i = 0; i < inviteCode.length(); i++) {
                    TextView tv = new TextView(this);
                    tv.setTextColor(getResources().getColor(R.color.black));
                    tv.setBackgroundResource(R.drawable.share_item_border);
                    tv.setLayoutParams(params);
                    tv.setPadding(margin_10, margin_10, margin_10, margin_10);
                    tv.setText("" + inviteCode.charAt(i));
                    inviteCodeContainer.addView(tv);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The footer is matched by reference before the id switch. A tap shows its loading state
        // and asks for the next page.
        if (v == footer) {
            footer.loading();
            requestInvites(true);
        } else {
            switch (v.getId()) {
                case R.id.header_back:
                    finish();
                    break;
                case R.id.share:
                    if (TextUtils.isEmpty(inviteCode)) {
                        showToast("未获取到您的邀请码，请稍后重试!");
                    } else {
                        AppConfig.getInstance(this);
                        String username = AppConfig.getUserName();
                        // This placeholder name is replaced by an empty string before sharing.
                        if ("未实名".equals(username)) {
                            username = "";
                        }
                        AppUtils.shareInviteCode(this, inviteCode, username);
                    }
                    break;
            }
        }
    }

    private void requestInvites(boolean loadMore) {
        // The call is ignored while a request reports itself running. A thread that is alive but
        // not running is interrupted and dropped first.
        if (loadThread == null || !loadThread.isRunning()) {
            if (loadThread != null && loadThread.isAlive()) {
                loadThread.interrupt();
                loadThread = null;
            }
            String page;
            // Refresh starts at page 1 with new PageData. Load more asks for the current page + 1,
            // so page 3 gives "4".
            if (!loadMore) {
                invitePage = new PageData();
                page = "1";
            } else {
                page = "" + (invitePage.getCurrentPage() + 1);
            }
            AppConfig.getInstance(this);
            String url = AppConfig.getMyInviteCouponUrl();
            loadThread = new InviteListRequest(this, loadHandler, url, page);
            loadThread.start();
        }
    }

    @Override
    public void onRefresh() {
        requestInvites(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
