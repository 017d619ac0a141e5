/*
 * Lists notices with a plain BaseAdapter over its own list. setData replaces the contents, and a
 * null argument just clears them; addData appends and notifies only for a non-null list. Each row
 * shows the title, date and description exactly as stored, shows a pin icon only when the top
 * value is "1", and hands the notice to NoticeClickListener when its content area is clicked.
 */
package com.jalrovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrovex.data.NoticeData;
import com.jalrovex.financemaster.R;
import com.tencent.open.utils.Util;

import java.util.ArrayList;

public final class NoticeAdapter extends BaseAdapter{
	private ArrayList<NoticeData> notices = new ArrayList<NoticeData>();
	Context context;
	public NoticeAdapter(Context context){
		this.context=context;
	}
	@Override
	public int getCount() {
		return notices == null ? 0 : notices.size();
	}

	/**
	 * Always notifies, so calling it with null empties the list on screen.
	 */
	public void setData(ArrayList<NoticeData> notice) {
		notices.clear();
		if (notice != null) {
			notices.addAll(notice);
		}
		notifyDataSetChanged();
	}

	public void addData(ArrayList<NoticeData> notice) {
		if (notice != null) {
			notices.addAll(notice);
			notifyDataSetChanged();
		}
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater mInflater = LayoutInflater.from(context);
					convertView = mInflater.inflate(R.layout.list_notice_item, parent, false);
				}
				RelativeLayout content = ViewUtils.findView(convertView, R.id.notice_list_content);
				TextView noticeTitle = ViewUtils.findView(convertView, R.id.notice_subtitle);
				TextView noticeDate=ViewUtils.findView(convertView,R.id.notice_date);
				TextView noticeDesp=ViewUtils.findView(convertView,R.id.notice_desp);
				ImageView topIcon = ViewUtils.findView(convertView, R.id.top);
				// When the item is null, the row is returned with whatever a recycled view last
				// showed.
				NoticeData data=notices.get(position);
					if(data!=null){
						if (Util.isEmpty(data.getTitle()))
							noticeTitle.setText(data.getTitle());
						else
							noticeTitle.setText(data.getTitle());
						// The date string is shown as received, with no reformatting, unlike the
						// message and investor lists.
						noticeDate.setText(data.getDate());
						noticeDesp.setText(data.getDescription());
						String isTop=data.getTop();
						// Only "1" shows the pin icon.
						if("1".equals(isTop)){
							topIcon.setVisibility(View.VISIBLE);
						}else{
							topIcon.setVisibility(View.GONE);
						}
						
						// A new listener on every bind ties the click to the notice now in the
						// row.
						content.setOnClickListener(new NoticeClickListener(this, data));
					}
						return convertView;
					}
	

}
