/*
 * Handles a click on a main-list row by reading that row's MainData when the click happens and
 * routing on its click type. With "native", a type of "0" opens the snap-up screen and any other
 * type opens product detail by product id; an empty id logs the item and shows a toast. With "web"
 * and a non-empty URL, the web screen opens with the URL, the title and a token flag set to true,
 * and a welcome-page URL is swapped for one carrying the invite code. Any other click type, or
 * "web" with an empty URL, does nothing.
 */
package com.jalrovex.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalrovex.data.MainData;
import com.jalrovex.finance.ProductDetailActivity;
import com.jalrovex.finance.SnapUpActivity;
import com.jalrovex.finance.WebActivity;
import com.jalrovex.util.AppConfig;

/**
 * Keeps only the adapter and a row index; MainAdapter.getView creates a new instance on every
 * bind, so a recycled row always points at its current position.
 */
final class ItemClickListener implements View.OnClickListener {
    final MainAdapter adapter;
    final int position;

    ItemClickListener(MainAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /** 点击一个Item */
    @Override
    public final void onClick(View view) {
        // The item is read at click time from the adapter's current list, not captured at bind
        // time, so the position must still be valid in that list.
        MainData mainData = adapter.getAllDatas().get(position); // 当前项数据
        // 直接打开页面
        if ("native".equals(mainData.getClickType())) {
            if (!TextUtils.isEmpty(mainData.getProductId())) {
            	// 抢购
                if("0".equals(mainData.getType())){
                	Intent intent = SnapUpActivity.buildIntent(adapter.getContext(), mainData);
                	adapter.getContext().startActivity(intent);
                }
                // 打开产品详情页面的指定pdid
                else{
                	Intent intent = ProductDetailActivity.newIntentById(adapter.getContext(),
                            mainData.getProductId());
                	adapter.getContext().startActivity(intent);
 
                }
            } else {
                Log.e("MainAdapter", "MainData->" + mainData);
                Toast.makeText(adapter.getContext(), "产品pdid为空！", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        // 打开web页面
        else if ("web".equals(mainData.getClickType())
                && !TextUtils.isEmpty(mainData.getUrl())) {
            String uri = mainData.getUrl();
            Intent intent = new Intent(adapter.getContext(), WebActivity.class);
            
            // Called for its effect before the static getInviteCode, which is read without a
            // context.
            AppConfig.getInstance(adapter.getContext());
            String yqm = AppConfig.getInviteCode();
            // welcome.html 页面附带邀请码
            if(uri.contains("http://www.wealth-app.example/static/share/welcome.html") 
            		&& !TextUtils.isEmpty(yqm)){
            	// The whole URL is replaced, so any query or fragment on the original welcome-page
            	// URL is dropped when an invite code exists.
            	uri = "http://www.wealth-app.example/static/share/welcome.html?yqm=" + yqm;
            }
            
            // These three extra keys are what WebActivity is given; the token flag is set to true
            // for every web item.
            intent.putExtra("WEBPAGE_NEEDTOKEN", true);
            intent.putExtra("WEBPAGE_URL", uri);
            intent.putExtra("WEBPAGE_TITLE", mainData.getTitle());
            adapter.getContext().startActivity(intent);
        }
    }
}
