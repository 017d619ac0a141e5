/*
 * Shows fixed-term holdings as rows with a product name, settlement timing, a coupon marker and
 * two amounts. In today mode a row counts the days left to its end date. The current time is
 * corrected by a server time delta kept in the default shared preferences. Such a row shows
 * today's earnings and the held amount, or the date on which earnings are expected to appear.
 * Otherwise a row shows total earnings and the settlement amount, and addDays shifts a yyyy-MM-dd
 * date to produce that expected date.
 */
package com.jalrovex.adapter;

import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovex.data.IncomeSummary;
import com.jalrovex.financemaster.R;
import com.jalrovex.ui.ColorTriangle;
import com.jalrovex.util.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DingqiAdapter
  extends BaseDataAdapter<IncomeSummary.DingqiItem>
{
  private final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
  private final DecimalFormat moneyFormat = new DecimalFormat("0.00");
  private final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
  private boolean todayMode;
  
  public DingqiAdapter(LayoutInflater inflater, boolean todayMode)
  {
    super(inflater);
    this.todayMode = todayMode;
  }
  
  // Whole days left until the given date, measured against the server-corrected current time; -1 if it cannot be parsed.
  private int daysUntil(String date)
  {
    int days;
    try
    {
      days = 0;
      Calendar endCalendar = Calendar.getInstance();
      endCalendar.setTime(this.fullDateFormat.parse(date));
      // Milliseconds are not cleared, so the difference can carry leftover milliseconds.
      endCalendar.set(Calendar.HOUR_OF_DAY, 0);
      endCalendar.set(Calendar.MINUTE, 0);
      endCalendar.set(Calendar.SECOND, 0);
      long now = new Date().getTime();
      // Long.MAX_VALUE stands for no stored delta, in which case the device clock is used as it
      // is; otherwise the stored delta is subtracted from device time.
      long storedDelta = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("SP_SERVER_TIME_DELTA", Long.MAX_VALUE);
      long delta = storedDelta == Long.MAX_VALUE ? 0L : storedDelta;
      Calendar todayCalendar = Calendar.getInstance();
      todayCalendar.setTimeInMillis(now - delta);
      todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
      todayCalendar.set(Calendar.MINUTE, 0);
      todayCalendar.set(Calendar.SECOND, 0);
      long diff = endCalendar.getTimeInMillis() - todayCalendar.getTimeInMillis();
      // An end date on or before today leaves 0, which getView shows as 待结算. A difference of two
      // days less 400 ms of today's leftover milliseconds still rounds up to 2.
      if (diff > 0L) {
        days = (int)Math.ceil(diff / 8.64E7F);
      }
    }
    catch (Exception e)
    {
      days = -1;
    }
    return days;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      convertView = getInflater().inflate(R.layout.list_dingqi, parent, false);
      ViewUtils.findView(convertView, R.id.earn1);
      ViewUtils.findView(convertView, R.id.earn2);
    }
    TextView nameView = ViewUtils.findView(convertView, R.id.pName);
    TextView leftTimeView = ViewUtils.findView(convertView, R.id.pLeftTime);
    TextView earn1View = ViewUtils.findView(convertView, R.id.earn1);
    TextView earn2View = ViewUtils.findView(convertView, R.id.earn2);
    TextView earn1DescView = ViewUtils.findView(convertView, R.id.earn1Desc);
    TextView earn2DescView = ViewUtils.findView(convertView, R.id.earn2Desc);
    ColorTriangle couponMark = ViewUtils.findView(convertView, R.id.liquan_mark);
    IncomeSummary.DingqiItem item = getAllDatas().get(position);
    nameView.setText(item.getPdName());
    String endDate;
    try
    {
      // Reduces yyyy-MM-dd to MM-dd; an end date that does not parse is shown unchanged.
      endDate = this.shortDateFormat.format(this.fullDateFormat.parse(item.getEndDate()));
    }
    catch (Exception e)
    {
      endDate = item.getEndDate();
    }
    // The row shows -1 (an end date that does not parse) as the MM-dd date followed by 结算, 0 as
    // 待结算, and a positive count N as 还有N天到期.
    if (this.todayMode)
    {
      int days = daysUntil(item.getEndDate());
      if (days < 0) {
        leftTimeView.setText(endDate + "结算");
      } else if (days == 0) {
        leftTimeView.setText("待结算");
      } else {
        leftTimeView.setText("还有" + String.valueOf(days) + "天到期");
      }
    }
    else
    {
      leftTimeView.setText(endDate + "结算");
    }
    // Type "2" shows the 礼券 corner label. Any other type hides it, which also clears a label left
    // on a recycled row.
    if ("2".equals(item.getType()))
    {
      couponMark.setTriangleColor(-15031156);
      couponMark.setText("礼券", -1, AppUtils.dpToPx(getContext(), 11.0F));
      couponMark.setVisibility(View.VISIBLE);
    }
    else
    {
      couponMark.setVisibility(View.GONE);
    }
    if (this.todayMode)
    {
      // The period is parsed as an integer and month-day is cut from the result; a period or end
      // date that is not well formed shows the end date as read above instead.
      String showDate;
      try
      {
        // For example, end date 2020-01-10 and period 3 give addDays(..., -3) = 2020-01-08, which
        // is cut to 01-08.
        showDate = addDays(item.getEndDate(), -Integer.parseInt(item.getPeriod())).substring(5, 10);
      }
      catch (Exception e)
      {
        showDate = endDate;
      }
      // With earn status "0" the first figure becomes the smaller text 预计MM-dd日显示收益 instead of an
      // amount; an empty yesterday income shows 0.00.
      if ("0".equals(item.getEarnStatus()))
      {
        earn1View.setTextSize(12.0F);
        earn1View.setText("预计" + showDate + "日显示收益");
      }
      else if (TextUtils.isEmpty(item.getYesterdayIncome()))
      {
        earn1View.setText("0.00");
      }
      else
      {
        earn1View.setText(AppUtils.formatAmount(item.getYesterdayIncome(), 0));
      }
      earn1DescView.setText("今日收益(元)");
      earn2View.setText(AppUtils.formatAmount(item.getHoldAmount(), 0));
      earn2DescView.setText("持有金额(元)");
    }
    else
    {
      earn1View.setText(AppUtils.formatAmount(item.getTotalEarn(), 0));
      earn1DescView.setText("总收益(元)");
      earn2View.setText(AppUtils.formatAmount(item.getSettleAmount(), 0));
      earn2DescView.setText("结算总额(元)");
    }
    // The listener receives the adapter and the row position, not the item.
    ViewUtils.findView(convertView, R.id.content).setOnClickListener(new DingqiClickListener(this, position));
    return convertView;
  }
  
  /**
   * Parses with the default locale, unlike the Locale.CHINA formats held by instances, and returns
   * a yyyy-MM-dd string.
   */
  public static String addDays(String date, int days)
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    Date parsed = null;
    try
    {
      parsed = format.parse(date);
    }
    catch (Exception e)
    {
      // A date that does not parse is handed back as it is.
      return date;
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(parsed);
    // One extra day is added, so addDays("2020-01-10", -3) gives "2020-01-08".
    calendar.add(Calendar.DAY_OF_MONTH, days + 1);
    return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
  }
}
