/*
 * Applies the results of the user center's requests to FragmentUserCenter. Every message first
 * ends the pull-to-refresh. Then 1048589 copies the returned UserInfo into AppConfig and redraws
 * the profile, 1048599 opens the bank screen that matches the card's pay channel, 1048601 starts a
 * new refresh, and 10000 clears the token and broadcasts an exit. Messages are dropped once the
 * fragment is detached, or before its refresh layout exists.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.BankCard;
import com.jalrovex.data.UserInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppConfig;

final class UserCenterHandler extends Handler
{
    final FragmentUserCenter userCenter;

    UserCenterHandler(FragmentUserCenter fragment)
    {
        super();
        userCenter = fragment;
    }

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        if (userCenter.isDetached() || userCenter.refreshLayout == null)
            return;
        // Ending the refresh before the switch stops the spinner for every code, including ones
        // not handled below.
        userCenter.refreshLayout.refreshComplete(null);
        switch (message.what)
        {
        case 1048576:
            userCenter.showToast((new StringBuilder("出问题啦,")).append(message.obj).toString());
            return;

        case 1048589:
            UserInfo userInfo = (UserInfo)message.obj;
            if (userInfo != null) {
                String userName = userInfo.getUserName();
                String bindCardFlag = userInfo.getBindCardFlag();
                AppConfig.getInstance(userCenter.getActivity());
                AppConfig.setPayPassword(userInfo.getPayPassword());
                // A non-empty pay password is announced to the rest of the app through a local
                // broadcast.
                if(!TextUtils.isEmpty(userInfo.getPayPassword()))
                    LocalBroadcastManager.getInstance(userCenter.getActivity()).sendBroadcast(new Intent("ACTION_PAY_PWD_SET"));
                // Name and invite code are stored only together and only when the name is
                // non-empty, so an empty name keeps both previous values.
                if(!TextUtils.isEmpty(userName)) {
                    AppConfig.setUserName(userName);
                    AppConfig.setInviteCode(userInfo.getInviteCode());
                }
                // The risk level must parse as an int after trimming, so " 3 " gives 3; text that
                // does not parse is logged and the stored level is left as it was.
                if(!TextUtils.isEmpty(userInfo.getRiskLevel()))
                    try
                    {
                        AppConfig.setRiskLevel(Integer.valueOf(userInfo.getRiskLevel().trim()).intValue());
                    }
                    catch(NumberFormatException numberformatexception)
                    {
                        Log.e("FragmentUserCenter", numberformatexception.toString());
                    }
                if(!TextUtils.isEmpty(userInfo.getUserId()))
                    AppConfig.setUserId(userInfo.getUserId());
                AppConfig.getInstance(userCenter.getActivity());
                AppConfig.setSession(userInfo);
                String photo = userInfo.getPhoto();
                Log.d("FragmentUserCenter", (new StringBuilder("pic=")).append(photo).toString());
                // The photo URL is the domain with the photo path appended directly, with no
                // separator added; it is loaded into photoView and saved. An empty path falls back
                // to the default image and clears userPhotoUrl.
                if (!TextUtils.isEmpty(photo)) {
                    AppConfig.getInstance(userCenter.getActivity());
                    userCenter.userPhotoUrl = new StringBuilder(String.valueOf(AppConfig.getDomain())).append(photo).toString();
                    FragmentUserCenter.loadPhoto(userCenter.photoView, userCenter.userPhotoUrl);
                    AppConfig.getInstance(userCenter.getActivity());
                    AppConfig.setPhotoUrl(userCenter.userPhotoUrl);
                } else {
                    userCenter.userPhotoUrl = "";
                    userCenter.photoView.setImageResource(R.drawable.photo_default);
                }
                AppConfig.getInstance(userCenter.getActivity());
                AppConfig.setBindCardFlag(bindCardFlag);
                // refreshUserInfo runs last, after all AppConfig values and the photo are set.
                userCenter.refreshUserInfo();
            }
            return;

        case 1048599:
            BankCard bankcard = (BankCard)message.obj;
            if(bankcard != null) {
                Intent intent = new Intent();
                // Each pay channel name picks its own binding or charge screen, and the first two
                // pass the stored user name as the real name. A channel not listed here shows an
                // upgrade toast and opens nothing, and a null card does nothing.
                if ("llzf".equals(bankcard.getPayChannel())) {
                    intent.setClass(userCenter.getActivity(), BindingCardActivity.class);
                    AppConfig.getInstance(userCenter.getActivity());
                    intent.putExtra("BindingCardActivity_REALNAME", AppConfig.getUserName());
                } else if ("ebatong".equals(bankcard.getPayChannel())) {
                    intent.setClass(userCenter.getActivity(), EBatBindActivity.class);
                    AppConfig.getInstance(userCenter.getActivity());
                    intent.putExtra("BindingCardActivity_REALNAME", AppConfig.getUserName());
                } else if ("ldys".equals(bankcard.getPayChannel())) {
                    // The ldys screen gets its intent from LianDongChargeActivity.createIntent
                    // with the card's bank name, its number and its single limit as text.
                    intent = LianDongChargeActivity.createIntent(userCenter.getActivity(), bankcard.getBankName(), bankcard.getCardNumber(), String.valueOf(bankcard.getSingleLimit()));
                } else {
                    userCenter.showToast("由于系统升级，请您下载最新版进行操作");
                    return;
                }
                userCenter.startActivity(intent);
            }
            return;

        case 1048601:
            userCenter.refreshLayout.autoRefresh();
            return;

        case 10000:
            AppConfig.getInstance(userCenter.getActivity());
            AppConfig.clearToken();
            userCenter.showToast(userCenter.getString(R.string.login_outoftime));
            // The fragment does not finish anything itself here; it only clears the token, shows
            // the toast and broadcasts the exit action.
            userCenter.getActivity().sendBroadcast(new Intent("Constants.MSG_EXIT"));
            return;

        default:
            return;
        }
    }
}
