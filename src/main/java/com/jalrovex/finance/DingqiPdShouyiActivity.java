/*
 * Lists the daily earnings of one fixed-term investment. createIntent packs the DailyYield list
 * into the intent, and onCreate turns each entry into a DayEarnItem with its yield as a float and
 * its date, then hands them to the adapter. An absent or empty list shows a toast and closes the
 * screen.
 */
package com.jalrovex.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.adapter.DayEarnAdapter;
import com.jalrovex.data.EarnDetail;
import com.jalrovex.data.InvestDetail;
import com.jalrovex.financemaster.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DingqiPdShouyiActivity extends BaseActivity {

    private DayEarnAdapter adapter;

    /**
     * A list that is not Serializable is logged and left out of the intent, which onCreate then
     * treats as having no data.
     */
    public static Intent createIntent(Context context, List<InvestDetail.DailyYield> dailyData) {
        Intent it = new Intent(context, DingqiPdShouyiActivity.class);
        if (dailyData instanceof Serializable) {
            it.putExtra("PARAM_DAILY_DATA", (Serializable) dailyData);
        } else {
            Log.e("DingqiPdShouyiActivity", "参数错误");
        }
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouyi_list);
        initViews();

        // 显示收益明细
        final List<InvestDetail.DailyYield> dailyData = (List<InvestDetail.DailyYield>) getIntent().getSerializableExtra("PARAM_DAILY_DATA");
        // Null and zero-size lists take the same path: a "no earnings yet" toast, then finish().
        if (null != dailyData && dailyData.size() != 0) {
            // The list is sized to the input, because each DailyYield becomes exactly one
            // DayEarnItem in the same order.
            final List<EarnDetail.DayEarnItem> tempDayEarnList = new ArrayList<EarnDetail.DayEarnItem>(dailyData.size());
            for (InvestDetail.DailyYield item : dailyData) {
                EarnDetail.DayEarnItem earnItem = new EarnDetail.DayEarnItem();
                earnItem.setEarning(Float.valueOf(item.getYield()).floatValue());
                earnItem.setDate(item.getDate());
                tempDayEarnList.add(earnItem);
            }
            // The second argument is passed as false on every call here.
            adapter.updateData(tempDayEarnList, false);
        } else {
            showToast("还未产生收益哦");
            finish();
        }
    }

    private void initViews() {
        TextView tv = (TextView) this.findViewById(R.id.header_title);
        tv.setText("收益明细");
        tv.setVisibility(View.VISIBLE);

        View v = this.findViewById(R.id.header_back);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new BackClickListener(this));

        // The earnings header and divider of this layout are hidden on this screen.
        this.findViewById(R.id.earns).setVisibility(View.GONE);
        this.findViewById(R.id.divider).setVisibility(View.GONE);

        ListView listView = (ListView) this.findViewById(R.id.list_content);
        adapter = new DayEarnAdapter(this.getLayoutInflater());
        listView.setAdapter(adapter);
    }

}
