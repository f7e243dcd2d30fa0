/*
 * Shows the system messages in a pull-to-refresh list loaded page by page over HTTP, and lets a
 * long press delete one message. Page 1 replaces the list and later pages append to it. After each
 * load or deletion it updates the shared SystemConversation and the stored "system_message_count",
 * which the message list uses for its unread figure. Observers are registered on four event
 * sources in initData and removed in onDestroy; while registered, any of those events reloads page
 * 1.
 */
package com.ixvalia.yueme.Chat.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ixvalia.yueme.Chat.event.FriendAgreeEvent;
import com.ixvalia.yueme.Chat.event.FriendRefuseEvent;
import com.ixvalia.yueme.Chat.event.OrderEvent;
import com.ixvalia.yueme.Chat.event.SystemEvent;
import com.ixvalia.yueme.Chat.model.SystemConversation;
import com.ixvalia.yueme.Chat.model.SystemMessagesInfo;
import com.ixvalia.yueme.Global.adapters.SystemPullableRecylerViewAdapters;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.presenters.SharedPreferencesHelper;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.Global.views.customviews.PullableRecyclerviewLinear;
import com.ixvalia.yueme.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息界面，查看系统消息
 */
public class SystemMessageActivity extends BaseActivty
		implements Observer{

	private static final String TAG = SystemMessageActivity.class.getSimpleName();
	private PullableRecyclerviewLinear system_pullableRecyclerView;
	private PullToRefreshLayout ptrl;
	private SystemPullableRecylerViewAdapters systemPullableRecylerViewAdapters ;
	/**
	 * The 1-based page that the next request asks for. totalPage is read only from page-1
	 * responses.
	 */
	private int page = 1;
	private int totalPage;
	private SystemMessagesInfo systemMessagesInfo = new SystemMessagesInfo();
	/**
	 * Static, and set by the message list screen before this screen opens. onPause, getData and
	 * delData use it without a null check.
	 */
	private static SystemConversation conversation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settext("系统消息");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every pause marks all system messages as read on the shared conversation.
		conversation.readAllMessage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SystemEvent.getInstance().deleteObserver(this);
		OrderEvent.getInstance().deleteObserver(this);
		FriendAgreeEvent.getInstance().deleteObserver(this);
		FriendRefuseEvent.getInstance().deleteObserver(this);
	}

	@Override
	protected void initData() {
		SystemEvent.getInstance().addObserver(this);
		OrderEvent.getInstance().addObserver(this);
		FriendAgreeEvent.getInstance().addObserver(this);
		FriendRefuseEvent.getInstance().addObserver(this);
		// page is still 1 here, so the first request fetches the first page.
		getData(1);

	}

	@Override
	protected void setListener() {
		setBackListener(null);
		systemPullableRecylerViewAdapters.setOnLongItemClickListener(new SystemPullableRecylerViewAdapters.OnRecyclerViewLongItemClickListener() {
			@Override
			public void onLongItemClick(View view, int position) {
				// The id is captured at the long press, not the position.
				final int id = systemPullableRecylerViewAdapters.list.get(position).getId();
				ConfirmDialog confirmDialog = new ConfirmDialog(BaseActivty.getContext(),"您要删除这条消息吗？","取消","确定");
				confirmDialog.show();
				confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
					@Override
					public void doConfirm() {
						// The row is found again by its id, as the list may reload while the dialog is open.
						for (int i = 0; i < systemPullableRecylerViewAdapters.list.size(); i++) {
							// Every row that matches the id gets its own delete request, using its
							// current index.
							if (systemPullableRecylerViewAdapters.list.get(i).getId() == id) delData(i);
						}
					}
				});
			}
		});
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// The refresh is reported finished at once, without waiting for the request.
				page = 1;
				getData(1);
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// For example, with totalPage 3 and page 3, the next load-more makes page 4, which
				// is past the end, so it shows a toast and sends no request. page keeps growing on
				// later attempts until a refresh resets it to 1.
				page = page + 1;
				if (page > totalPage) {
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					Toast.makeText(BaseActivty.getContext(), "已到最底页", Toast.LENGTH_SHORT).show();
				} else {
					// A refresh flag of 0 makes getData append the page now held in page.
					getData(0);
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		});




	}

	@Override
	protected void initView() {
		system_pullableRecyclerView = (PullableRecyclerviewLinear) findViewById(R.id.system_pullableRecyclerView);
		ptrl = (PullToRefreshLayout) findViewById(R.id.ptrl);
		// The adapter is created here because setListener attaches its long-click listener to it.
		systemPullableRecylerViewAdapters = new SystemPullableRecylerViewAdapters(getContext());
		systemPullableRecylerViewAdapters.setTitleResId(R.mipmap.wuxitongxiaoxi);
		system_pullableRecyclerView.setHasFixedSize(true);
		system_pullableRecyclerView.setLayoutManager(system_pullableRecyclerView.getLayoutManager());
		system_pullableRecyclerView.setAdapter(systemPullableRecylerViewAdapters);
	}

	@Override
	protected void loadXml() {
		setContentView(R.layout.fragment_system_messages);
	}

	private void delData(final int position) {
		JSONObject obj = new JSONObject();
		try {
			// The server identifies the message to delete by its id alone.
			obj.put("id", systemPullableRecylerViewAdapters.list.get(position).getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpAsyncTask() {
			@Override
			public void onSuccess(Object result) {
				// The row is removed only after the server confirms, using the position found
				// at the confirm.
				systemPullableRecylerViewAdapters.list.remove(position);
				systemPullableRecylerViewAdapters.notifyItemRemoved(position);
				// Rebinds the rows after the removed one so their positions stay correct.
				systemPullableRecylerViewAdapters.notifyItemRangeChanged(position, systemPullableRecylerViewAdapters.list.size());
				// The newest remaining row becomes the conversation's last message, or null once
				// the list is empty.
				conversation.setLastMessage(systemPullableRecylerViewAdapters.list.isEmpty() ? null : systemPullableRecylerViewAdapters.list.get(0));
				// Lowers the stored total by one, so the figure the message list subtracts shrinks
				// with the deleted row.
				SharedPreferencesHelper.getInstance(SystemMessageActivity.this).putLong("system_message_count", SharedPreferencesHelper.getInstance(SystemMessageActivity.this).getLong("system_message_count") - 1);
				JWLog.e(TAG, "sharedPreferencesHelper count = " + SharedPreferencesHelper.getInstance(SystemMessageActivity.this).getLong("system_message_count"));
				Toast.makeText(SystemMessageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(String error) {
				Toast.makeText(BaseActivty.getContext(), "未删除成功", Toast.LENGTH_SHORT).show();
			}
		}.start(HttpConstants.NORMALPOST, HttpConstants.POST_DEL,obj);
	}

	/**
	 * A flag of 1 replaces the list and sets totalPage; any other value appends. The URL always
	 * uses the page field, not this parameter.
	 */
	private void getData(final int refresh) {
		new HttpAsyncTask() {

			@Override
			public void onSuccess(Object result) {
				try {
					// An empty first page clears the list, the last message and the stored total; an
					// empty later page appends nothing. A parse failure here is only logged, and
					// parsing continues below.
					if(refresh == 1 && new JSONObject(result.toString()).getJSONArray("data").length() == 0) {
						systemPullableRecylerViewAdapters.list.clear();
						systemPullableRecylerViewAdapters.notifyDataSetChanged();
						conversation.setLastMessage(null);
						SharedPreferencesHelper.getInstance(SystemMessageActivity.this).putLong("system_message_count", 0);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The whole response is parsed into SystemMessagesInfo with fastjson.
				systemMessagesInfo = com.alibaba.fastjson.JSONObject.parseObject(result.toString(), SystemMessagesInfo.class);
				if (refresh == 1) {
					// totalPage comes as a string and is parsed only on a first-page load.
					totalPage = Integer.parseInt(systemMessagesInfo.getPages().getTotalPage());
					systemPullableRecylerViewAdapters.list.clear();
					systemPullableRecylerViewAdapters.list.addAll(systemMessagesInfo.getData());
					systemPullableRecylerViewAdapters.notifyDataSetChanged();
					// The first row of page 1 becomes the conversation's last message.
					conversation.setLastMessage(systemMessagesInfo.getData().get(0));
				} else {
					systemPullableRecylerViewAdapters.list.addAll(systemMessagesInfo.getData());
					systemPullableRecylerViewAdapters.notifyDataSetChanged();
				}
				// Every successful load overwrites the stored total with the server's count.
				SharedPreferencesHelper.getInstance(SystemMessageActivity.this).putLong("system_message_count", Long.parseLong(systemMessagesInfo.getPages().getCount()));
				JWLog.e(TAG, "sharedPreferencesHelper count = " + SharedPreferencesHelper.getInstance(SystemMessageActivity.this).getLong("system_message_count"));
			}

			// A failed load changes neither the list nor the stored count.
			@Override
			public void onFail(String error) {
			}
		}.start(HttpConstants.NORMALGET, HttpConstants.GET_SYSTEMINFO + "&page=" + page,null);
	}

	/**
	 * Static access to the conversation shared with the message list screen.
	 */
	public static SystemConversation getConversation() {
		return conversation;
	}

	public static void setConversation(SystemConversation conversation) {
		SystemMessageActivity.conversation = conversation;
	}

	@Override
	public void update(Observable o, Object arg) {
		// Other observables are ignored; only these four event types trigger a reload.
		if(o instanceof SystemEvent || o instanceof OrderEvent || o instanceof FriendAgreeEvent || o instanceof FriendRefuseEvent) {
			// reload from the first page, as a pull-to-refresh does
			page = 1;
			getData(1);
		}
	}
}
