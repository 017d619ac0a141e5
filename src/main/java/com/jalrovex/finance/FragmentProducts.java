/*
 * Shows a paged product list that can be sorted and filtered. Header taps and the four sort
 * columns call sortBy and refresh, and refresh posts a load runnable onto the refresh layout.
 * loadData builds the request parameters from page, sortParams, filterParams and cycle, then
 * starts a ProductsRequest thread that reports back through the shared handler. These fields are
 * the state shared between the steps, and sortBy clears page so the next load starts again at page
 * one. sortBy changes nothing until onCreateView has filled sortViews.
 */
package com.jalrovex.finance;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrovex.adapter.ProductAdapter;
import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.ProductsRequest;
import com.jalrovex.ui.ProductFilterPop;
import com.jalrovex.ui.loadMore.AutoLoadMoreLayout;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentProducts extends Fragment implements View.OnClickListener {

    AutoLoadMoreLayout refreshLayout;
    ProductAdapter adapter;

    ProductFilterPop filterPop;
    /**
     * Holds key=value pairs joined by &, which addParams turns into request parameters after the
     * sort pairs.
     */
    String filterParams;

    /**
     * Index into sortViews of the selected column: 0 heat, 1 rate, 2 deadline, 3 date, matching
     * the click cases and buildSortParams.
     */
    private int sortIndex = 0;
    /**
     * Direction flag, read inverted for columns 2 and 3 by buildSortParams and the arrow icons, so
     * true sends "descending" there.
     */
    private boolean ascending = false;
    private TextView[] sortViews;
    private String sortParams;
    private String cycle;

    private ProductsRequest loadTask;
    /**
     * Last loaded page; null makes the next load ask for page 1.
     */
    PageData page;

    /**
     * Given to every ProductsRequest, so results are handled on the looper of the thread that
     * constructed the fragment.
     */
    private Handler handler = new Handler(new ProductsCallback(this));

    SparseArray<List<NameValuePair>> filterData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);

        TextView backButton = (TextView) view.findViewById(R.id.header_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setVisibility(View.VISIBLE);
        title.setText("理财");

        view.findViewById(R.id.header_right_link).setOnClickListener(this);
        view.findViewById(R.id.heat_g).setOnClickListener(this);
        view.findViewById(R.id.rate_g).setOnClickListener(this);
        view.findViewById(R.id.deadline_g).setOnClickListener(this);
        view.findViewById(R.id.date_g).setOnClickListener(this);

        sortViews = new TextView[] {
            (TextView) view.findViewById(R.id.heat),
            (TextView) view.findViewById(R.id.rate),
            (TextView) view.findViewById(R.id.deadline),
            (TextView) view.findViewById(R.id.date)
        };

        ListView listView = (ListView) view.findViewById(R.id.list);

        refreshLayout = (AutoLoadMoreLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setPtrHandler(new ProductsRefreshHandler(this));
        refreshLayout.setLoadMoreHandler(new ProductsLoadMoreHandler(this));

        adapter = new ProductAdapter(inflater);
        listView.setAdapter(adapter);

        // Setting ascending first makes sortBy's toggle yield false, because sortIndex starts at
        // 0: (0 == 0) && !true. The default is therefore heat with dsort=descending, shown with
        // its arrow, and no load is started here.
        if (AppUtils.shouldApplyDefaultSort(getActivity())) {
            ascending = true;
            sortBy(0);
        }

        return view;
    }

    /**
     * Stores the cycle and reloads; an empty cycle makes loadData send flag=1 instead of a cycle
     * parameter.
     */
    public final void setCycle(String cycle) {
        this.cycle = cycle;
        refresh();
    }

    /**
     * Returns silently without a connection, whereas loadData shows a toast. Posting through
     * refreshLayout queues the runnable instead of running it now.
     */
    void refresh() {
        if (!AppUtils.isNetworkConnected(getActivity())) {
            return;
        }
        refreshLayout.post(new ProductsLoadRunnable(this));
    }

    /**
     * @param loadMore 是否加载更多
     */
    void loadData(boolean loadMore) {
        if (!AppUtils.isNetworkConnected(getActivity())) {
            showToast(getString(R.string.network_not_connected));
            return;
        }

        // A request that is still running wins, and this call is dropped rather than queued.
        if (loadTask != null && loadTask.isRunning()) {
            return;
        }
        // A thread that is alive but no longer reports running is interrupted and dropped before a
        // new one is started.
        if (loadTask != null && loadTask.isAlive()) {
            loadTask.interrupt();
            loadTask = null;
        }

        // A full reload forgets the page, so paging restarts.
        if (!loadMore) {
            page = null;
        }

        AppConfig.getInstance(getActivity());
        String url = AppConfig.getProductListUrl();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Page size is fixed at 15, and pn counts from 1; after page 2, a load-more asks for pn=3.
        params.add(new BasicNameValuePair("ps", "15"));
        int pageNum = 1;
        if (page != null && loadMore) {
            pageNum = page.getCurrentPage() + 1;
        }
        params.add(new BasicNameValuePair("pn", String.valueOf(pageNum)));

        // Sort pairs go before filter pairs; a null or empty string adds nothing.
        addParams(params, sortParams);
        addParams(params, filterParams);

        // Exactly one of flag=1 or cycle=<value> is sent.
        if (TextUtils.isEmpty(cycle)) {
            params.add(new BasicNameValuePair("flag", "1"));
        } else {
            params.add(new BasicNameValuePair("cycle", cycle));
        }
        
        Log.d("FragmentProducts", "params = " + params);

        loadTask = new ProductsRequest(getActivity(), handler, url, params);
        loadTask.start();
    }


    /**
     * Splits text on & and then each piece on =, adding pairs in order. Empty pieces and pieces
     * without = are skipped, so "&fsort=num&dsort=descending" yields fsort=num and
     * dsort=descending.
     */
    private static void addParams(List<NameValuePair> pairs, String text) {
        if (!TextUtils.isEmpty(text)) {
            String[] pieces = text.split("&");
            for (String kv : pieces) {
                if (!TextUtils.isEmpty(kv) && kv.contains("=")) {
                    String[] data = kv.split("=");
                    pairs.add(new BasicNameValuePair(data[0], data[1]));
                }
            }
        }
    }

    void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                getActivity().finish();
                break;
            case R.id.header_right_link:
                // Until filterData is set, the popup has no options to build from.
                if (filterData == null) {
                    showToast("数据读取中,请稍后...");
                    return;
                }
                // Built once with the filterData present at that moment, then reused for every
                // later tap.
                if (filterPop == null) {
                    filterPop = new ProductFilterPop(LayoutInflater.from(getActivity()), filterData, new ProductsFilterListener(this));
                }
                filterPop.showAsDropDown(view);
                break;
            case R.id.heat_g: // 热度
                // Each sort tap updates the state and the headers, then reloads from page one
                // because sortBy cleared page.
                sortBy(0);
                refresh();
                break;
            case R.id.rate_g:  // 收益
                sortBy(1);
                refresh();
                break;
            case R.id.deadline_g: // 期限
                sortBy(2);
                refresh();
                break;
            case R.id.date_g: // 时间
                sortBy(3);
                refresh();
                break;
        }
    }

    /**
     * Picks the column and direction, rebuilds sortParams, recolours the headers and resets
     * paging, without loading anything itself. Tapping another column sets ascending to false.
     */
    private void sortBy(int type) {

        if (sortViews == null) {
            // not inited views
            return;
        }

        // 再次点击同一列时切换升降序
        ascending = sortIndex == type && !ascending;


        int selectedColor = getResources().getColor(R.color.text_red);

        // Must run after the direction is decided, since it reads ascending.
        buildSortParams(type);

        for (int i = 0; i < sortViews.length; i++) {
            TextView sortView = sortViews[i];
            if (type == i) {
                // 选中
                sortView.setTextColor(selectedColor);
                // Columns 0 and 1 show the up arrow when ascending, and columns 2 and 3 the down
                // arrow, mirroring the inverted mapping in buildSortParams.
                if (i < 2) {
                    // 热度、收益率
                    sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            ascending ? R.drawable.ic_product_sort_up : R.drawable.ic_product_sort_down, 0);

                } else {
                    sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            ascending ? R.drawable.ic_product_sort_down : R.drawable.ic_product_sort_up, 0);
                }
            } else {
                // #FF515151
                sortView.setTextColor(-11447983);
                sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        // Recorded last so the next call compares against the previous column.
        sortIndex = type;

        page = null; // 重置
    }

    /**
     * Maps the column index to fsort and dsort; any index other than 1 to 3 falls to num. For 2
     * and 3 the flag is inverted, so ascending on date builds "&fsort=date&dsort=descending".
     */
    private void buildSortParams(int index) {

        String field;
        String value;

        switch (index) {
            case 1: // 收益率
                field = "rate";
                value = ascending ? "ascending" : "descending";
                break;
            case 2:// 期限
                field = "cycle";
                value = ascending ? "descending" : "ascending";
                break;
            case 3: // 时间
                field = "date";
                value = ascending ? "descending" : "ascending";
                break;
            default: // 热度
                field = "num";
                value = ascending ? "ascending" : "descending";
        }


        // The leading & gives an empty first piece, which addParams skips.
        sortParams = "&fsort=" + field + "&dsort=" + value;
    }
}
