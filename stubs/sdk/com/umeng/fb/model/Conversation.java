// Stand-in for Umeng feedback's com.umeng.fb.model.Conversation. The device's SharedPreferences play
// Umeng's server: sync() sends the unsent user replies to it and receives the replies stored there
// that this object does not hold yet.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {

    private static final String KEY_REPLIES = "conversation_replies";

    private final Context context;
    private final List<Reply> replies = new ArrayList<Reply>();

    public Conversation(Context context) {
        this.context = context.getApplicationContext();
        replies.addAll(load());
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    /** Adds the user's text as an unsent reply; the next sync sends it. */
    public void addUserReply(String content) {
        replies.add(new Reply(UUID.randomUUID().toString(), content, Reply.TYPE_USER_REPLY,
                System.currentTimeMillis(), Reply.STATUS_NOT_SENT));
    }

    /** Runs on the main thread's queue and tells the listener there, as the SDK does. */
    public void sync(final SyncListener listener) {
        for (Reply reply : replies) {
            if (Reply.STATUS_NOT_SENT.equals(reply.status)) {
                reply.status = Reply.STATUS_SENDING;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Reply> sent = new ArrayList<Reply>();
                List<Reply> received = new ArrayList<Reply>();
                syncNow(sent, received);
                if (listener != null) {
                    listener.onSendUserReply(sent);
                    listener.onReceiveDevReply(received);
                }
            }
        });
    }

    private synchronized void syncNow(List<Reply> sent, List<Reply> received) {
        List<Reply> stored = load();
        for (Reply reply : replies) {
            if (Reply.STATUS_SENDING.equals(reply.status)) {
                reply.status = Reply.STATUS_SENT;
                stored.add(reply);
                sent.add(reply);
            }
        }
        for (Reply reply : stored) {
            if (!holds(reply.reply_id)) {
                int at = replies.size();
                while (at > 0 && replies.get(at - 1).created_at > reply.created_at) {
                    at--;
                }
                replies.add(at, reply);
                if (Reply.TYPE_DEV_REPLY.equals(reply.type)) {
                    received.add(reply);
                }
            }
        }
        save(stored);
    }

    private boolean holds(String replyId) {
        for (Reply reply : replies) {
            if (reply.reply_id.equals(replyId)) {
                return true;
            }
        }
        return false;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(FeedbackAgent.PREFS, Context.MODE_PRIVATE);
    }

    private List<Reply> load() {
        List<Reply> list = new ArrayList<Reply>();
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_REPLIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                list.add(new Reply(json.getString("reply_id"), json.getString("content"),
                        json.getString("type"), json.getLong("created_at"), Reply.STATUS_SENT));
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }

    private void save(List<Reply> list) {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : list) {
                array.put(new JSONObject().put("reply_id", reply.reply_id).put("content", reply.content)
                        .put("type", reply.type).put("created_at", reply.created_at));
            }
        } catch (JSONException e) {
            return;
        }
        prefs().edit().putString(KEY_REPLIES, array.toString()).commit();
    }
}
