/*
 * A modal dialog that neither the back key nor an outside touch can close, showing a layout whose
 * gear view starts its animation during construction, so the caller must dismiss it.
 */
package com.jalrovex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.jalrovex.financemaster.R;

public class PayLoadingDialog extends Dialog {

    public PayLoadingDialog(Context context) {
        this(context, R.style.dialog);
    }

    public PayLoadingDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.view_pay_loading_dialog, null);
        view.findViewById(R.id.loading_gear).startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.pay_loading_gear_anim));
        setContentView(view);
    }
}
