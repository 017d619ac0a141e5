/*
 * Shows a full-screen popup with five filter tabs and a shared option list, and turns the chosen
 * option into query parameters. Tapping a tab highlights it and swaps the FilterAdapter's options
 * for that tab's list, carrying over any value already chosen there. When the adapter notifies its
 * observer, the current tab's selection is saved and the popup closes. getFilterParam then renders
 * the saved values as "&name=value" pairs. With CAN_FILTER_MULTI_TYPE false, saving one tab's
 * value drops all others, so at most one pair is produced.
 */
package com.jalrovex.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrovex.adapter.FilterAdapter;
import com.jalrovex.financemaster.R;

import java.util.List;

import org.apache.http.NameValuePair;

public class ProductFilterPop implements View.OnClickListener {

    private static final String TAG = "ProductFilterPop"; private static final boolean DEBUG = true;

    /**
     * Parsed at run time, so the value is false while the expression is not a compile-time
     * constant.
     */
    public static final boolean CAN_FILTER_MULTI_TYPE = Boolean.parseBoolean("false");

    private TextView[] mTypes = new TextView[TYPE_COUNT];

    PopupWindow mPopup;
    FilterAdapter mAdapter;

    /**
     * Index of the highlighted tab, from 0 to TYPE_COUNT - 1; starts on the first tab.
     */
    int mSelectedType = 0;
    /**
     * Saved value per tab index; empty values are skipped when the parameters are built.
     */
    private SparseArray<String> mSelectedParams = new SparseArray<String>(TYPE_COUNT);

    private SparseArray<List<NameValuePair>> mParams; // 每个type的结构值

    static final int TYPE_COUNT = 5;

    public ProductFilterPop(LayoutInflater inflater, SparseArray<List<NameValuePair>> params, final PopupWindow.OnDismissListener onDismissListener) {
        // params must hold one option list per tab, read by index 0 to 4. Otherwise the
        // constructor logs and returns before building any view.
        if (params == null || params.size() != TYPE_COUNT) {
            if (DEBUG) Log.e(TAG, "参数异常！！！！！！！！！！");
            return ;
        }

        this.mParams = params;

        final View view = inflater.inflate(R.layout.product_filter_popup, null);

        // Tab order fixes the index used everywhere else, including the parameter names in
        // getFilterParam.
        final int[] types = new int[] { R.id.rate, R.id.cycle, R.id.lowestAmount, R.id.incomeType, R.id.bank };
        for (int i = 0; i < TYPE_COUNT; i++) {
            mTypes[i] = (TextView) view.findViewById(types[i]);
            mTypes[i].setOnClickListener(this);
        }

        view.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.list);
        mAdapter = new FilterAdapter(inflater);
        listView.setAdapter(mAdapter);
        mAdapter.registerDataSetObserver(mObserver);

        // Focusable, so the popup takes key and touch input. The ColorDrawable of 0 gives the
        // window a background that paints nothing.
        mPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopup.setOutsideTouchable(true);
        mPopup.setBackgroundDrawable(new ColorDrawable(0));
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    public void showAsDropDown(View anchor) {
        mPopup.showAsDropDown(anchor);
        // Passing -1 as the old tab means nothing is un-highlighted or saved; the call only
        // highlights the current tab and loads its options.
        filterType(anchor.getContext(), -1, mSelectedType);
    }

    public String getFilterParam() {
        StringBuilder params = new StringBuilder();
        final String[] tags = new String[] { "rate", "cycle", "lowestAmount", "incomeType", "bankcode" };

        for (int i = 0; i < mSelectedParams.size(); i++) {
            String value = mSelectedParams.valueAt(i);
            if (!TextUtils.isEmpty(value)) {
                // Example: a saved value "3" for tab 1 gives "&cycle=3". The leading ampersand
                // lets the result be appended to an existing query.
                params.append("&").append(tags[mSelectedParams.keyAt(i)]).append("=").append(value);
            }
        }
        return params.toString();
    }

    @Override
    public void onClick(View v) {
        int originType = mSelectedType;

        // A click on anything other than a tab leaves the type unchanged, and filterType then
        // returns at once.
        for (int i = 0; i < TYPE_COUNT; i++) {
            if (mTypes[i] == v) {
                this.mSelectedType = i;
                break;
            }
        }
        filterType(v.getContext(), originType, mSelectedType);
    }

    private void filterType(Context context, int originType, int selectedType) {
        if (originType == selectedType) {
            return;
        }

        int colorText = context.getResources().getColor(R.color.text_primary);
        int colorAccent = context.getResources().getColor(R.color.text_green);

        if (originType >= 0) {
            mTypes[originType].setTextColor(colorText);
            mTypes[originType].setBackgroundResource(R.drawable.grey_card_selector);
        }

        mTypes[selectedType].setTextColor(colorAccent);
        mTypes[selectedType].setBackgroundColor(Color.WHITE);

        // Only the last tab, bank, allows several options at once.
        mAdapter.setMultiSelect(selectedType == (TYPE_COUNT - 1));
        // swapOptions returns the value from the tab being left. It is saved only when it is not
        // empty, so leaving a tab does not clear an earlier choice.
        String selected = mAdapter.swapOptions(mParams.get(selectedType), mSelectedParams.get(selectedType));
        if (originType >= 0) {
            saveSelectedVal(originType, selected, false);
        }
    }

    final void saveSelectedVal(int type, String selected, boolean force) {
        // Without force, an empty value is not saved. The observer passes force so that clearing a
        // selection also clears the saved value.
        if (force || !TextUtils.isEmpty(selected)) {
            if (!CAN_FILTER_MULTI_TYPE) {
                mSelectedParams.clear(); // 每次只能筛选一个选项
            }
            mSelectedParams.put(type, selected);
        }
    }

    DataSetObserver mObserver = new DataSetObserver() {
        public void onChanged() {
            // The adapter's joined selection may be empty. force saves it anyway, which under
            // single-type filtering also drops every other tab's value.
            saveSelectedVal(mSelectedType, mAdapter.joinSelected(), true);

            mPopup.dismiss();
        };

    };
}
