/*
 * Listens for user-center broadcasts while FragmentUserCenter is attached and maps each action to
 * an immediate refresh, a delayed refresh or a new-message dot.
 */
package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

final class UserCenterReceiver extends BroadcastReceiver
{

    final FragmentUserCenter userCenter;

    UserCenterReceiver(FragmentUserCenter fragment)
    {
        super();
        userCenter = fragment;
    }

    public final void onReceive(Context context, Intent intent)
    {
        if(intent == null || userCenter.isDetached())
            return;
        Log.d("FragmentUserCenter", "onReceive");
        if("com.jinding.USERINFO_REFRESH_BCAST".equals(intent.getAction())) {
        Log.d("FragmentUserCenter", "USERINFO_REFRESH_BCAST");
            if(userCenter.refreshLayout != null)
                userCenter.refreshLayout.autoRefresh();
        } else if("com.jinding.USERINFO_REFRESH_BCAST_DEALY".equals(intent.getAction())) {
            Log.d("FragmentUserCenter", "USERINFO_REFRESH_BCAST_DEALY");
            // 0x100019 is 1048601, the code that UserCenterHandler answers with autoRefresh; it is
            // sent after 180000 ms, which is three minutes.
            userCenter.userInfoHandler.sendEmptyMessageDelayed(0x100019, 180000L);
        } else if("ACTION_NEW_PUSH_MSG".equals(intent.getAction())) {
            Log.d("FragmentUserCenter", "ACTION_NEW_PUSH_MSG");
            // A new push message only makes the dot visible.
            userCenter.msgPointView.setVisibility(View.VISIBLE);
        }
    }
}
