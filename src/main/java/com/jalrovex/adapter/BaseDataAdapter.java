package com.jalrovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items it holds; subclasses supply getView.
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * This list is final and is only cleared and refilled, so the list from getAllDatas stays the
     * live one.
     */
    private final List<T> datas = new ArrayList<T>();

    public BaseDataAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public Context getContext() {
        return inflater.getContext();
    }

    /**
     * The held list itself, not a copy.
     */
    public List<T> getAllDatas() {
        // Changes made through the returned list only show after notifyDataSetChanged.
        return datas;
    }

    /**
     * Appends data when append is true, else replaces what is held; a null list only clears
     * (or appends nothing). Then notifies the list.
     */
    public void updateData(List<T> data, boolean append) {
        if (!append) {
            datas.clear();
        }
        if (data != null) {
            datas.addAll(data);
        }
        // This runs even when nothing was added, so clearing with a null list still refreshes the
        // list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow items across updates.
        return position;
    }
}
