/*
 * Shows product groups in a pull-to-refresh list with no paging. The view queues one load when it
 * is created, and another when the fragment becomes visible while the list is still empty.
 * loadData starts a ProductGroupRequest thread that reports to the shared handler.
 */
package com.jalrovex.finance;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrovex.adapter.GroupListAdapter;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.ProductGroupRequest;
import com.jalrovex.ui.loadMore.AutoLoadMoreLayout;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

public class FragmentProductsGroup extends Fragment implements MainActivity.VisibilityListener {

    AutoLoadMoreLayout refreshLayout;
    GroupListAdapter adapter;

    private View rootView;
    private ListView listView;
    private ProductGroupRequest loadTask;
    /**
     * Given to each request thread; its callback is constructed with this fragment.
     */
    private Handler handler = new Handler(new ProductsGroupCallback(this));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_products_group, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        title.setVisibility(View.VISIBLE);
        title.setText("理财");

        refreshLayout = (AutoLoadMoreLayout) rootView.findViewById(R.id.list_wrap);
        refreshLayout.setPtrHandler(new ProductsGroupRefreshHandler(this));
        refreshLayout.setLastUpdateTimeKey(getClass().getName());

        listView = (ListView) rootView.findViewById(R.id.list);

        adapter  = new GroupListAdapter(inflater);

        listView.setAdapter(adapter);


        // Initial load, queued on the layout so it runs after this method has returned.
        refreshLayout.post(new ProductsGroupLoadRunnable(this));

        return rootView;
    }


    @Override
    public final void setUserVisible(boolean visible) {

        if (!visible) return;

        // refreshLayout is null before onCreateView, and a non-empty adapter means data is already
        // present, so both cases skip the load.
        if (refreshLayout == null || adapter.getCount() != 0) {
            return;
        }

        // 列表为空时加载
        refreshLayout.post(new ProductsGroupLoadRunnable(this));
    }


    final void loadData() {
        if (!AppUtils.isNetworkConnected(getActivity())) {
            showToast(getString(R.string.network_not_connected));
            return;
        }

        // A running request is kept and this call is dropped; a thread that is alive but idle is
        // interrupted and replaced.
        if (loadTask != null && loadTask.isRunning()) {
            return;
        }

        if (loadTask != null && loadTask.isAlive()) {
            loadTask.interrupt();
            loadTask = null;
        }

        AppConfig.getInstance(getActivity());
        // Unlike the product list, no query parameters are added to this request.
        String url = AppConfig.getProductListByCycleUrl();

        loadTask = new ProductGroupRequest(getActivity(), handler, url);
        loadTask.start();
    }

    void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
