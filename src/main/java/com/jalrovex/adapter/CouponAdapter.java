/*
 * Feeds Coupon rows to a list view, and the tab state passed to the constructor decides how rows
 * behave. Callers fill the list through setItems, which replaces it, or addItems, which appends to
 * it; both notify the view. getView fills each row's amount, name, description and expiry. It adds
 * a click handler only on the usable tab, and on the unusable tab it shows a badge chosen by the
 * coupon's state name.
 */
package com.jalrovex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovex.data.CouponList.Coupon;
import com.jalrovex.financemaster.R;

import java.util.ArrayList;

public final class CouponAdapter
  extends BaseAdapter
{
  private Context context;
  private ArrayList<Coupon> items = new ArrayList();
  private int state;
  
  /**
   * state is the tab: 0 usable (a row opens the products the coupon is good for), 1 to activate,
   * 2 unusable (used-up and expired badges).
   */
  public CouponAdapter(Context context, int state)
  {
    this.context = context;
    this.state = state;
  }
  
  @Override
  public final int getCount()
  {
    if (this.items == null) {
      return 0;
    }
    return this.items.size();
  }
  
  /**
   * A null list is ignored and no change is signalled.
   */
  public final void addItems(ArrayList<Coupon> list)
  {
    if (list != null)
    {
      this.items.addAll(list);
      notifyDataSetChanged();
    }
  }
  
  /**
   * Unlike addItems, a null list still clears the rows and notifies, which leaves the view empty.
   */
  public final void setItems(ArrayList<Coupon> list)
  {
    this.items.clear();
    if (list != null) {
      this.items.addAll(list);
    }
    notifyDataSetChanged();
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
      convertView = LayoutInflater.from(this.context).inflate(R.layout.liquan_item, parent, false);
    }
    TextView moneyView = ViewUtils.findView(convertView, R.id.liquan_money);
    TextView titleView = ViewUtils.findView(convertView, R.id.liquan_title);
    TextView descView = ViewUtils.findView(convertView, R.id.liquan_desc);
    TextView timeView = ViewUtils.findView(convertView, R.id.liquan_time);
    ImageView stateImage = ViewUtils.findView(convertView, R.id.stateimg);
    Coupon coupon = this.items.get(position);
    // For a null entry the row is returned as inflated or recycled, so it keeps whatever it showed
    // before.
    if (coupon != null)
    {
      moneyView.setText(coupon.getMoney());
      titleView.setText(coupon.getCouponName());
      descView.setText(coupon.getDesc());
      timeView.setText(coupon.getExpireDate());
      if (0 == this.state) {
        convertView.setOnClickListener(new CouponClickListener(this.context, coupon));
      }
      // The badge's visibility is changed only on the unusable tab when the state name is not
      // empty. Otherwise it keeps the value from the layout or from the view's previous use.
      if ((2 == this.state) && (!TextUtils.isEmpty(coupon.getStateName())))
      {
        if (coupon.getStateName().equals("已用完"))
        {
          stateImage.setVisibility(View.VISIBLE);
          stateImage.setImageResource(R.drawable.yiyongwan);
        }
        else if (coupon.getStateName().equals("已过期"))
        {
          stateImage.setVisibility(View.VISIBLE);
          stateImage.setImageResource(R.drawable.yiguoqi);
        }
        else
        {
          stateImage.setVisibility(View.GONE);
        }
      }
    }
    return convertView;
  }
}
