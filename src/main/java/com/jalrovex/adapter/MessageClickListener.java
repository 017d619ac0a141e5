package com.jalrovex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalrovex.data.MessageData;
import com.jalrovex.data.ProductInfo;
import com.jalrovex.finance.ProductDetailActivity;
import com.jalrovex.finance.PushReceiver;
import com.jalrovex.finance.SnapUpActivity;
import com.jalrovex.util.AppUtils;

/**
 * A message row opens its link (a relative one gets the host), else its product as the push
 * does: type 5 the snap-up screen, any other the product detail. Other messages open nothing.
 */
final class MessageClickListener implements View.OnClickListener {
    final MsgCenterAdapter adapter;
    final MessageData message;

    MessageClickListener(MsgCenterAdapter adapter, MessageData message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        Context context = adapter.context;
        Intent intent = null;
        String link = message.getLink();
        String productId = message.getProductId();
        // A link takes precedence over a product id when both are set. The page opens directly and
        // intent stays null.
        if (!TextUtils.isEmpty(link)) {
            AppUtils.openWebPage(context, message.getTitle(), PushReceiver.absoluteLink(context, link));
        } else if (!TextUtils.isEmpty(productId)) {
            // The snap-up screen takes a product object, but only the id is known. So a product
            // carrying just that id is built.
            if ("5".equals(message.getProductType())) {
                ProductInfo product = new ProductInfo();
                product.setProductId(productId);
                intent = SnapUpActivity.buildIntent(context, product, message.getProductType());
            } else {
                intent = ProductDetailActivity.newIntentById(context, productId);
            }
        }
        // A message with neither a link nor a product id leaves intent null, and the click does
        // nothing.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
