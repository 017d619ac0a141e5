/*
 * Feedback chat screen built on the Umeng feedback library. onCreate binds the views, takes the
 * default conversation, attaches ReplyAdapter, syncs the conversation and saves the user's phone
 * as contact info. ReplyAdapter reads the conversation's reply list on every call, renders
 * developer replies and user replies with different layouts, and shows send status only for user
 * replies. Sending and pull-to-refresh are passed to listener classes that receive the activity.
 */
package com.jalrovex.finance;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppConfig;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private ListView replyList;

	private Button sendButton;

	EditText contentInput;

	ReplyAdapter adapter;

	SwipeRefreshLayout refreshLayout;

	FeedbackAgent feedbackAgent;

	Conversation conversation;

	private Context context;

	/**
	 * BaseAdapter requires every getItemViewType result to be in 0 to count minus 1, so typeUser
	 * and typeDev must stay below this value.
	 */
	private final int viewTypeCount = 2;

	private final int typeUser = 0;

	private final int typeDev = 1;

	private final String tag = FeedBackActivity.class.getName();

	Handler handler = new FeedbackHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);

		context = this;

		initViews();

		feedbackAgent = new FeedbackAgent(this);
		// The conversation comes from a second FeedbackAgent instance, not from feedbackAgent.
		conversation = new FeedbackAgent(this).getDefaultConversation();
		adapter = new ReplyAdapter();
		replyList.setAdapter(adapter);
		syncConversation();
		saveContact();

	}

	/**
	 * Reuses the stored user info and contact map, creating each when null, then writes the same
	 * phone under both keys. The info is saved locally first, then UserInfoUpdateTask runs on a
	 * new thread.
	 */
	private void saveContact() {
		UserInfo info = feedbackAgent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		contact.put("KEY_UMENG_CONTACT_INFO_PLAIN_TEXT", AppConfig.getInstance(this).getUserPhone());
		contact.put("phone", AppConfig.getInstance(this).getUserPhone());
		info.setContact(contact);
		// 保存联系方式
		feedbackAgent.setUserInfo(info);
		
		// Sends the saved contact off the main thread.
		Thread thread = new Thread(new UserInfoUpdateTask(this));
		thread.start();
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.settings_feedback));
		title.setOnClickListener(this);

		TextView back = (TextView) findViewById(R.id.header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		replyList = (ListView) findViewById(R.id.fb_reply_list);
		sendButton = (Button) findViewById(R.id.fb_send_btn);
		contentInput = (EditText) findViewById(R.id.fb_send_content);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);

		sendButton.setOnClickListener(new FeedbackSendListener(this));

		refreshLayout.setOnRefreshListener(new FeedbackRefreshListener(this));
	}

	final class ReplyAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			// Counts are read from the live reply list, so notifyDataSetChanged is enough to show
			// new replies.
			return conversation.getReplyList().size();
		}

		@Override
		public final Object getItem(int position) {
			return conversation.getReplyList().get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final int getViewTypeCount() {
			return viewTypeCount;
		}

		@Override
		public final int getItemViewType(int position) {
			// "dev_reply" maps to typeDev and anything else to typeUser; recycled views are only
			// reused within one type, so the layout chosen in getView stays correct.
			return "dev_reply".equals(conversation.getReplyList().get(position).type) ? typeDev
					: typeUser;
		}

		@Override
		public final View getView(int position, View wrappedView, ViewGroup parent) {
			ReplyViewHolder holder;
			Reply item = conversation.getReplyList().get(position);
			
			// The layout is chosen only when a new view is inflated; a recycled view already
			// matches because of getItemViewType.
			if (wrappedView == null) {
				if ("dev_reply".equals(item.type)) {
					wrappedView = LayoutInflater.from(context).inflate(R.layout.custom_fb_dev_reply,
							null);
				} else {
					wrappedView = LayoutInflater.from(context)
							.inflate(R.layout.custom_fb_user_reply, null);
				}
				holder = new ReplyViewHolder();
				holder.content = (TextView) wrappedView.findViewById(R.id.fb_reply_content);
				holder.progress = (ProgressBar) wrappedView.findViewById(R.id.fb_reply_progressBar);
				holder.failedIcon = (ImageView) wrappedView.findViewById(R.id.fb_reply_state_failed);
				holder.date = (TextView) wrappedView.findViewById(R.id.fb_reply_date);
				wrappedView.setTag(holder);
			} else {
				holder = (ReplyViewHolder) wrappedView.getTag();
			}

			holder.content.setText(item.content);
			// Developer replies skip this block, so their progress and failed views are never
			// touched.
			if (!"dev_reply".equals(item.type)) {
				if ("not_sent".equals(item.status)) {
					holder.failedIcon.setVisibility(View.VISIBLE);
				} else {
					holder.failedIcon.setVisibility(View.GONE);
				}
				if ("sending".equals(item.status)) {
					holder.progress.setVisibility(View.VISIBLE);
				} else {
					holder.progress.setVisibility(View.GONE);
				}
			}
			/**
			 * 与下一条回复间隔较长时显示发送时间
			 */
			if (position +1 < conversation.getReplyList().size()
					&& conversation.getReplyList().get(position +1).created_at - item.created_at> 100000) {
				// created_at is in milliseconds, so 100000 is 100 seconds; replies at 0 and 150000
				// show the first one's time. The last reply never shows a date because it has no
				// next reply.
				Date date = new Date(item.created_at);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				holder.date.setText(formatter.format(date));
				holder.date.setVisibility(View.VISIBLE);
			} else {
				holder.date.setVisibility(View.GONE);
			}
			return wrappedView;
		}

		final class ReplyViewHolder {
			TextView content;
			ProgressBar progress;
			ImageView failedIcon;
			TextView date;
		}
	}

	/**
	 * The list is refreshed right after sync is started, showing what the conversation holds now;
	 * the sync outcome goes to ConversationSyncCallback.
	 */
	final void syncConversation() {
		conversation.sync(new ConversationSyncCallback(this));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Only back is handled; the title also uses this listener but falls through to default.
		switch (v.getId()) {
		case R.id.header_back: {
			finish();
			break;
		}
		default:
			break;
		}
	}

}
