/*
 * Applies group list results to FragmentProductsGroup on the main thread, returning false once the
 * fragment has no activity or is detached. There is no paging: a list message always replaces the
 * adapter's data. Both the list and the error message end the refresh with no page info. Errors
 * toast obj's text, or the generic message when it is empty.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.financemaster.R;

import java.util.ArrayList;

final class ProductsGroupCallback implements Handler.Callback {
    final FragmentProductsGroup fragment;

    ProductsGroupCallback(FragmentProductsGroup fragment) {
        this.fragment = fragment;
    }

    public final boolean handleMessage(Message msg) {
        if (this.fragment.getActivity() == null)
            return false;

        if (this.fragment.isDetached()) {
            return false;
        }
        ArrayList groups;

        boolean result = true;

        switch (msg.what) {
            case 1048576:
                if (msg.obj != null) {
                    String errTips = msg.obj.toString();
                    if (TextUtils.isEmpty(errTips))
                        this.fragment.showToast(this.fragment
                                .getString(R.string.friendly_error_toast));
                    else {
                        this.fragment.showToast(errTips);
                    }
                }
                this.fragment.refreshLayout.refreshComplete(null);
                break;
            case 1048585:
                groups = (ArrayList) msg.obj;

                this.fragment.adapter.updateData(groups, false);
                this.fragment.refreshLayout.refreshComplete(null);
                break;
        }

        // result is never changed, so unknown codes are also reported as handled.
        return result;
    }
}
