/*
 * Shows a list of strings in a dialog, reports the tapped row's index to the ListPopIntf callback,
 * then closes. The dialog, list and adapter are built on the first showPop and reused afterwards;
 * the adapter is built on mData, whose contents setData replaces in place.
 */
package com.jalrovex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrovex.financemaster.R;

import java.util.ArrayList;
import java.util.List;

public class ListPopDialog {

    Dialog mDialog;

    private Context mContext;

    private ListView mListView;

    private ArrayAdapter mAdapter;

    private ArrayList<String> mData;

    ListPopIntf mCb;

    public ListPopDialog(Context context, ListPopIntf cb) {
        mContext = context;
        mData = new ArrayList<String>();
        mCb = cb;
    }

    public void setData(List<String> data) {
        mData.clear();
        mData.addAll(data);
    }

    /**
     * Once the dialog is built this acts as a toggle: calling it while the dialog is showing
     * dismisses the dialog instead of showing it.
     */
    public void showPop() {
        if (mDialog == null) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.list_dialog, null);
            mListView = (ListView) v.findViewById(R.id.list_dialog_list);
            mListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The callback runs before the dismissal, and position indexes mData.
                    mCb.listPopCallBack(position);
                    mDialog.dismiss();
                }
            });
            mAdapter = new ArrayAdapter(mContext, R.layout.list_dialog_item, mData);
            mListView.setAdapter(mAdapter);
            mDialog = new Dialog(mContext, R.style.dialog);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setContentView(v);
        } else {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                return;
            }
        }

        mDialog.show();
    }

    public interface ListPopIntf {
        public void listPopCallBack(int position);
    }

}
