/*
 * Handles product detail results for ProductDetailActivity and dismisses a showing progress dialog
 * on every message. A list holding exactly one product is bound to the screen, marked loaded and
 * followed by the earnings calculator. Any other list becomes an error message re-sent through the
 * activity's handler. Error messages show a toast. The callback always returns false.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;

import java.util.ArrayList;

final class ProductDetailCallback implements Handler.Callback {

    final ProductDetailActivity productDetailActivity;

    ProductDetailCallback(ProductDetailActivity productDetailActivity) {
        super();

        this.productDetailActivity = productDetailActivity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final boolean handleMessage(Message msg) {
        // The null and isShowing checks mean dismiss runs only on a visible dialog, whatever the
        // message code.
        if(productDetailActivity.progressDialog !=null && productDetailActivity.progressDialog.isShowing()){
            productDetailActivity.progressDialog.dismiss();
        }

        switch (msg.what) {
            case 1048585:
                // 成功
                ArrayList<ProductInfo> msgDatas = (ArrayList<ProductInfo>) msg.obj;
                // For example, a null list, an empty list or a list of two products all take this
                // path. The error is sent as a new message rather than shown here, and break skips
                // the binding.
                if (null == msgDatas || msgDatas.size() != 1) {
                    Message message = Message.obtain();
                    message.what = 1048576;
                    message.obj = "读取到空数据！";
                    productDetailActivity.handler.sendMessage(message);
                    break;
                }

                productDetailActivity.product = msgDatas.get(0);
                productDetailActivity.bindProduct(productDetailActivity.product);
                productDetailActivity.detailLoaded = true;
                productDetailActivity.showEarnCalculator();
                break;
            case 1048576:
                // 刷新失败
                if (msg.obj != null) {
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        productDetailActivity.showToast(msg.obj.toString());
                    } else {
                        productDetailActivity.showToast(productDetailActivity.getString(R.string.friendly_error_toast));
                    }
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback for every
        // message.
        return false;
    }
}
