/*
 * Shows a screen-wide dialog anchored to the bottom that lists friend requests, paged from the
 * server with pull-to-refresh and load-more. The caller seeds the first page through setDatas,
 * setPage and setTotalPage. setData hands that list to the adapter and subscribes to
 * FriendRequestEvent, and dismiss unsubscribes. Pull gestures go through doRefresh or doAdd, which
 * set the page counter and then call getData. getData's response replaces or extends the adapter's
 * list, resizes the list to one or two rows, stops the pull animation and updates totalPage.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.ixvalia.yueme.Chat.event.FriendRequestEvent;
import com.ixvalia.yueme.Global.model.FriendRequestsInfo;
import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.GlobalUtils;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.Live.adapter.LiveFriendApplyAdapter;
import com.ixvalia.yueme.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class HostFriendRequestDialog extends BaseDialog implements Observer {
    public static final String TAG = HostFriendRequestDialog.class.getSimpleName();
    private View view;
    private List<FriendRequestsInfo.DataBean> datas;
    private ListView lv_friendApply;
    private PullToRefreshLayout refresh_view;
    private LiveFriendApplyAdapter adapter;
    /**
     * One-based index of the last page requested; doRefresh resets it to 1 and doAdd moves it
     * forward before each load-more.
     */
    private int page;
    /**
     * Page count taken from the latest successful response; doAdd refuses to go past it.
     */
    private int totalPage;

    public HostFriendRequestDialog(Context context) {
        super(context);
    }

    /**
     * Redraws the adapter, then passes the row count (1 or 2 in every call here) and the refresh
     * layout to GlobalUtils.setListViewHeightBasedOnChildren.
     */
    public void refreshList(int showItem) {
        adapter.notifyDataSetChanged();
        GlobalUtils.setListViewHeightBasedOnChildren(lv_friendApply, showItem, refresh_view);
    }

    /**
     * The page field is read when the URL is built, so callers must set it first. isRefresh
     * chooses between replacing and appending. pullToRefreshLayout may be null, and it is the
     * gesture view to stop when the request ends.
     */
    public void getData(final boolean isRefresh, @Nullable final PullToRefreshLayout pullToRefreshLayout) {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject res = new JSONObject(result.toString());
                    // The body must hold a data array and a pages object; if either key is
                    // missing, the JSONException is caught below and only the animation is
                    // stopped.
                    List<FriendRequestsInfo.DataBean> list = JSONArray.parseArray(res.getJSONArray("data").toString(), FriendRequestsInfo.DataBean.class);
                    //数据
                    if (list.isEmpty()) {
                        // An empty page matters only for a refresh, which empties the rows and
                        // shrinks the list to one row; an empty load-more leaves the rows as they
                        // are.
                        if (isRefresh) {
                            datas.clear();
                            adapter.datas.clear();
                            refreshList(1);
                        }
                    } else {
                        if (isRefresh) {
                            // A refresh swaps in the parsed list object itself, so later load-more
                            // pages are appended to that list.
                            adapter.datas = list;
                        } else {
                            adapter.datas.addAll(list);
                        }
                        // Example: a single request gives refreshList(1); two or more requests
                        // give refreshList(2), however many rows are loaded.
                        if (adapter.datas.size() >= 2) {
                            refreshList(2);
                        } else {
                            refreshList(1);
                        }
                    }
                    // The animation is stopped before the page count is parsed, so a malformed
                    // pages object still ends the gesture.
                    notifyHide(isRefresh, pullToRefreshLayout);
                    //页数
                    totalPage = Integer.parseInt(res.getJSONObject("pages").getString("totalPage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyHide(isRefresh, pullToRefreshLayout);
                }
            }

            @Override
            public void onFail(String error) {
                // A failed load-more gives its page back, so the next pull asks for it again.
                if (!isRefresh) {
                    page--;
                }
                notifyHide(isRefresh, pullToRefreshLayout);
                T.s(error);
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_APPLYFRIENDLIST + "&page=" + page, null);
    }

    @Override
    protected void setListener() {
        // A pull-down reloads page one and a pull-up asks for the next page.
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                doRefresh(pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                doAdd(pullToRefreshLayout);
            }
        });
    }

    @Override
    protected void setData() {
        // Subscribing here lets update reload the list whenever a FriendRequestEvent notification
        // arrives. setDatas must have supplied a non-null list before this runs.
        FriendRequestEvent.getInstance().addObserver(this);
        // The adapter shares the seeded list object rather than a copy of it.
        adapter.datas = datas;
        if (datas.size() >= 2) {
            refreshList(2);
        } else {
            refreshList(1);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        FriendRequestEvent.getInstance().deleteObserver(this);
    }

    @Override
    protected void initView() {
        // The view comes from init, so init must have run before these lookups.
        lv_friendApply = (ListView) view.findViewById(R.id.lv_friendApply);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        adapter = new LiveFriendApplyAdapter(mContext, this);
        lv_friendApply.setAdapter(adapter);
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_friend_apply_list, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
    }

    public void doRefresh(@Nullable PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        getData(true, pullToRefreshLayout);
    }

    /**
     * Example: with totalPage 3 and page 3, page becomes 4, no request is sent, the load-more
     * animation stops and a last-page toast appears. page stays at 4 until a refresh resets it to
     * 1.
     */
    public void doAdd(@Nullable PullToRefreshLayout pullToRefreshLayout) {
        page++;
        if (page > totalPage) {
            notifyHide(false, pullToRefreshLayout);
            T.s("已到最底页");
        } else {
            getData(false, pullToRefreshLayout);
        }
    }

    /**
     * Stops whichever animation matches the request kind, reporting SUCCEED in both cases. With no
     * view, as when called from update, it does nothing.
     */
    private void notifyHide(boolean isRefresh, @Nullable PullToRefreshLayout pullToRefreshLayout) {
        if (pullToRefreshLayout != null) {
            if (isRefresh) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } else {
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }
    }


    public List<FriendRequestsInfo.DataBean> getDatas() {
        return datas;
    }

    public void setDatas(List<FriendRequestsInfo.DataBean> datas) {
        this.datas = datas;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only FriendRequestEvent triggers a reload. Passing null means no gesture animation is
        // touched.
        if (o instanceof FriendRequestEvent) {
            doRefresh(null);
        }
    }
}
