/*
 * Lists invite records. Each row shows the invitee's name, or the mobile number when the name is
 * empty, then the result, then the time with the remark on a second line in a highlight colour.
 * The list starts as a copy of the constructor's list and changes through setItems, which either
 * replaces or appends.
 */
package com.jalrovex.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrovex.data.InviteItem;
import com.jalrovex.financemaster.R;

import java.util.ArrayList;
import java.util.List;

public final class InviteRecordAdapter
  extends BaseAdapter
{
  private Context context;
  private ArrayList<InviteItem> items = new ArrayList();
  
  public InviteRecordAdapter(Context context, ArrayList<InviteItem> list)
  {
    if (list != null) {
      this.items.addAll(list);
    }
    this.context = context;
  }
  
  /**
   * The span runs from the end of head to the end of the joined text. head must not be null,
   * because its length sets where the colour starts.
   */
  private CharSequence colorTail(String head, String tail)
  {
    SpannableString text = new SpannableString(head + tail);
    // Only the tail takes the colour.
    text.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.property_record_title)), head.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return text;
  }
  
  /**
   * A null list changes nothing, not even a clear in replace mode. Otherwise the view is notified
   * after the change.
   */
  public final void setItems(List<InviteItem> list, boolean append)
  {
    if (list != null)
    {
      if (!append) {
        this.items.clear();
      }
      this.items.addAll(list);
      notifyDataSetChanged();
    }
  }
  
  @Override
  public final int getCount()
  {
    if (this.items == null) {
      return 0;
    }
    return this.items.size();
  }
  
  @Override
  public final Object getItem(int position)
  {
    return this.items.get(position);
  }
  
  @Override
  public final long getItemId(int position)
  {
    return position;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = LayoutInflater.from(this.context).inflate(R.layout.invite_item, parent, false);
    }
    TextView mobileView = ViewUtils.findView(convertView, R.id.invite_mobile);
    TextView resultView = ViewUtils.findView(convertView, R.id.invite_result);
    TextView timeView = ViewUtils.findView(convertView, R.id.invite_time);
    InviteItem item = this.items.get(position);
    // A null entry leaves the recycled row's old text in place.
    if (item != null)
    {
      if (!TextUtils.isEmpty(item.getName())) {
        mobileView.setText(item.getName());
      } else {
        mobileView.setText(item.getMobile());
      }
      resultView.setText(item.getResult());
      // The newline puts the coloured remark under the time.
      timeView.setText(colorTail(item.getTime(), "\n" + item.getRemark()));
    }
    return convertView;
  }
}
