// Stand-in for Umeng feedback's com.umeng.fb.FeedbackAgent: the conversation and the user's contact
// are kept on the device (SharedPreferences) instead of Umeng's server.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {

    public static final String PREFS = "umeng_feedback";
    private static final String KEY_CONTACT = "user_contact";
    private static final String KEY_CONTACT_UPLOADED = "user_contact_uploaded";

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }

    /** The stored user info, or null when none was set. */
    public UserInfo getUserInfo() {
        String stored = prefs().getString(KEY_CONTACT, null);
        if (stored == null) {
            return null;
        }
        Map<String, String> contact = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(stored);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                contact.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.setContact(contact);
        return info;
    }

    public void setUserInfo(UserInfo info) {
        JSONObject json = new JSONObject();
        Map<String, String> contact = info.getContact();
        if (contact != null) {
            for (Map.Entry<String, String> entry : contact.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    // a null key is dropped
                }
            }
        }
        prefs().edit().putString(KEY_CONTACT, json.toString()).putBoolean(KEY_CONTACT_UPLOADED, false).commit();
    }

    /** Sends the stored user info (here: marks it sent); false when there is none. Blocking call. */
    public boolean updateUserInfo() {
        if (!prefs().contains(KEY_CONTACT)) {
            return false;
        }
        prefs().edit().putBoolean(KEY_CONTACT_UPLOADED, true).commit();
        return true;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
