/*
 * Shows an asset summary: a pie chart of the huoqi and dingqi amounts with the total in its
 * centre, plus buttons that open related screens. The broadcast receiver and the message handler
 * are built with this fragment in the constructor. The receiver is registered in onCreate and
 * unregistered in onDestroy. loadProperty starts an AllPropertyRequest thread that reports through
 * the handler. updateProperty takes an AssetInfo, fills the texts and passes the two amounts to
 * updatePie. initViews must run before updateProperty or updatePie, since it binds the chart and
 * text views.
 */
package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.jalrovex.data.AssetInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.AllPropertyRequest;
import com.jalrovex.ui.loadMore.AutoLoadMoreLayout;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FragmentProperty extends Fragment implements View.OnClickListener, OnChartValueSelectedListener, MainActivity.VisibilityListener {
    AutoLoadMoreLayout refreshLayout;
    private BroadcastReceiver refreshReceiver;
    private AllPropertyRequest loadTask;

    private Handler handler;
    /**
     * Used as the refresh layout's last-update time key.
     */
    final String updateAction = "property_update";


    private PieChart pieChart;
    private TextView centerText;
    private TextView rightText;
    private TextView rightText2;

    private AssetInfo propertyData;

    /**
     * Fixes two decimals before AppUtils.formatAmount; 1234.5 becomes "1234.50".
     */
    DecimalFormat format = new DecimalFormat("#0.00");
    /**
     * withdraw attaches the available amount only when this is non-zero.
     */
    double availableValue = 0.0;

    /**
     * Both objects exist before onCreate registers the receiver, so registration never sees a
     * null.
     */
    public FragmentProperty() {
        refreshReceiver = new PropertyRefreshReceiver(this);
        handler = new PropertyMessageCallback(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on the activity, so onDestroy unregisters it from that same activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jinding.PROPERTY_REFRESH_BCAST");
        getActivity().registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_property, container, false);

        refreshLayout = (AutoLoadMoreLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setPtrHandler(new PropertyRefreshHandler(this));
        refreshLayout.setLastUpdateTimeKey(updateAction);

        initViews(view);



        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setVisibility(View.VISIBLE);
        title.setText("资产");

        AppConfig.getInstance(getActivity());
        // Loads only with a non-empty token and a connection; otherwise the placeholder pie from
        // initViews stays.
        if (!TextUtils.isEmpty(AppConfig.getToken()) && AppUtils.isNetworkConnected(getActivity())) {
            refreshLayout.post(new PropertyLoadRunnable(this));
        }

        return view;
    }

    private void initViews(View view) {
        pieChart = (PieChart) view.findViewById(R.id.property_pie);
        rightText = (TextView) view.findViewById(R.id.property_right);
        rightText2 = (TextView) view.findViewById(R.id.property_right2);
        centerText = (TextView) view.findViewById(R.id.property_centervalue);

        view.findViewById(R.id.property_hq).setOnClickListener(this);
        view.findViewById(R.id.property_dq).setOnClickListener(this);

        view.findViewById(R.id.quqian).setOnClickListener(this);
        view.findViewById(R.id.cunqian).setOnClickListener(this);
        view.findViewById(R.id.property_liquan).setOnClickListener(this);
        view.findViewById(R.id.property_account_detail).setOnClickListener(this);

        // The pie and the centre text share one set of layout params: 75% of the screen width
        // wide, the full width high, and centred, so the text sits over the chart's hole. On a
        // 1080-pixel-wide screen that is 810 by 1080.
        int pieWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75); // 圆的大小

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                pieWidth, getResources().getDisplayMetrics().widthPixels);
        frameParams.gravity = Gravity.CENTER;

        centerText.setLayoutParams(frameParams);
        pieChart.setLayoutParams(frameParams);

        pieChart.setDescription("");
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColorTransparent(true);
        pieChart.setDrawSliceText(false);
        pieChart.setUsePercentValues(true);
        pieChart.setTouchEnabled(true);
        // A hole at 80% and a translucent ring out to 85% leave a thin ring of slices, which start
        // at the top because of the -90 degree rotation.
        pieChart.setHoleRadius(80.0F);
        pieChart.setTransparentCircleRadius(85.0F);
        pieChart.setHighlightEnabled(true);
        pieChart.setRotationAngle(-90.0F);
        pieChart.setExtraOffsets(5.0F, 5.0F, 5.0F, 5.0F);
        pieChart.setOnChartValueSelectedListener(this);

        // Draws the placeholder pie until data arrives.
        updatePie(null);

        pieChart.getLegend().setEnabled(false);
    }

    final void updateProperty(AssetInfo data) {
        // Null data leaves both the display and propertyData unchanged.
        if (data == null) {
            return;
        }

        propertyData = data;

        // 总资产
        centerText.setText(buildCenterText("总资产\n", AppUtils.formatAmount(data.getTotalAsset(), 0)));

        // An exact zero huoqi amount shows a deposit prompt in the header colour instead of a
        // figure.
        if (0.0 == data.getHuoqiAmount()) {
            rightText.setText("存钱即享每日收益");
            rightText.setTextColor(getResources().getColor(R.color.common_header_bg));

        } else {
            rightText.setText(AppUtils.formatAmount(format.format(data.getHuoqiAmount()), 0));
            rightText.setTextColor(getResources().getColor(R.color.pie_red));
        }

        rightText2.setText(AppUtils.formatAmount(format.format(data.getDingqiAmount()), 0));

        // Order matters: updatePie reads index 0 as huoqi and index 1 as dingqi.
        List<Double> amounts = new ArrayList<Double>();
        amounts.add(data.getHuoqiAmount());
        amounts.add(data.getDingqiAmount());


        updatePie(amounts);
    }


    /**
     * Returns label followed by value, with the value characters at 29dp; an empty value adds no
     * size span to them.
     */
    private static CharSequence buildCenterText(String label, String value) {
        SpannableString str = new SpannableString(label + value);
        str.setSpan(new AbsoluteSizeSpan(14, true), label.length(), label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!TextUtils.isEmpty(value)) {
            str.setSpan(new AbsoluteSizeSpan(29, true), str.length() - value.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return str;
    }



    /**
     * Null or a zero total shows the placeholder, and a list of two amounts becomes one or two
     * slices. Any other size keeps the chart's current data and only redraws and re-animates.
     */
    private void updatePie(List<Double> list) {


        if (list == null) {
            showEmptyPie();
            return;
        }

        ArrayList<Entry> result = new ArrayList<Entry>();

        if (list.size() == 2) {

            double total = list.get(0) + list.get(1);
            if (total == 0) {
                showEmptyPie();
                return;
            }
            // Shares are in percent; amounts 300 and 700 give 30 and 70.
            double huoqiShare = 100 * (list.get(0) / total);
            double dingqiShare = 100 * (list.get(1) / total);

            // 过小的占比按 1% 显示
            if (0D != dingqiShare && ((0 < list.get(0) && list.get(0) < 1) || (0 < huoqiShare && huoqiShare < 1))) {
                // Reached when dingqi has a share and huoqi is between 0 and 1 in amount or below
                // 1% in share. Amounts 0.5 and 1000 give 0.05%, which is forced to 1 and 99.
                // Amounts 0.5 and 0.5 are forced the same way, because the amount test matches.
                huoqiShare = 1;
                dingqiShare = 99;
            }


            // With both shares non-zero there are two slices at x indexes 0 and 1; otherwise there
            // is a single full slice of 100 at x index 100.
            if (0D != huoqiShare && 0D != dingqiShare) {
                if (0D != huoqiShare) result.add(new Entry((float) huoqiShare, 0));
                if (0D != dingqiShare) result.add(new Entry((float) dingqiShare, 1));
            } else {
                result.add(new Entry(100.0F, 100));
            }

            PieDataSet dataSet = new PieDataSet(result, "AssetPie");
            // Spacing and selection shift apply only when there are two slices.
            if (0D != huoqiShare && 0D != dingqiShare) {
                dataSet.setSelectionShift(5.0F);
                dataSet.setSliceSpace(5.0F);
            }


            // Names and colours list only the non-zero sides, so a single slice takes the label
            // and colour of whichever side is non-zero.
            ArrayList<String> names = new ArrayList<String>();
            if (0D != huoqiShare) {
                names.add("活期");
            }
            if (0D != dingqiShare) {
                names.add("定期");
            }

            // 设置扇形的颜色
            ArrayList<Integer> colors = new ArrayList<Integer>();
            if (0D != huoqiShare) {
                colors.add(getResources().getColor(R.color.pie_huoqi));
            }
            if (0D != dingqiShare) {
                colors.add(getResources().getColor(R.color.pie_dingqi));
            }

            dataSet.setColors(colors);

            PieData pieData = new PieData(names, dataSet);
            // Values are formatted as percentages but not drawn on the slices.
            pieData.setValueFormatter(new PercentFormatter());

            pieData.setValueTextColor(Color.WHITE);
            pieData.setDrawValues(false);


            pieChart.setData(pieData);

            // With two slices the larger raw amount is highlighted, and a tie picks dingqi at
            // index 1.
            if (names.size() == 2) {
                int index;
                if (list.get(0) > list.get(1)) {
                    index = 0;
                } else {
                    index = 1;
                }
                Highlight[] lightArr = new Highlight[] {new Highlight(
                        index, 0)};
                pieChart.highlightValues(lightArr);

            }
        }
        // Every non-null list ends with a redraw and a one-second ease-in-out vertical animation.
        pieChart.invalidate();
        pieChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);


    }

    /**
     * Builds one slice of value 1 labelled "empty" in the default pie colour, with values hidden
     * and any highlight cleared.
     */
    private void showEmptyPie() {
        ArrayList<Entry> result = new ArrayList<Entry>();
        PieDataSet dataSet = new PieDataSet(result, "AssetPie");
        dataSet.setSelectionShift(5.0F);
        dataSet.setSliceSpace(4.0F);

        ArrayList<String> names = new ArrayList<String>();
        names.add("empty");
        result.add(new Entry(1.0F, 1));

        // 设置扇形的颜色
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(getResources().getColor(R.color.pie_default));
        dataSet.setColors(colors);

        PieData pieData = new PieData(names, dataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextColor(Color.WHITE);
        pieData.setDrawValues(false);
        pieChart.setData(pieData);
        pieChart.invalidate();

        pieChart.highlightValues(null);
        pieChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);


    }
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each button opens its screen from this fragment's activity; the account detail screen
        // gets ACCOUNT_TYPE "charge".
        switch (view.getId()) {
            case R.id.property_hq:
                startActivity(new Intent(getActivity(), HuoqiActivity.class));
                break;
            case R.id.property_dq:
                startActivity(new Intent(getActivity(), DingqiActivity.class));
                break;
            case R.id.property_liquan:
                startActivity(new Intent(getActivity(), LiQuanActivity.class));
                break;
            case  R.id.property_account_detail:
                Intent accountFlow = new Intent(getActivity(), AccountDetailActivity.class);
                accountFlow.putExtra("ACCOUNT_TYPE", "charge");
                startActivity(accountFlow);
                break;
            case R.id.quqian:
                withdraw();
                break;
            case R.id.cunqian:
                depositMoney();
                break;

        }
    }


    /**
     * Pairs with the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }


    @Override
    public final void setUserVisible(boolean visible) {

        // do nothing
    }


    final void showToast(String text) {
        // Skipped when the fragment has no activity.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Unlike the product fragments, a running request is interrupted and replaced, so each call
     * starts a fresh request. No network or token check is made here.
     */
    final void loadProperty() {

        if (loadTask != null && loadTask.isRunning()) {
            loadTask.interrupt();
            loadTask = null;
        }

        AppConfig.getInstance(getActivity());
        String url = AppConfig.getAssetCountUrl();

        loadTask = new AllPropertyRequest(getActivity(), handler, url);
        loadTask.start();
    }


    /**
     * Opens LianDongChargeActivity. When availableValue is non-zero, it attaches the available
     * amount read from propertyData. With bind-card flag "0" a toast is shown and the activity
     * still opens without the action parameter; otherwise that parameter is DRAW - 1.
     */
    private void withdraw() {

        Intent intent = new Intent(getActivity(), LianDongChargeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (0D != availableValue) { // 存在可提现金额
            Log.v("FragmentProperty","mAvailableValue:"+ propertyData.getAvailableAmount());
            intent.putExtra("Constants.MSG_TYPE", propertyData.getAvailableAmount());
        }

        AppConfig.getInstance(getActivity());
        if ("0".equals(AppConfig.getBindCardFlag())) {
            // 如果未绑定银行卡
            showToast("请先绑定银行哟!");
        } else {

            // 添加参数写死
            intent.putExtra("Constants.MSG_PARAM_ONE", LianDongChargeActivity.ActionType.DRAW - 1);
        }
        startActivity(intent);
    }


    /**
     * Opens the same charge activity with no extras.
     */
    private void depositMoney() {

        Intent intent = new Intent(getActivity(), LianDongChargeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }
}
