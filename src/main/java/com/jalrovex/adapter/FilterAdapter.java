/*
 * Lists filter options after a leading "不限" row and shows a check mark on each selected option.
 * The selection is kept as option names and crosses the API as one comma-joined string:
 * swapOptions takes a new string and returns the old one, using joinSelected and parseSelected.
 */
package com.jalrovex.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovex.financemaster.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 深度搜过虑器列表适配器
 */
public final class FilterAdapter extends BaseDataAdapter<NameValuePair> {

	/** 是否多选 */
	boolean multiSelect;

	/** 已选值 **/
	ArrayList<String> selectedValues = new ArrayList<String>(1);

	/**
	 * 过滤适配器构造函数
	 *
	 * @param inflater 布局填充器
	 */
	public FilterAdapter(LayoutInflater inflater) {
		super(inflater);
	}

	@Override
	public int getCount() {
		// The extra row is "不限" at position 0, so data item i sits at position i + 1.
		return getAllDatas().size() + 1;
	}

	/**
	 * 替换数据集合
	 *
	 * @param values 选项集合
	 * @param selected 已选项
	 * @return 原有已选项
	 */
	public String swapOptions(List<NameValuePair> values, String selected) {
		// Read before parseSelected clears the list, so the return value is the previous
		// selection.
		String origine = joinSelected();

		getAllDatas().clear();
		getAllDatas().addAll(values);

		parseSelected(selected);

		// Invalidated, not changed: a changed notice means the user picked a row, and closes the
		// popup.
		notifyDataSetInvalidated();
		return origine;
	}

	/**
	 * 设置是否多选
	 *
	 * @param value 是则true;否则false
	 */
	public void setMultiSelect(boolean value) {
		this.multiSelect = value;
	}

	/**
	 * 解析已选项
	 *
	 * @param value 已选项
	 */
	private void parseSelected(String value) {
		selectedValues.clear();
		// Blank items are dropped, so "a,,b" gives [a, b], and null or "" gives an empty
		// selection.
		if (!TextUtils.isEmpty(value))
			for (String item : value.split(",")) {
				if (!TextUtils.isEmpty(item))
					selectedValues.add(item);
			}
	}

	/**
	 * 合并已选项
	 *
	 * @return 合并后的字符串
	 */
	public String joinSelected() {
		StringBuilder unionValues = new StringBuilder();
		for (String value : selectedValues) {
			unionValues.append(value).append(",");
		}
		// Strips the trailing comma: [a, b] builds "a,b," and returns "a,b"; an empty selection
		// returns "".
		if (unionValues.length() > 0
				&& unionValues.charAt(unionValues.length() - 1) == ',') {
			unionValues.deleteCharAt(unionValues.length() - 1);
		}
		return unionValues.toString();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = getInflater().inflate(R.layout.list_product_filter_item,
					parent, false);
		}

		TextView text = ViewUtils.findView(view, R.id.text);
		ImageView check = ViewUtils.findView(view, R.id.check);

		boolean selected = false;
		if (position == 0) {
			text.setText("不限");
			// The "不限" row is checked only when nothing is selected.
			selected = selectedValues.size() == 0;
		} else {
			NameValuePair value = getAllDatas().get(position - 1);
			text.setText(value.getValue());

			// Selection matches on the pair's name, while the row shows its value.
			selected = selectedValues.contains(value.getName());
		}

		check.setImageResource(selected ? R.drawable.bg_checked : R.drawable.bg_uncheck);

		view.setOnClickListener(new FilterItemClickListener(this, position));
		return view;
	}

}
