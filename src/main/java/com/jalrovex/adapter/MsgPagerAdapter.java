package com.jalrovex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over pages built up front (the tab pages of the coupon and message screens).
 */
public final class MsgPagerAdapter
  extends PagerAdapter
{
  private List<View> pages;
  
  public MsgPagerAdapter(List<View> pages)
  {
    this.pages = pages;
  }
  
  @Override
  public final int getCount()
  {
    // A null page list shows an empty pager instead of throwing.
    return this.pages == null ? 0 : this.pages.size();
  }
  
  @Override
  public final boolean isViewFromObject(View view, Object object)
  {
    // Each page view is its own key, because instantiateItem returns the view itself.
    return view == object;
  }
  
  @Override
  public final void destroyItem(ViewGroup container, int position, Object object)
  {
    container.removeView((View)object);
  }
  
  @Override
  public final Object instantiateItem(ViewGroup container, int position)
  {
    // The same view is added again each time. A view can have only one parent, so destroyItem must
    // have removed it first.
    View page = this.pages.get(position);
    container.addView(page);
    return page;
  }
}
