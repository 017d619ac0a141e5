/*
 * Shows earnings for one product kind, chosen by the PARAM_SHOW_TYPE extra: 2 for the current kind
 * and 1, also the default, for the regular kind. onCreate sets up the views and starts an
 * IncomeDetailRequest thread, whose results reach ShouyiListCallback through the handler.
 * showIncome then fills in the week and month totals and the list of daily earnings. Only kind 2
 * gets a header link to an explanation page.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.adapter.DayEarnAdapter;
import com.jalrovex.data.EarnDetail;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.IncomeDetailRequest;
import com.jalrovex.util.AppUtils;

import java.util.List;

public class ShouyiListActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Holds 2 or 1 as set by the factory methods; the title treats any value other than 2 like 1.
     */
    private int showType;

    private TextView weekView;
    private TextView monthView;
    private DayEarnAdapter adapter;
    private Handler handler = new Handler(new ShouyiListCallback(this));
    private ProgressDialog progressDialog;
    private IncomeDetailRequest loadTask;

    public static Intent createCurrentIntent(Context context) {
        return createIntent(context, 2);
    }

    public static Intent createRegularIntent(Context context) {
        return createIntent(context, 1);
    }

    private static Intent createIntent(Context context, int showType) {
        Intent intent = new Intent(context, ShouyiListActivity.class);
        intent.putExtra("PARAM_SHOW_TYPE", showType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouyi_list);
        showType = getIntent().getIntExtra("PARAM_SHOW_TYPE", 1);
        initViews();
        loadIncome();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(showType == 2 ? "活期收益" : "定期收益");
        title.setVisibility(View.VISIBLE);

        View back = findViewById(R.id.header_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        if (2 == showType) {
            TextView linkView = (TextView) findViewById(R.id.header_right_link);
            linkView.setText("收益说明");
            linkView.setVisibility(TextView.VISIBLE);
            linkView.setOnClickListener(this);
        }

        weekView = (TextView) findViewById(R.id.week);
        monthView = (TextView) findViewById(R.id.month);

        ListView listView = (ListView) findViewById(R.id.list_content);
        adapter = new DayEarnAdapter(getLayoutInflater());
        listView.setAdapter(adapter);
    }

    void showIncome(EarnDetail income) {
        // Each label ends in a newline, so the amount appended after it shows on its own line.
        weekView.setText(buildIncomeText("近一周收益\n", income.getWeekIncome()));
        monthView.setText(buildIncomeText("近一个月收益\n", income.getMonthIncome()));
        List<EarnDetail.DayEarnItem> items = income.getDayEarnList();
        adapter.updateData(items, false);
    }

    /**
     * Styles only the amount. With desc "近一周收益\n" (6 chars) and money "12.34", both spans cover
     * indices 6 to 11. The size is 30 dp because the second argument is true.
     */
    private static CharSequence buildIncomeText(String desc, String money) {
        SpannableString spannableString = new SpannableString(desc + money);
        int orange = 0xFFE42E48;
        spannableString.setSpan(new ForegroundColorSpan(orange), desc.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(30, true), desc.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void loadIncome() {
        // A reload is skipped while a request is running. An alive but not running thread is
        // interrupted before the new request replaces it.
        if (loadTask != null && loadTask.isRunning()) {
            return;
        }

        if (loadTask != null && loadTask.isAlive()) {
            loadTask.interrupt();
        }
        loadTask = new IncomeDetailRequest(this, handler, showType);

        showProgress();
        loadTask.start();
    }

    /**
     * The first call only creates the dialog; later calls show it.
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

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down so that its window is not left
        // attached.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Back is handled before the switch; the link case can only fire when showType is 2, since
        // that is the only case where the link gets a listener.
        if (resId == R.id.header_back) {
            finish();
        }

        switch (v.getId()) {
            case R.id.header_right_link: {
                AppUtils.openWebPage(this, "收益说明", "http://www.wealth-app.example//static/mobile/hqsysm.htm");
                break;
            }
        }
    }
}
