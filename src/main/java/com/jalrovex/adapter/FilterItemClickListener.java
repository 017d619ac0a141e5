package com.jalrovex.adapter;

import android.view.View;

/**
 * Row 0 clears the choice; another row is chosen alone, or toggled where several may be chosen.
 * notifyDataSetChanged tells the popup that a choice was made.
 */
final class FilterItemClickListener implements View.OnClickListener {
	final FilterAdapter adapter;
	final int position;

	FilterItemClickListener(FilterAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		if (position == 0) {
			adapter.selectedValues.clear();
		} else {
			// Row 0 is the clear row and has no data item, so row n shows item n - 1.
			String value = adapter.getAllDatas().get(position - 1).getName();
			if (!adapter.multiSelect) {
				adapter.selectedValues.clear();
				adapter.selectedValues.add(value);
			} else if (!adapter.selectedValues.remove(value)) {
				adapter.selectedValues.add(value);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
