/*
 * Builds the message list: one friend-request row, one system-message row and the one-to-one chats
 * reported by the conversation presenter, all held in one list that the RecyclerView adapter
 * shares. Three presenters report back through the view callbacks: refreshView rebuilds the list,
 * updateMessage moves a chat that has a new message, and the friendship and system callbacks
 * create or update their rows. The peer ids of the chats are collected so their user profiles can
 * be fetched, cached and handed to the adapter. Each refresh re-sorts and redraws the list, then
 * broadcasts whether any unread messages remain. initData needs rv_friendMessage from initView, so
 * initView must run first.
 */
package com.ixvalia.yueme.Chat.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.ixvalia.yueme.Chat.adapter.FriendMessageAdapter;
import com.ixvalia.yueme.Chat.model.Conversation;
import com.ixvalia.yueme.Chat.model.FriendshipConversation;
import com.ixvalia.yueme.Chat.model.Message;
import com.ixvalia.yueme.Chat.model.MessageFactory;
import com.ixvalia.yueme.Chat.model.NormalConversation;
import com.ixvalia.yueme.Chat.model.SystemConversation;
import com.ixvalia.yueme.Chat.model.SystemMessagesInfo;
import com.ixvalia.yueme.Chat.presenter.ConversationPresenter;
import com.ixvalia.yueme.Chat.presenter.FriendshipManagerPresenter;
import com.ixvalia.yueme.Chat.presenter.SystemMessagePresenter;
import com.ixvalia.yueme.Chat.view.viewinterface.ConversationView;
import com.ixvalia.yueme.Chat.view.viewinterface.FriendshipMessageView;
import com.ixvalia.yueme.Chat.view.viewinterface.SystemMessageView;
import com.ixvalia.yueme.Global.model.FriendRequestsInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.SharedPreferencesHelper;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.views.FriendRequestsMessagesActivity;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 消息界面，会话列表，刷新会话列表
 */
public class SystemActivity extends BaseActivty implements ConversationView ,FriendshipMessageView, SystemMessageView{
	
	private static final String TAG = SystemActivity.class.getSimpleName();

	private ConversationPresenter presenter;
	/**
	 * The adapter gets this same list object, so it is cleared and refilled in place, never
	 * replaced, and redrawn with notifyDataSetChanged.
	 */
	private List<Conversation> conversations = new LinkedList<Conversation>();
	private RecyclerView rv_friendMessage;
	private FriendMessageAdapter adapter;
	private FriendshipManagerPresenter friendshipManagerPresenter;
	private SystemMessagePresenter systemMessagePresenter;
	private FriendshipConversation friendshipConversation;
	private SystemConversation systemConversation;
	/**
	 * Null until the first refreshView, which replaces it with a fresh list of chat peer ids each
	 * time; updateMessage and deletion then change it in place.
	 */
	private List<String> conversation_peers;
	/**
	 * Cache of profiles keyed by user identifier; the adapter gets this map and clicks read
	 * nicknames and face URLs from it.
	 */
	private Map<String, TIMUserProfile> conversation_peers_info = new LinkedHashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settext("消息");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		refresh();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The three presenters are created in initData; each is stopped here when the screen is
		// destroyed.
		presenter.stop();
		friendshipManagerPresenter.stop();
		systemMessagePresenter.stop();
	}
	
	@Override
	protected void initData() {
		adapter = new FriendMessageAdapter(getContext(),conversations);
		adapter.setOnItemClickListener(new FriendMessageAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The two special rows open their own screens and hand over their conversation
				// through static setters. A chat row passes its cached nickname and face URL, or
				// empty strings if the profile has not loaded yet.
				Conversation conversation = conversations.get(position);
				if (conversation instanceof  SystemConversation) {
					conversation.navToDetail(SystemActivity.this);
					SystemMessageActivity.setConversation((SystemConversation) conversation);
				}else if(conversation instanceof FriendshipConversation) {
					conversation.navToDetail(SystemActivity.this);
					FriendRequestsMessagesActivity.setConversation((FriendshipConversation) conversation);
				}else {
					TIMUserProfile profile = conversation_peers_info.get(conversation.getIdentify());
					if (profile != null) {
						conversation.navToDetail(SystemActivity.this,profile.getNickName(),profile.getFaceUrl());
					}else {
						conversation.navToDetail(SystemActivity.this,"","");
					}
				}
			}
		});

		adapter.setOnItemLongClickListener(new FriendMessageAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(View view, int position) {
				// Long presses on the first two positions are ignored. Any other position opens
				// the delete dialog, which casts the row to NormalConversation.
				switch (position) {
					case 0:
					case 1:
						break;
					default:
						showDeleteDialog(position);
						break;
				}
			}
		});
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		rv_friendMessage.setLayoutManager(manager);
		rv_friendMessage.setAdapter(adapter);
		friendshipManagerPresenter = new FriendshipManagerPresenter(this);
		systemMessagePresenter = new SystemMessagePresenter(this);
		presenter = new ConversationPresenter(this);
		// Asks for the conversation list, which arrives through refreshView, then fetches profiles
		// for the peers already collected.
		presenter.getConversation();
		getProfiles();
	}

	@Override
	protected void setListener() {
		setBackListener(null);
	}

	@Override
	protected void initView() {
		rv_friendMessage = (RecyclerView) this.findViewById(R.id.rv_friendMessage);
	}

	@Override
	protected void loadXml() {
		setContentView(R.layout.fragment_friend_message);
	}

	/**
	 * 刷新整个列表
	 */
	@Override
	public void refreshView(List<TIMConversation> timConversationList) {
		JWLog.e(TAG, "refreshView");
		// Rebuilds the list from scratch: the friendship and system rows once they exist, then the
		// C2C conversations, whose peers are collected for profile lookups.
		conversations.clear();
		if (friendshipConversation != null) conversations.add(friendshipConversation);
		if (systemConversation != null) conversations.add(systemConversation);
		conversation_peers = new ArrayList<>();
		for (TIMConversation item : timConversationList){
			// Only C2C conversations become rows; any other type is skipped.
			switch (item.getType()){
				case C2C:
					conversations.add(new NormalConversation(item));
					conversation_peers.add(item.getPeer());
					break;
				default:break;
			}
		}
		// The friendship and system rows are created by the first onGetFriendshipLastMessage and
		// onGetSystemLastMessage; these calls bring their latest message and unread count.
		friendshipManagerPresenter.getFriendshipLastMessage();
		systemMessagePresenter.getSystemLastMessage();
	}

	/**
	 * 更新有新消息的会话
	 * @param message
	 * 1.无此会话，加入到会话列表，更新此会话消息
	 * 2.有此会话，更新此会话信息，并置顶
	 */
	@Override
	public void updateMessage(TIMMessage message) {
		// A null message only redraws the current rows.
		if (message == null){
			adapter.notifyDataSetChanged();
			return;
		}
		if (message.getConversation().getType() == TIMConversationType.C2C){
			Message mMessage = MessageFactory.getMessage(message);
			if (mMessage == null){
				return;
			}
			// The new object serves as a lookup key. If an equal row exists, that row is kept with
			// its state, taken out and added again at the end; refresh then re-sorts the list.
			NormalConversation conversation = new NormalConversation(message.getConversation());
			for(Iterator<Conversation> it = conversations.iterator(); it.hasNext();){
				Conversation c = it.next();
				if (conversation.equals(c)){
					conversation = (NormalConversation) c;
					it.remove();
					break;
				}
			}
			conversation.setLastMessage(mMessage);
			conversations.add(conversation);
			// A peer seen for the first time gets its own single-profile fetch, so its name
			// appears without reloading every profile.
			if (!conversation_peers.contains(conversation.getIdentify())) {
				conversation_peers.add(conversation.getIdentify());
				getProfiles(conversation.getIdentify());
			}
			refresh();
		}
	}

	@Override
	public void removeConversation(String key){
	}

	/**
	 * 刷新会话
	 */
	@Override
	public void refresh() {
		// The rows are ordered by Conversation's own compareTo before the redraw.
		Collections.sort(conversations);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent();
		// The total adds up the unread counts of all rows. For example, friend requests 2, system
		// 0 and one chat 1 give 3, so NEED_REFRESH_MESSAGE is sent; when every count is 0,
		// CLEAR_MESSAGE is sent instead.
		if(getTotalUnreadNum() == 0) {
			intent.setAction("com.ixvalia.yueme.CLEAR_MESSAGE");
		} else {
			intent.setAction("com.ixvalia.yueme.NEED_REFRESH_MESSAGE");
		}
		sendBroadcast(intent);
	}

	private void showDeleteDialog(final int position){
		final NormalConversation conversation = (NormalConversation) conversations.get(position);
		ConfirmDialog dialog = new ConfirmDialog(this, "确定删除此会话", "取消", "确定");
		dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				// The row pressed is taken when the dialog opens, as rows may re-sort while it is
				// open. Local state changes only when the presenter reports the deletion succeeded.
				// The row's cached profile and peer id are dropped with it.
				if (presenter.delConversation(conversation.getType(), conversation.getIdentify())){
					conversations.remove(conversation);
					conversation_peers_info.remove(conversation.getIdentify());
					conversation_peers.remove(conversation.getIdentify());
					refresh();
				}
			}
		});

		dialog.show();

	}

	private void getProfiles(){
		if (!conversation_peers.isEmpty()) {
			// One request fetches all collected peers. A failure is only logged. On success, each
			// profile is stored under its identifier, replacing any older entry, before the
			// adapter gets the map and the list refreshes.
			TIMFriendshipManager.getInstance().getUsersProfile(conversation_peers, new TIMValueCallBack<List<TIMUserProfile>>() {
				@Override
				public void onError(int code, String desc) {
					JWLog.e(TAG, "getFriendsProfile failed: " + code + " " + desc);
				}

				@Override
				public void onSuccess(List<TIMUserProfile> result) {
					JWLog.e(TAG, "getFriendsProfile succ");
					for (TIMUserProfile p : result) {
						conversation_peers_info.put(p.getIdentifier(), p);
					}
					adapter.setFriends_profile(conversation_peers_info);
					refresh();
				}
			});
		}
	}

    /**
     * Same as the batch fetch, but for one identifier wrapped in a one-item list.
     */
    private void getProfiles(String id) {
		List<String> list = new ArrayList<>();
	    list.add(id);
	     TIMFriendshipManager.getInstance().getUsersProfile(list, new TIMValueCallBack<List<TIMUserProfile>>() {
		      @Override
		      public void onError(int code, String desc) {
			        JWLog.e(TAG, "getFriendsProfile failed: " + code + " " + desc);
		      }

		      @Override
		      public void onSuccess(List<TIMUserProfile> timUserProfiles) {
			         JWLog.e(TAG, "getFriendsProfile succ");
			         for (TIMUserProfile p : timUserProfiles) {
				          conversation_peers_info.put(p.getIdentifier(), p);
			         }
			         adapter.setFriends_profile(conversation_peers_info);
					 refresh();
		      }
	    });
    }

    /**
     * Summed as a long over every row, the special rows included.
     */
    private long getTotalUnreadNum(){
    	long num = 0;
    	for(Conversation conversation : conversations) {
			num += conversation.getUnreadNum();
		}
		return num;
	}

	@Override
	public void onGetFriendshipLastMessage(FriendRequestsInfo.DataBean message, long unreadCount) {
		JWLog.e(TAG,"onGetFriendshipLastMessage");
		// The friendship row is created on the first callback and appended to the list. Later
		// callbacks only update it, and refreshView puts it back after each rebuild.
		if (friendshipConversation == null){
			friendshipConversation = new FriendshipConversation();
			this.conversations.add(friendshipConversation);
		}
		friendshipConversation.setLastMessage(message);
		friendshipConversation.setUnreadCount(unreadCount);
		refresh();
	}

	@Override
	public void onGetFriendshipMessage(List<FriendRequestsInfo.DataBean> message) {

	}

	@Override
	public void onGetSystemLastMessage(SystemMessagesInfo.DataBean message, long unreadCount) {
		JWLog.e(TAG, "onGetSystemLastMessage");
		if (systemConversation == null) {
			systemConversation = new SystemConversation();
			this.conversations.add(systemConversation);
		}
		systemConversation.setLastMessage(message);
		// Subtracts the "system_message_count" that the system message screen stores. For example,
		// a reported count of 10 with 7 stored shows 3 unread.
		systemConversation.setUnreadCount(unreadCount - SharedPreferencesHelper.getInstance(this).getLong("system_message_count"));
		refresh();
	}

	@Override
	public void onGetSystemMessage(List<SystemMessagesInfo.DataBean> message) {

	}
}
