// Stand-in for Umeng feedback's com.umeng.fb.SyncListener: told on the main thread when a sync ends.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    /** Developer replies that this conversation did not hold before the sync. */
    void onReceiveDevReply(List<Reply> replies);

    /** User replies that the sync has sent. */
    void onSendUserReply(List<Reply> replies);
}
