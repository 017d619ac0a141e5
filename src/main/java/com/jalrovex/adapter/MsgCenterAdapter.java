/*
 * Lists messages with a plain BaseAdapter over its own list: setData replaces the contents,
 * addData appends, and both notify the list. Each row shows the alert text when it has any and the
 * title otherwise, plus the add date rewritten from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm". A
 * parse failure shows an empty date. Clicking the row's content area hands that message to
 * MessageClickListener.
 */
package com.jalrovex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovex.data.MessageData;
import com.jalrovex.financemaster.R;
import com.tencent.open.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class MsgCenterAdapter extends BaseAdapter {
    /**
     * Never reassigned, so the null check in getCount never fires; setData and addData change its
     * contents in place.
     */
    private ArrayList<MessageData> msgList = new ArrayList<MessageData>();
    private final SimpleDateFormat shortDateFormat = new SimpleDateFormat(
            "MM-dd HH:mm", Locale.getDefault());
    private final SimpleDateFormat fullDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private int mode;
    public MsgCenterAdapter(Context context,int  mode) {
        this.context = context;
        this.mode=mode;
    }

    Context context;

    @Override
    public int getCount() {
        return msgList == null ? 0 : msgList.size();
    }

    public void setData(ArrayList<MessageData> data) {
        // data.size() is called before anything else, so setData needs a non-null list.
        Log.v("MsgCenterAdapter", "reset data size:" + data.size());
        msgList.clear();
        msgList.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<MessageData> data) {
        Log.v("MsgCenterAdapter", "load more data");
        msgList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The context given to the constructor is used to inflate each new row.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_msgcenter_item, parent, false);
        }
        LinearLayout content = ViewUtils.findView(convertView, R.id.msg_center_content);
        TextView msgTitle = ViewUtils.findView(convertView, R.id.msg_subtitle);
        TextView msgDate = ViewUtils.findView(convertView, R.id.msg_date);

        MessageData messageData = msgList.get(position);
        if (messageData != null) {
            // The alert takes the place of the title whenever it has text.
            if (Util.isEmpty(messageData.getAlert()))
                msgTitle.setText(messageData.getTitle());
            else
                msgTitle.setText(messageData.getAlert());

            // Starts empty, so a missing or malformed add date shows blank instead of the recycled
            // row's old date.
            String dateTime = "";
            try {
                dateTime = shortDateFormat.format(fullDateFormat
                        .parse(messageData.getAddDate()));
            } catch (Exception e) {
                Log.e("MsgCenterAdapter", "转换日期格式错误！", e);
            }
            msgDate.setText(dateTime);

            // A new listener on every bind ties the click to the message now in the row.
            content.setOnClickListener(new MessageClickListener(this, messageData));
        }
        return convertView;
    }

}
