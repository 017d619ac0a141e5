package com.jalrovex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Holds no rows: the screens that use it (timed sale, current deposit, today's earnings) show
 * their content in the list's header views, and the list only gives them pull to refresh.
 */
public final class EarnListAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		// With no rows, getView is not asked for any row, and the headers carry all the content.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
