/*
 * Shows a screen-wide dialog anchored to the bottom that lists confirmed orders, paged from the
 * server with pull-to-refresh and load-more. The caller seeds the first page through setDatas,
 * setPage and setTotalPage. setData hands that list to the adapter and may show a one-time guide
 * image. doRefresh and doAdd set the page counter before calling getData. getData's response
 * replaces or extends the adapter's list, resizes the list to one or two rows, stops the pull
 * animation and updates totalPage. The cancel text dismisses the dialog, and the edit row opens
 * InformationMaintainActivity.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.presenters.SharedPreferencesHelper;
import com.ixvalia.yueme.Global.utils.GlobalUtils;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.Live.adapter.LiveMyOrderAdapter;
import com.ixvalia.yueme.My.model.OrderInfo;
import com.ixvalia.yueme.My.views.activity.InformationMaintainActivity;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostOrderDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = HostOrderDialog.class.getSimpleName();
    private View view;
    private TextView cancel;
    private PullToRefreshLayout prl_layout;
    private ListView lv_order;
    private LiveMyOrderAdapter adapter;
    private List<OrderInfo> datas;
    /**
     * One-based index of the last page requested; doRefresh sets it to 1 and doAdd advances it.
     */
    private int page;
    /**
     * Page count from the latest successful response, used by doAdd as the upper bound.
     */
    private int totalPage;
    /**
     * Guide overlay image; it stays hidden unless checkUpGuide4 finds the guide flag unset.
     */
    private ImageView iv_zye;
    private LinearLayout ll_edit;

    public HostOrderDialog(Context context) {
        super(context);
    }

    /**
     * Redraws the adapter, then passes the row count (always 1 or 2 here) and the refresh layout
     * to GlobalUtils.setListViewHeightBasedOnChildren.
     */
    private void refreshList(int showItem) {
        adapter.notifyDataSetChanged();
        GlobalUtils.setListViewHeightBasedOnChildren(lv_order, showItem, prl_layout);
    }

    /**
     * Shows the guide image while the "tagzhibo" preference reads false. Tapping the image hides
     * it and stores true, so later openings skip it.
     */
    private void checkUpGuide4() {
        boolean isRead = SharedPreferencesHelper.getInstance(getContext()).getBoolean("tagzhibo");
        if (!isRead) {
            iv_zye.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(R.mipmap.zhibojian).into(iv_zye);
            iv_zye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_zye.setVisibility(View.GONE);
                    SharedPreferencesHelper.getInstance(getContext()).putBoolean("tagzhibo",true);
                }
            });
        }
    }

    /**
     * The page field is read when the URL is built, so doRefresh or doAdd must set it first.
     * isRefresh picks replacing or appending, and the nullable layout is the gesture view to stop.
     */
    private void getData(final boolean isRefresh, @Nullable final PullToRefreshLayout pullToRefreshLayout) {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // The server's reply type decides the branch: an org.json JSONArray marks an empty
                // reply, and anything else is parsed as an object with data and pages. In the
                // empty case the animation stops, and a refresh also clears the rows and shrinks
                // the list to one row.
                if (result instanceof JSONArray) {//没有数据
                    notifyHide(isRefresh, pullToRefreshLayout);
                    if (isRefresh) {
                        datas.clear();
                        adapter.datas.clear();
                        refreshList(1);
                    }
                } else {//有数据
                    try {
                        JSONObject res = new JSONObject(result.toString());
                        // The fastjson parser is written out in full because the org.json
                        // JSONArray name is already imported for the type check above. A missing
                        // data or pages key throws JSONException, which is caught below.
                        List<OrderInfo> list = com.alibaba.fastjson.JSONArray.parseArray(res.getJSONArray("data").toString(), OrderInfo.class);
                        if (isRefresh) {
                            // A refresh swaps in the parsed list object; a load-more appends to
                            // whatever list the adapter currently holds.
                            adapter.datas = list;
                        } else {
                            adapter.datas.addAll(list);
                        }
                        // Example: one order gives refreshList(1); two or more orders give
                        // refreshList(2), however many rows are loaded.
                        if (adapter.datas.size() >= 2) {
                            refreshList(2);
                        } else {
                            refreshList(1);
                        }
                        // The animation stops before totalPage is parsed, so a malformed pages
                        // object still ends the gesture.
                        notifyHide(isRefresh, pullToRefreshLayout);
                        //页数
                        totalPage = Integer.parseInt(res.getJSONObject("pages").getString("totalPage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyHide(isRefresh, pullToRefreshLayout);
                    }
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
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_CONFIRM_ORDER + "&page=" + page, null);
    }


    @Override
    protected void setListener() {
        cancel.setOnClickListener(this);
        ll_edit.setOnClickListener(this);
        // A pull-down reloads page one and a pull-up requests the next page.
        prl_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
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
        // Shares the seeded list object with the adapter; setDatas must have supplied a non-null
        // list before this runs.
        adapter.datas = datas;
        if (datas.size() >= 2) {
            refreshList(2);
        } else {
            refreshList(1);
        }
        // The guide check runs after the list is sized, so the overlay appears on top of the
        // filled list.
        checkUpGuide4();
    }

    @Override
    protected void initView() {
        // These lookups use the view inflated in init, so init must run first.
        cancel = (TextView) view.findViewById(R.id.cancel);
        lv_order = (ListView) view.findViewById(R.id.lv_order);
        ll_edit = (LinearLayout) view.findViewById(R.id.ll_edit);
        prl_layout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        iv_zye = (ImageView) view.findViewById(R.id.iv_zye);
        adapter = new LiveMyOrderAdapter(mContext, this);
        lv_order.setAdapter(adapter);
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_yueme_order, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // Matches clicks by view reference, so only these two fields' views are handled.
        if (v == cancel) {
            dismiss();
        } else if (v == ll_edit) {
            Intent intent = new Intent(mContext, InformationMaintainActivity.class);
            mContext.startActivity(intent);
        }
    }

    public void doRefresh(@Nullable PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        getData(true, pullToRefreshLayout);
    }

    /**
     * Example: with totalPage 2 and page 2, page becomes 3, no request is sent, the load-more
     * animation stops and a last-page toast appears. page stays at 3 until doRefresh resets it.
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
     * Stops the refresh or load-more animation, matching the request kind, with SUCCEED in both
     * cases; a null layout is skipped.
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

    /**
     * Seed values for the first page: setData reads datas, and doAdd reads page and totalPage.
     */
    public void setDatas(List<OrderInfo> datas) {
        this.datas = datas;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
