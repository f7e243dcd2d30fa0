/*
 * Shows the list of pending friend requests, loaded a page at a time from the server, and lets the
 * user accept or reject each one. Pull-to-refresh, a FriendRequestEvent notification or an emptied
 * list reloads page 1, while load-more appends the next page until totalPage is reached. Every
 * successful load or decision writes the newest request and the remaining count into the static
 * conversation. Because each success callback uses conversation without a null check,
 * setConversation must be called before any request returns.
 */
package com.ixvalia.yueme.Global.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ixvalia.yueme.Chat.event.FriendRequestEvent;
import com.ixvalia.yueme.Chat.model.FriendshipConversation;
import com.ixvalia.yueme.Global.adapters.FRM_PullableRecyclerViewAdapter;
import com.ixvalia.yueme.Global.model.FriendRequestsInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.Global.views.customviews.PullableRecyclerviewLinear;
import com.ixvalia.yueme.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestsMessagesActivity extends BaseActivty implements Observer {

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_friend_requests_messages);
    }

    PullToRefreshLayout ptrl;
    PullableRecyclerviewLinear frm_pullableRecyclerView;

    FRM_PullableRecyclerViewAdapter frmpullableRecyclerViewAdapter;
    FriendRequestsInfo friendRequestsInfo;
    /**
     * Static, so the value set before this screen opens is what all the callbacks update, and it
     * outlives the activity instance.
     */
    private static FriendshipConversation conversation;

    public static FriendshipConversation getConversation() {
        return conversation;
    }

    public static void setConversation(FriendshipConversation conversation) {
        FriendRequestsMessagesActivity.conversation = conversation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settext("好友申请消息");
    }

    /**
     * The page number sent with the next list request; load-more raises it and a refresh puts it
     * back to 1.
     */
    private int page = 1;
    /**
     * Parsed from each response and checked by load-more; it stays 0 until the first response
     * arrives.
     */
    private int totalPage;

    @Override
    protected void initData() {
        // Registered here and removed in onDestroy, so the shared event object stops calling
        // update on a destroyed screen.
        FriendRequestEvent.getInstance().addObserver(this);

        getData(1);
        // Uses ptrl, so initView must already have run. Both callbacks finish the spinner at once,
        // before the request started by getData returns.
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                page = 1;
                getData(1);
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                page++;
                // With totalPage 3, a load-more at page 3 moves page to 4, which is over the
                // limit, so no request is sent and a toast is shown.
                if (page > totalPage) {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    Toast.makeText(getContext(), "已到最底页", Toast.LENGTH_SHORT).show();
                } else {
                    getData(0);
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        });
    }

    @Override
    protected void setListener() {
        setBackListener(null);


        frmpullableRecyclerViewAdapter.setOnItemClickListener(new FRM_PullableRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick_1(View view, int position) {
                agreeFriendApply(position);
            }

            @Override
            public void onItemClick_2(View view, int position) {
                rejectFriendApply(position);
            }
        });
    }

    /**
     * Uses position only after the server replies, so the row index must still point at the same
     * item when the reply arrives.
     */
    private void rejectFriendApply(final int position) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", frmpullableRecyclerViewAdapter.list.get(position).getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // The item is dropped and the later rows are renumbered before the count is
                // lowered.
                frmpullableRecyclerViewAdapter.list.remove(position);
                frmpullableRecyclerViewAdapter.notifyItemRemoved(position);
                frmpullableRecyclerViewAdapter.notifyItemRangeChanged(position,frmpullableRecyclerViewAdapter.list.size());
                friendRequestsInfo.getPages().setCount(friendRequestsInfo.getPages().getCount() - 1);
                // If the request removed the last loaded row but the server still counts more (for
                // example 1 row shown, count 5 becomes 4), page 1 is fetched again. Otherwise the
                // conversation gets the new first row, or null when none is left, and the new
                // count.
                if (frmpullableRecyclerViewAdapter.list.isEmpty() && friendRequestsInfo.getPages().getCount() != 0) {
                    getData(1);
                } else {
                    conversation.setLastMessage(frmpullableRecyclerViewAdapter.list.isEmpty() ? null : frmpullableRecyclerViewAdapter.list.get(0));
                    conversation.setUnreadCount(friendRequestsInfo.getPages().getCount());
                }
            }

            @Override
            public void onFail(String error) {
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.GET_REJECTFRIENDAPPLY, obj);
    }

    /**
     * Follows the same steps as rejectFriendApply; only the endpoint differs.
     */
    private void agreeFriendApply(final int position) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", frmpullableRecyclerViewAdapter.list.get(position).getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                frmpullableRecyclerViewAdapter.list.remove(position);
                frmpullableRecyclerViewAdapter.notifyItemRemoved(position);
                frmpullableRecyclerViewAdapter.notifyItemRangeChanged(position,frmpullableRecyclerViewAdapter.list.size());
                friendRequestsInfo.getPages().setCount(friendRequestsInfo.getPages().getCount() - 1);
                if (frmpullableRecyclerViewAdapter.list.isEmpty() && friendRequestsInfo.getPages().getCount() != 0) {
                    getData(1);
                } else {
                    conversation.setLastMessage(frmpullableRecyclerViewAdapter.list.isEmpty() ? null : frmpullableRecyclerViewAdapter.list.get(0));
                    conversation.setUnreadCount(friendRequestsInfo.getPages().getCount());
                }
            }

            @Override
            public void onFail(String error) {
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.GET_AGREEFRIENDAPPLY, obj);
    }

    @Override
    protected void initView() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.ptrl);
        frm_pullableRecyclerView = (PullableRecyclerviewLinear) findViewById(R.id.frm_pullableRecyclerView);

        frmpullableRecyclerViewAdapter = new FRM_PullableRecyclerViewAdapter(getContext());
        frmpullableRecyclerViewAdapter.setTitleResId(R.mipmap.meiyouhaoyoushenqing);
        frm_pullableRecyclerView.setHasFixedSize(true);
        frm_pullableRecyclerView.setLayoutManager(frm_pullableRecyclerView.getLayoutManager());
        frm_pullableRecyclerView.setAdapter(frmpullableRecyclerViewAdapter);
    }

    /**
     * A refresh (1) starts again from page 1 and replaces the list; 0 appends the page the page
     * field names.
     */
    private void getData(final int refresh) {
        // A refresh fixes page at 1, so the URL below asks for the first page. An append sends
        // whatever page onLoadMore set.
        if (refresh == 1) {
            page = 1;
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject object = new JSONObject(result.toString());
                    JSONArray array = object.getJSONArray("data");
                    // An empty data array clears the list and marks the conversation as read, so
                    // the code below never calls get(0) on an empty list. If org.json cannot parse
                    // the response, the code skips this check and goes on to the fastjson parse.
                    if (array.length() == 0) {
                        frmpullableRecyclerViewAdapter.list.clear();
                        frmpullableRecyclerViewAdapter.notifyDataSetChanged();
                        conversation.setLastMessage(null);
                        conversation.readAllMessage();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The whole response is parsed a second time into FriendRequestsInfo, which
                // supplies both the items and the paging numbers.
                friendRequestsInfo = com.alibaba.fastjson.JSONObject.parseObject(result.toString(), FriendRequestsInfo.class);
                if (refresh == 1) {
                    frmpullableRecyclerViewAdapter.list.clear();
                    frmpullableRecyclerViewAdapter.list.addAll(friendRequestsInfo.getData());
                    totalPage = Integer.parseInt(friendRequestsInfo.getPages().getTotalPage());
                    frmpullableRecyclerViewAdapter.notifyDataSetChanged();
                    // Only a refresh changes the last message, because an appended page holds
                    // older items further down the list.
                    conversation.setLastMessage(frmpullableRecyclerViewAdapter.list.get(0));
                } else {
                    frmpullableRecyclerViewAdapter.list.addAll(friendRequestsInfo.getData());
                    totalPage = Integer.parseInt(friendRequestsInfo.getPages().getTotalPage());
                    frmpullableRecyclerViewAdapter.notifyDataSetChanged();
                }
                // The unread count is the server's total count, not the number of rows loaded so
                // far.
                conversation.setUnreadCount(friendRequestsInfo.getPages().getCount());
            }

            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_APPLYFRIENDLIST + "&page=" + page, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FriendRequestEvent.getInstance().deleteObserver(this);
    }

    // 更新
    @Override
    public void update(Observable o, Object arg) {
        // Any notification from FriendRequestEvent triggers a full reload from page 1, which
        // replaces the list.
        if (o instanceof FriendRequestEvent) {
            page = 1;
            getData(1);
        }
    }

}
