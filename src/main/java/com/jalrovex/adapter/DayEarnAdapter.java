/*
 * Lists daily earnings as rows with a date, an amount and a horizontal bar whose width reflects
 * where the day's earning ranks among all distinct earnings. updateData rebuilds the sorted set of
 * distinct values after the base class stores the data, and getView sizes each bar from that set,
 * so the set must be rebuilt whenever the data changes. The first row's bar is red and the others
 * use the secondary text colour.
 */
package com.jalrovex.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovex.data.EarnDetail;
import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public final class DayEarnAdapter
  extends BaseDataAdapter<EarnDetail.DayEarnItem>
{
  private int contentWidth;
  /**
   * Evaluated after the base constructor returns, because field initializers run after
   * super(inflater).
   */
  private int minWidth = AppUtils.dpToPx(getContext(), 121.0F);
  private SortedSet<Float> sortedValues;
  
  public DayEarnAdapter(LayoutInflater inflater)
  {
    super(inflater);
  }
  
  @Override
  public final void updateData(List<EarnDetail.DayEarnItem> list, boolean append)
  {
    super.updateData(list, append);
    if (this.sortedValues != null) {
      this.sortedValues.clear();
    } else {
      this.sortedValues = new TreeSet<Float>();
    }
    // The set is rebuilt from all held rows, whether the update appended or replaced. Equal
    // earnings collapse into one entry, so ranks count distinct values.
    for (EarnDetail.DayEarnItem item : getAllDatas()) {
      this.sortedValues.add(item.getEarning());
    }
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      convertView = getInflater().inflate(R.layout.list_day_earn, parent, false);
      // Measured only when a row is first inflated, as the screen width less the row's horizontal
      // padding.
      this.contentWidth = (getContext().getResources().getDisplayMetrics().widthPixels - convertView.getPaddingLeft() - convertView.getPaddingRight());
    }
    TextView dateView = ViewUtils.findView(convertView, R.id.date);
    TextView earnView = ViewUtils.findView(convertView, R.id.earn);
    EarnDetail.DayEarnItem item = getAllDatas().get(position);
    dateView.setText(item.getDate());
    earnView.setText(String.valueOf(item.getEarning()));
    View barView = ViewUtils.findView(convertView, R.id.content);
    barView.setBackgroundResource(position == 0 ? R.color.text_red : R.color.text_second);
    setBarWidth(barView, Float.valueOf(item.getEarning()));
    return convertView;
  }
  
  // Bar width grows with the value's rank among all distinct earnings, from minWidth up to contentWidth.
  private int computeBarWidth(float value)
  {
    int width = 0;
    if (this.sortedValues != null && this.sortedValues.size() != 0)
    {
      int size = this.sortedValues.size();
      if (size <= 1) {
        width = value == 0.0F ? this.minWidth : (this.contentWidth + this.minWidth) / 2;
      } else if (size == 2) {
        // With two values, the smaller bar is 20 pixels short of the midpoint between minWidth and
        // contentWidth, or exactly minWidth if its value is zero. The larger bar sits at the
        // midpoint.
        width = value == this.sortedValues.first().floatValue() ? value == 0.0F ? this.minWidth : (this.contentWidth + this.minWidth) / 2 - 20
                : (this.contentWidth + this.minWidth) / 2;
      } else {
        // With three or more values the width steps linearly by rank. For minWidth 300,
        // contentWidth 1000 and values {1, 2, 3, 4}, the step is 700 / 3 ≈ 233, so value 3 at
        // index 2 gets 300 + 466 = 766 and value 4 reaches 1000.
        int min = this.minWidth;
        int max = this.contentWidth;
        Iterator<Float> iterator = this.sortedValues.iterator();
        int index = 0;
        while (iterator.hasNext() && value != iterator.next().floatValue()) {
          index++;
        }
        size--;
        width = (int)(min + index * ((float)(max - min) / size));
      }
    }
    else
    {
      Log.e("TodayEarnActivity", "mValues is null!!!!!!");
    }
    return width;
  }
  
  private void setBarWidth(View view, Float value)
  {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (layoutParams != null)
    {
      layoutParams.width = computeBarWidth(value.floatValue());
      view.setLayoutParams(layoutParams);
    }
  }
}
