package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.financemaster.R;

import java.util.ArrayList;

final class ProductsGroupCallback implements Handler.Callback {
    final FragmentProductsGroup fragment;

    ProductsGroupCallback(FragmentProductsGroup fragmentSubscribeGroup) {
        this.fragment = fragmentSubscribeGroup;
    }

    public final boolean handleMessage(Message paramMessage) {
        if (this.fragment.getActivity() == null)
            return false;

        if (this.fragment.isDetached()) {
            return false;
        }
        ArrayList localArrayList;

        boolean result = true;

        switch (paramMessage.what) {
            case 1048576:
                if (paramMessage.obj != null) {
                    String errTips = paramMessage.obj.toString();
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
                localArrayList = (ArrayList) paramMessage.obj;

                this.fragment.adapter.updateData(localArrayList, false);
                this.fragment.refreshLayout.refreshComplete(null);
                break;
        }

        return result;
    }
}
