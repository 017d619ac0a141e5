/*
 * Decides whether to show a full-screen registration-reward popup, and offers two related helpers:
 * an Intent flag marking that an activity was started from the registration flow, and an exit
 * warning dialog for leaving identity verification. checkAndShow goes on only when SHOW_REG_POP is
 * true, no user phone is stored and the first-in flag is still true. The popup sets that flag to
 * false when it is dismissed, so it appears at most once.
 */
package com.jalrovex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

public class RegActivityPop {

    private static final String PARAM_FROM_REG_ACTIVITY = "PARAM_FROM_REG_ACTIVITY";

    public static void checkAndShow(final Context mContext, final View basePop) {
        // With SHOW_REG_POP false, the method returns here.
        if (!SHOW_REG_POP)
            return ;

        // 登录状态
        AppConfig.getInstance(mContext);
        // A stored phone number counts as logged in, and no popup is shown.
        if (!TextUtils.isEmpty(AppConfig.getUserPhone())) {
            return ;
        }
        // 第一次进入app的时候, 第二次不提示了
        // 第一次进入app还没登录的时候,不用排除, 登录的时候再弹注册奖励(那时就为false了)
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The flag defaults to true, so a fresh install passes this check.
        if (!mPref.getBoolean(SP_APP_FIRST_IN, true))
            return ;

        // Posting to the anchor view delays showing until its message queue runs the task, after
        // the view is attached and can give the popup a window token.
        basePop.post(new Runnable() {
            @Override
            public void run() {
                showPopUp(mContext, basePop);
            }
        });
    }

    /**
     * Pairs with isFromRegActivity, which reads the same extra and defaults to false.
     */
    public static Intent setFromRegActivity(Intent intent) {
        return intent.putExtra(PARAM_FROM_REG_ACTIVITY, true);
    }

    public static boolean isFromRegActivity(Activity mActivity) {
        return mActivity.getIntent().getBooleanExtra(PARAM_FROM_REG_ACTIVITY, false);
    }

    public static void showExitWarning(final Context mContext, DialogInterface.OnClickListener onClickListener) {
        DialogInterface.OnClickListener cancelListener;
        // A null listener selects the built-in cancel action below; any other listener replaces it
        // entirely.
        if (onClickListener == null) {
            cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 取消实名认证, 清理当前用户的信息
                    AppUtils.gotoCleanIdentity(mContext, false);
                }
            };
        } else {
            cancelListener = onClickListener;
        }
        PopTextDialog popDialog = new PopTextDialog.Builder(mContext)
                .setTitle(R.string.dialog_title)
                .setMessage("若未实名认证成功，将无法激活礼券哦!")
                .setNegativeButton("放弃激活", cancelListener) // 取消, 清理当前用户的信息
                .setPositiveButton("继续认证", new DialogInterface.OnClickListener() {

                    // The continue button's listener does nothing.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();

        popDialog.show();
    }

    static void showPopUp(final Context mContext, View convertView) {

        final PopupWindow window = new PopupWindow(mContext);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.view_reg_activity, null);

        mView.findViewById(R.id.active).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                AppUtils.gotoInputReferrer(mContext, "注册时应该填写的邀请码, 请及时填写激活礼券哦 :)");
            }
        });

        mView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        // Any dismissal clears the first-in flag, whether through either button, a tap outside or
        // back. apply writes it in the background.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 弹窗显示了一次后就不再显示
                SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                mPref.edit().putBoolean(SP_APP_FIRST_IN, false).apply();
            }
        });
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        window.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable, so the full-screen popup takes input until it is dismissed.
        window.setFocusable(true);
        window.setContentView(mView);
        window.showAtLocation(convertView, Gravity.CENTER, 0, 0);
    }

    private static final String SP_APP_FIRST_IN = "APP_FIRST_IN";
    private static final boolean SHOW_REG_POP = Boolean.parseBoolean("false");
}
