/*
 * Applies investor-list results to ProductInvestorActivity while the activity is not stopped. A
 * page message stores pageData, and two list messages show investors in append or replace mode. An
 * error message shows a toast, then ends the refresh or signals a load-more error, depending on
 * arg1.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;

import java.util.ArrayList;

final class ProductInvestorCallback implements Handler.Callback {

    /**
     * The activity whose pageData and refreshLayout the messages update.
     */
    final ProductInvestorActivity productInvestorActivity;

    ProductInvestorCallback(ProductInvestorActivity productInvestorActivity) {
        super();

        this.productInvestorActivity = productInvestorActivity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // This stays true, so every message handled here, unknown codes included, stops the
        // Handler's own handleMessage.
        boolean isConsumed = true;

        if (productInvestorActivity.isStopped()) {
            // Returning false while stopped leaves the message to the Handler's own handleMessage.
            return false;
        }

        switch (msg.what) {
            case 1048577:
                productInvestorActivity.pageData = (PageData) msg.obj;
                break;
            case 1048578:
                // true appends, as load-more, and false replaces the list, as a refresh.
                productInvestorActivity.showInvestors(
                        (ArrayList) msg.obj,
                        true);
                break;
            case 1048579:
                productInvestorActivity.showInvestors(
                        (ArrayList) msg.obj,
                        false
                );
                break;
            case 1048576:
                // 刷新失败
                if (msg.obj != null) {
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        productInvestorActivity.showToast(msg.obj.toString());
                    } else {
                        productInvestorActivity.showToast(productInvestorActivity.getString(R.string.friendly_error_toast));
                    }
                }

                // arg1 为 0 表示刷新，否则为加载更多
                if (msg.arg1 == 0) {
                    productInvestorActivity.refreshLayout.refreshComplete();
                } else {
                    productInvestorActivity.refreshLayout.loadMoreError(-1, null);
                }
                break;
            default:
                break;
        }

        return isConsumed;
    }
}
