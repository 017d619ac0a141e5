/*
 * Shows one investment's details: a product summary at the top and, once loaded, a vertical
 * timeline of progress nodes. The screen opens with a ProductInfo extra, and onCreate binds that
 * partial data right away. It also starts an InvestDetailRequest thread whose messages reach the
 * handler; showDetail then rebinds the full product and builds the timeline. The investDetail
 * field stays null until showDetail runs, so taps on the product name and earnings do nothing
 * before then. Labels, rates and earnings text are chosen from ProductInfo string flags:
 * hasObtain, incomeStatus, investType and subsidy.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovex.adapter.DingqiAdapter;
import com.jalrovex.data.InvestDetail;
import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.InvestDetailRequest;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;
import com.jalrovex.adapter.ViewUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class InvestDetailActivity extends BaseActivity implements View.OnClickListener {

    public static Intent createIntent(Context context, ProductInfo productInfo) {
        Intent intent = new Intent(context, InvestDetailActivity.class);
        intent.putExtra("FLAG_PRODUCT_DATA", productInfo);
        return intent;
    }
    /**
     * Builds a ProductInfo holding only the id, so fields passed through emptyToDash show "--" on
     * the first bind until a full ProductInfo is bound.
     */
    public static Intent createIntent(Context context, String id) {
        ProductInfo productInfo = new ProductInfo();
        productInfo.setProductId(id);
        return createIntent(context, productInfo);
    }

    private String productId;
    /**
     * Request thread that loadDetail checks so a second load is not started while one is still
     * running.
     */
    private InvestDetailRequest productTask;
    ProgressDialog progressDialog;
    private DecimalFormat moneyFormat = new DecimalFormat("0.00");

    private InvestDetail investDetail;
    /**
     * Sends messages from the request thread to InvestDetailMessageCallback, which is given this
     * activity.
     */
    private Handler handler = new Handler(new InvestDetailMessageCallback(this));
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invest_dtail);
        // Must run before bindProduct and showStates, which look up their views under rootView.
        initViews();
        ProductInfo productInfo = (ProductInfo) getIntent().getSerializableExtra("FLAG_PRODUCT_DATA");
        if (productInfo != null) {
            this.productId = productInfo.getProductId();
        }
        // The request starts before the partial bind; a null productInfo leaves the request
        // without an id and makes bindProduct do nothing.
        loadDetail();
        bindProduct(productInfo);
    }

    private void initViews() {
        rootView = findViewById(R.id.rootView);
        TextView titleTv = (TextView) findViewById(R.id.header_title);
        titleTv.setText("投资详情");
        titleTv.setVisibility(View.VISIBLE);
        View backButton = findViewById(R.id.header_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        ((TextView)ViewUtils.findView(rootView, R.id.name)).setOnClickListener(this);
        findViewById(R.id.earn_container).setOnClickListener(this);
    }

    private static String emptyToDash(String s) {
        return TextUtils.isEmpty(s) ? "--" : s;
    }

    /**
     * Takes the loaded detail; a missing ProductInfo shows a toast and keeps the earlier partial
     * binding and the null investDetail, so the name and earnings taps stay inactive.
     */
    void showDetail(InvestDetail investDetail) {
        ProductInfo productInfo = investDetail.getProductInfo();
        if (productInfo == null) {
            showToast("空数据");
            return;
        }
        this.investDetail = investDetail;
        bindProduct(productInfo);
        showStates(investDetail.getProgressNodes(), productInfo.getProgressIndex());
    }

    /**
     * Adds one inflated row per node under the states container, and hides the container when the
     * list is null or empty. progressIndex must be 1 to size, or the container is hidden with a
     * toast. Rows before progressIndex get both connector lines in the active colour. The row at
     * progressIndex gets an active upper line, an inactive lower line and a grey circle, and later
     * rows are fully inactive. With four nodes and progressIndex 2, rows 0 and 1 are active, row 2
     * is half active and row 3 is inactive; with progressIndex 4 every row is active.
     */
    private void showStates(List<InvestDetail.ProgressNode> nodes, int progressIndex) {
        LinearLayout containerView = ViewUtils.findView(rootView, R.id.states);
        if (nodes == null || nodes.size() == 0) {
            containerView.setVisibility(View.GONE);
        } else {
            containerView.setVisibility(View.VISIBLE);
            int size = nodes.size();
            if (size == 0 || progressIndex <= 0 || progressIndex > size) {
                containerView.setVisibility(View.GONE);
                showToast("进度值错误");
                return;
            }
            int activeColor = getResources().getColor(R.color.text_yellow);
            int inactiveColor = getResources().getColor(R.color.jindu_disable);
            int nameCircleFillColor = getResources().getColor(R.color.text_grey);
            LayoutInflater inflater = getLayoutInflater();
            for (int i = 0; i < size; ++i) {
                InvestDetail.ProgressNode node = nodes.get(i);
                View item = inflater.inflate(R.layout.invest_state_item, containerView, false);
                View line1 = item.findViewById(R.id.line1);
                View line2 =  item.findViewById(R.id.line2);
                TextView nameTv = (TextView) item.findViewById(R.id.name);
                TextView dateTv = (TextView) item.findViewById(R.id.date);
                TextView descTv = (TextView) item.findViewById(R.id.desc);
                // The first row has nothing above it, so both connector lines are hidden whatever
                // colour is set below.
                if (i == 0) {
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                } else {
                    line1.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
                }
                if (i < progressIndex) {
                    line1.setBackgroundColor(activeColor);
                    line2.setBackgroundColor(activeColor);
                } else if (i == progressIndex) {
                    line1.setBackgroundColor(activeColor);
                    line2.setBackgroundColor(inactiveColor);
                    nameTv.setBackgroundResource(R.drawable.invest_circle_grey);
                    nameTv.setTextColor(nameCircleFillColor);
                } else {
                    line1.setBackgroundColor(inactiveColor);
                    line2.setBackgroundColor(inactiveColor);
                    nameTv.setBackgroundResource(R.drawable.invest_circle_grey);
                    nameTv.setTextColor(nameCircleFillColor);
                }
                nameTv.setText(node.getTitle());
                String desc = getStateDesc(node);
                String date = formatDate(node.getDate());
                // With no description, the date moves into the desc view and dateTv is hidden; if
                // the date is empty too, both views are hidden. Otherwise the date and description
                // fill their own views, and an empty date hides only dateTv.
                if (TextUtils.isEmpty(desc)) {
                    dateTv.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(date)) {
                        descTv.setVisibility(View.GONE);
                    } else {
                        descTv.setText(date);
                    }
                } else {
                    if (TextUtils.isEmpty(date)) {
                        dateTv.setVisibility(View.GONE);
                    } else {
                        dateTv.setText(date);
                    }
                    descTv.setText(desc);
                }
                containerView.addView(item);
            }
        }
    }

    /**
     * Prefers the node's own description. Otherwise it maps the four known titles to fixed
     * explanatory text and returns null for any other title, which the caller treats as no
     * description.
     */
    private static String getStateDesc(InvestDetail.ProgressNode node) {
        String desc = null;
        if (!TextUtils.isEmpty(node.getDesc())) {
            desc = node.getDesc();
        } else {
            String title = node.getTitle();
            if ("起息".equals(title)) {
                desc = "计息开始第一天";
            } else if ("到期".equals(title)) {
                desc = "计息日结束";
            } else if ("结算".equals(title)) {
                desc = "到期后1-2个工作日资产方结算";
            } else if ("到账".equals(title)) {
                desc = "本金及收益自动转入活期";
            }
        }
        return desc;
    }

    /**
     * Cuts a full timestamp down to minutes with an unpadded hour, so a time part of 09:05:30
     * becomes 9:05. Empty input returns null so the caller hides the view.
     */
    private static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        } else {
            SimpleDateFormat sdfRead = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            SimpleDateFormat sdfShow = new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.CHINA);
            try {
                return sdfShow.format(sdfRead.parse(date));
            } catch (Exception ignored) {
                // unparsable dates are shown as received
                return date;
            }
        }
    }

    /**
     * Fills the summary block. It is called with the intent data and again from showDetail, so
     * each view it touches is set again on every pass. A null productInfo leaves the views
     * untouched.
     */
    private void bindProduct(ProductInfo productInfo) {
        if (productInfo != null) {
            TextView name = ViewUtils.findView(rootView, R.id.name);
            TextView earnDescTv = ViewUtils.findView(rootView, R.id.earn_desc);
            TextView earningsTv = ViewUtils.findView(rootView, R.id.earn);
            TextView benjinDescTv = ViewUtils.findView(rootView, R.id.benjin_desc);
            TextView benjinTv = ViewUtils.findView(rootView, R.id.benjin);
            TextView rateDescTv = ViewUtils.findView(rootView, R.id.rate_desc);
            TextView rateTv = ViewUtils.findView(rootView, R.id.rate);
            TextView rangeTv = ViewUtils.findView(rootView, R.id.range);
            // These setText calls reset both labels before the rate suffix is appended below, so a
            // second call does not stack suffixes.
            if ("1".equals(productInfo.getHasObtain())) {
                earnDescTv.setText("总收益(元)");
                rateDescTv.setText("实际年化收益");
            } else {
                earnDescTv.setText("当前收益(元)");
                rateDescTv.setText("预期年化收益");
            }
            earningsTv.setText(emptyToDash(productInfo.getEarnings()));
            if (!TextUtils.isEmpty(productInfo.getIncomeEndDate())) {
                // Subtracts the term length from the income end date to get the date shown in
                // the pending-earnings hint. A null or non-numeric getPeriodDays() makes parseInt
                // throw here, so callers must supply a numeric day count whenever an end date is
                // present.
                String start = DingqiAdapter.addDays(productInfo.getIncomeEndDate(), -Integer.parseInt(productInfo.getPeriodDays()));
                // incomeStatus "0" replaces the earnings with a smaller hint built from characters
                // 5 to 9 of the computed date, which for a yyyy-MM-dd string is the month and day.
                // addDays must return at least ten characters or substring throws. Any other
                // status shows the formatted earnings, or 0.00 when they are empty.
                if ("0".equals(productInfo.getIncomeStatus())) {
                    earningsTv.setTextSize(12);
                    earningsTv.setText("预计" + start.substring(5, 10) + "日显示收益");
                } else {
                    if (TextUtils.isEmpty(productInfo.getEarnings())) {
                        earningsTv.setText("0.00");
                    } else {
                        earningsTv.setText(AppUtils.formatAmount(productInfo.getEarnings(), 0));
                    }
                }
            }

            // Invest types "2" and "3" carry a coupon, so the label states its amount.
            if ("2".equals(productInfo.getInvestType()) || "3".equals(productInfo.getInvestType())) {
                benjinDescTv.setText(String.format("投资金额(包含礼券%s元)", AppUtils.formatAmount(productInfo.getCouponAmount(), 1)));
            } else {
                benjinDescTv.setText("投资金额(元)");
            }
            benjinTv.setText(AppUtils.formatAmount(emptyToDash(productInfo.getInvestAmount()), 0));
            rangeTv.setText(emptyToDash(productInfo.getPeriodDays()));
            String rate;
            // A settled holding (hasObtain "1") uses the gained rate and others the rate scope. An
            // empty value falls back to getRate().
            if ("1".equals(productInfo.getHasObtain())) {
                rate = productInfo.getGainRate();
            } else {
                rate = productInfo.getRateScope();
            }
            if (TextUtils.isEmpty(rate)) {
                rate = productInfo.getRate();
            }
            // Both branches show the same rate and differ only in the label suffix. The suffix
            // names the subsidy percentage when subsidy is "1" and a subsidy rate is given.
            if ("1".equals(productInfo.getSubsidy()) && !TextUtils.isEmpty(productInfo.getSubsidyRate())) {
                rateDescTv.append(String.format("(含补贴%s%%)", productInfo.getSubsidyRate()));
                rateTv.setText(rate);
            } else {
                rateDescTv.append("(%)");
                rateTv.setText(rate);
            }
            name.setText(emptyToDash(productInfo.getProductName()));
        }
    }

    @Override
    public void onClick(View v) {
        // The name and earnings taps need investDetail, which only showDetail sets, so they are
        // ignored before the load completes.
        switch (v.getId()) {
            case R.id.name:
                if (investDetail != null && investDetail.getProductInfo() != null) {
                    startActivity(ProductDetailActivity.newIntent(this, investDetail.getProductInfo()));
                }
                break;
            case R.id.earn_container:
                if (investDetail != null && investDetail.getDailyYields() != null) {
                    startActivity(DingqiPdShouyiActivity.createIntent(this, investDetail.getDailyYields()));
                }
                break;
            case R.id.header_back:
                finish();
                break;
        }
    }

    private void loadDetail() {
        // A new request starts only when none exists or the previous one is no longer running. A
        // thread that is still alive but not marked running is interrupted first.
        if (productTask == null || !productTask.isRunning()) {
            if (productTask != null && productTask.isAlive()) {
                productTask.interrupt();
            }
            // The dialog is created once and reused; this method only shows it.
            if (progressDialog == null)
                progressDialog = AppUtils.createProgressDialog(this);
            progressDialog.show();
            // The instance is requested before the static URL getter is read; its return value is
            // not kept.
            AppConfig.getInstance(this);
            String url = AppConfig.getPurchaseDetailUrl();
            Log.d("InvestDetailActivity", "pid =" + productId);
            // productId holds the purchase id; it stays null if the intent had no product.
            productTask = new InvestDetailRequest(this, handler, url, productId);
            productTask.start();
        }
    }
}
