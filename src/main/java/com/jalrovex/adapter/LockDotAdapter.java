/*
 * Draws nine square dots and marks as selected each position found in the base adapter's data,
 * which holds the chosen positions as Integers.
 */
package com.jalrovex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

public final class LockDotAdapter
  extends BaseDataAdapter<Integer>
{
  public LockDotAdapter(LayoutInflater inflater)
  {
    super(inflater);
  }
  
  @Override
  public final int getCount()
  {
    return 9;
  }
  
  @Override
  public final Object getItem(int position)
  {
    return Integer.valueOf(position);
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // A new view is built on every call and convertView is ignored, so each dot reflects the
    // current selection.
    View dotView = new View(getContext());
    int dotSize = (int)AppUtils.getDotSize(getContext());
    dotView.setLayoutParams(new AbsListView.LayoutParams(dotSize, dotSize));
    if (getAllDatas().contains(Integer.valueOf(position)))
    {
      dotView.setBackgroundResource(R.drawable.lock_dot_selected);
    }
    else
    {
      dotView.setBackgroundResource(R.drawable.lock_dot);
    }
    return dotView;
  }
}
