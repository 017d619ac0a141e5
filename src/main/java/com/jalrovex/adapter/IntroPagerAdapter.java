/*
 * Supplies two fixed intro pages, each an image with a caption taken from parallel arrays by
 * position. Each page's view id is set to its position, and destroyItem uses that id to find the
 * page and remove it from the container.
 */
package com.jalrovex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovex.financemaster.R;

public final class IntroPagerAdapter
  extends PagerAdapter
{
  private LayoutInflater inflater;
  /**
   * The page count comes from this array, so introTexts needs at least as many entries.
   */
  int[] imageIds = { R.drawable.intro_1, R.drawable.intro_2 };
  String[] introTexts;
  
  public IntroPagerAdapter(LayoutInflater inflater)
  {
    this.introTexts = new String[] { "每日福利,签到得积分", "资讯公告，精彩不错过" };
    this.inflater = inflater;
  }
  
  @Override
  public final int getCount()
  {
    return this.imageIds.length;
  }
  
  @Override
  public final boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }
  
  @Override
  public final void destroyItem(ViewGroup container, int position, Object object)
  {
    // Pages carry their position as view id (see instantiateItem).
    for (int index = 0; index < container.getChildCount(); index++)
    {
      // Only the first child with a matching id is removed.
      if (container.getChildAt(index).getId() == position)
      {
        container.removeViewAt(index);
        break;
      }
    }
  }
  
  @Override
  public final Object instantiateItem(ViewGroup container, int position)
  {
    // A new page is inflated on every call; no view is reused.
    View pageView = this.inflater.inflate(R.layout.intro_page, container, false);
    ImageView imageView = (ImageView)pageView.findViewById(R.id.intro_img);
    ((TextView)pageView.findViewById(R.id.intro_txt)).setText(this.introTexts[position]);
    imageView.setImageResource(this.imageIds[position]);
    pageView.setId(position);
    container.addView(pageView);
    return pageView;
  }
}
