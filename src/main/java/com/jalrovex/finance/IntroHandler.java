/*
 * Handles the intro screen's start message 1001: when the activity's showIntro flag is set it adds
 * a new IntroFragment into intro_parent and hides the main intro view, otherwise it moves straight
 * on with openNextScreen. Any other code is ignored.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalrovex.financemaster.R;

final class IntroHandler extends Handler
{
    final IntroActivity activity;

    IntroHandler(IntroActivity activity)
    {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        switch(message.what)
        {
        case 1001:
        	if(activity.showIntro) {
                activity.introFragment = new IntroFragment();
                activity.introFragment.setClickListener(new IntroFragmentCallback(this));
                // The fragment is built and given its click listener even when the activity is
                // finishing, but it is added and the view hidden only while it is not;
                // commitAllowingStateLoss lets the commit go through even after state has been
                // saved.
                if(!activity.isFinishing()) {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.intro_parent, activity.introFragment);
                    ft.commitAllowingStateLoss();
                    activity.introMainView.setVisibility(View.GONE);
                }
        	} else {
                activity.openNextScreen();
        	}
            return;

        default:
            return;
        }
    }
}
