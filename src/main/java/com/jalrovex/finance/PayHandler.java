/*
 * Handles PayActivity's request results. Every message first dismisses both dialogs. Errors show a
 * toast. One code either relabels the charge type and writes the bind-card flag (when arg1 is
 * -2001) or toasts obj. A bank card or coupon list result is stored and the amount is recomputed
 * from the input. A product id result opens the product's detail screen, broadcasts a property
 * refresh and finishes the pay screen.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.jalrovex.adapter.ViewUtils;
import com.jalrovex.data.BankCard;
import com.jalrovex.data.CouponList;
import com.jalrovex.financemaster.R;
import com.jalrovex.ui.PayLiquanDialog;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

final class PayHandler extends Handler {

    /**
     * The pay screen whose bankCard, couponList, coupon and liquanDialog fields this handler sets.
     */
    final PayActivity payActivity;

    PayHandler(PayActivity payActivity) {
        super();

        this.payActivity = payActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // 进度条
        payActivity.dismissProgressDialog();
        payActivity.dismissLoadingDialog();

        switch (msg.what) {
            // 基本错误
            case 1048576:
                AppUtils.showToast(payActivity, "粗错了：" + msg.obj);
                break;
            case 1048577:
                // Only arg1 -2001 takes this branch. Any other arg1 toasts obj.
                if(msg.arg1 == -2001){
                    // rootView must contain R.id.chargeType, because the found view is used
                    // without a null check.
                    TextView chargeType = ViewUtils.findView(payActivity.rootView, R.id.chargeType);
                    chargeType.setText("添加银行卡进行支付");
                    AppConfig.getInstance(payActivity).setBindCardFlag("0");
                }else{
                    AppUtils.showToast(payActivity, "粗错了：" + msg.obj);
                }
                break;
            case 1048583:
                // 更新银行卡数据
                payActivity.bankCard = (BankCard) msg.obj;
                // This runs after the assignment, so refreshAmountFromInput sees the new bankCard.
                payActivity.refreshAmountFromInput();
                Log.d("PayActivity", "RechargeTypeData->" + payActivity.bankCard);
                break;
            case 1048595:
                // 刷新理券数据
                payActivity.couponList = (CouponList) msg.obj;
                // With a non-empty coupon list, filterCoupons runs first and then a new dialog
                // receives couponList's coupons.
                if (null != payActivity.couponList.getCoupons() && payActivity.couponList.getCoupons().size() > 0) {
                    payActivity.filterCoupons();
                    payActivity.liquanDialog = new PayLiquanDialog();
                    payActivity.liquanDialog.setOnLiquanChangeListener(payActivity);
                    payActivity.liquanDialog.updateLiquanData(payActivity, payActivity.couponList.getCoupons());
                } else {
                    // With no listed coupons but an existing coupon, a one-item dialog is built
                    // from it. With neither, liquanDialog becomes null.
                    if (null != payActivity.coupon) {
                        payActivity.liquanDialog = new PayLiquanDialog();
                        payActivity.liquanDialog.setOnLiquanChangeListener(payActivity);
                        List<CouponList.Coupon> coupons = new ArrayList<CouponList.Coupon>(1);
                        coupons.add(payActivity.coupon);
                        payActivity.liquanDialog.updateLiquanData(payActivity, coupons);
                    } else {
                        payActivity.liquanDialog = null;
                    }
                }

                // This runs in all three coupon branches, after liquanDialog has been rebuilt or
                // cleared.
                payActivity.refreshAmountFromInput();
                Log.d("PayActivity", "PayLiquanData->" + payActivity.couponList);
                break;
            case 1048592:
                // obj must be the product id String.
                final String fixedProductId = (String) msg.obj;
                payActivity.startActivity(InvestDetailActivity.createIntent(
                        payActivity, fixedProductId));
                payActivity.sendBroadcast(new Intent(
                        "com.jinding.PROPERTY_REFRESH_BCAST"));
                payActivity.finish();
                break;
            default:
                break;
        }
    }
}
