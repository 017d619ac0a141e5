/*
 * Pages through short earnings texts, one TextView per entry, and rebuilds all pages whenever
 * setTexts replaces the list. Each page gets a click listener that holds this adapter. The enabled
 * flag given at construction is kept in a package-visible field next to the inflater.
 */
package com.jalrovex.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovex.financemaster.R;

import java.util.ArrayList;
import java.util.Arrays;

public final class EarnTextPagerAdapter
  extends PagerAdapter
{
  boolean enabled = false;
  LayoutInflater inflater;
  private ArrayList<String> texts = new ArrayList(2);
  
  public EarnTextPagerAdapter(LayoutInflater inflater, boolean enabled)
  {
    this.inflater = inflater;
    this.enabled = enabled;
  }
  
  @Override
  public final int getCount()
  {
    return this.texts.size();
  }
  
  @Override
  public final int getItemPosition(Object object)
  {
    // POSITION_NONE whenever there are pages, so every page is rebuilt after setTexts.
    if (getCount() > 0) {
      return POSITION_NONE;
    }
    return super.getItemPosition(object);
  }
  
  @Override
  public final boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }
  
  @Override
  public final Object instantiateItem(ViewGroup container, int position)
  {
    TextView textView = (TextView)this.inflater.inflate(R.layout.tv_earn_text, container, false);
    String text = this.texts.get(position);
    // A null or empty entry shows as --.
    textView.setText(TextUtils.isEmpty(text) ? "--" : text);
    container.addView(textView);
    textView.setOnClickListener(new EarnTextClickListener(this));
    return textView;
  }
  
  @Override
  public final void destroyItem(ViewGroup container, int position, Object object)
  {
    // Pages are the TextViews returned by instantiateItem, so the object is removed directly.
    container.removeView((View)object);
  }
  
  /**
   * Replaces the list rather than appending to it. The array must not be null, because
   * Arrays.asList would throw.
   */
  public final void setTexts(String[] texts)
  {
    this.texts.clear();
    this.texts.addAll(Arrays.asList(texts));
    notifyDataSetChanged();
  }
}
