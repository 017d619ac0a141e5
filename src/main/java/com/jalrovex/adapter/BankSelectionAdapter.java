/*
 * Binds each BankCard held by the base adapter to a row showing the bank's logo, name and
 * per-transaction and daily limits, and makes the row's content area clickable. Logos load through
 * the shared ImageLoader instance using the options built once in the constructor.
 */
package com.jalrovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrovex.data.BankCard;
import com.jalrovex.financemaster.R;

public final class BankSelectionAdapter
  extends BaseDataAdapter<BankCard>
{
  Context context;
  private DisplayImageOptions imageOptions;
  
  public BankSelectionAdapter(Context context, LayoutInflater inflater)
  {
    super(inflater);
    this.context = context;
    // Built once and reused for every row, so logos go into the memory and disk caches instead of
    // being fetched again as rows scroll back into view.
    this.imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = getInflater().inflate(R.layout.list_bank_selection_item, parent, false);
    }
    ImageView iconView = ViewUtils.findView(convertView, R.id.bank_icon);
    TextView nameView = ViewUtils.findView(convertView, R.id.bank_name);
    TextView descView = ViewUtils.findView(convertView, R.id.bank_desc);
    BankCard bank = getAllDatas().get(position);
    ImageLoader.getInstance().displayImage(bank.getBankLogo(), iconView, this.imageOptions);
    nameView.setText(bank.getBankName());
    // Both limits are divided by 10000 so they read in units of 万 (ten thousand), following the
    // pattern 单笔X万，单日Y万.
    descView.setText("单笔" + bank.getSingleLimit() / 10000 + "万，单日" + bank.getDailyLimit() / 10000 + "万");
    // The listener is given the adapter and this row's bank.
    ViewUtils.findView(convertView, R.id.bank_content_layout).setOnClickListener(new BankClickListener(this, bank));
    return convertView;
  }
}
