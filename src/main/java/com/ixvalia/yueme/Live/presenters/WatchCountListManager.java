/*
 * Drives a pull-to-load viewer list of UserInfo entries inside a view owned by a WatchCountDialog.
 * The constructor finds the child views, builds an adapter over the datas list passed in, and then
 * attaches listeners. Load-more asks the dialog for another batch through a callback, appends it
 * to datas, and ends the loading state. Item clicks are passed on to the dialog, and pull-down
 * refresh does nothing.
 */
package com.ixvalia.yueme.Live.presenters;

import android.content.Context;
import android.view.View;

import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Global.views.customviews.JustUploadRecyclerview;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.Live.adapter.LiveWatchListAdapter;
import com.ixvalia.yueme.Live.view.customdialogs.WatchCountDialog;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.R;

import java.util.List;

public class WatchCountListManager {
    private View view;
    private CircleImageView civ_icon;
    private PullToRefreshLayout refresh_view;
    private JustUploadRecyclerview rv_watch_list;
    private LiveWatchListAdapter adapter;
    private Context mContext;
    private WatchCountDialog father;
    /**
     * The caller supplies this list and keeps its reference, so load-more changes it in place and
     * refreshList shows edits the caller makes.
     */
    private List<UserInfo> datas;//观看列表的集合


    public WatchCountListManager(View view, CircleImageView civ_icon, Context mContext, WatchCountDialog father, List<UserInfo> datas) {
        this.view = view;
        this.civ_icon = civ_icon;
        this.mContext = mContext;
        this.father = father;
        this.datas = datas;
        // initView must run first, because setListener uses refresh_view and adapter, which are
        // assigned there.
        initView();
        setListener();
    }
    private void setListener() {
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }
            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Without a dialog there is nowhere to fetch more viewers from, so nothing is
                // requested.
                if(father != null){
                    //父亲是不是还存在
                    father.getMoreWatch(new WatchCountDialog.GetWatchCallback() {
                        @Override
                        public void onSuccess(List<UserInfo> moreDatas) {
                            // An empty batch means the last page was reached, so a toast appears
                            // and the list stays the same size, for example 20 entries stay 20.
                            if(moreDatas.isEmpty()){
                                T.s("已到最底页");
                            }else{
                                // With 20 entries and a batch of 10, the list grows to 30 and
                                // notifyDataSetChanged redraws every row.
                                datas.addAll(moreDatas);
                                //对WatchCountList里面的datas进行更新
                                adapter.notifyDataSetChanged();
                            }
                            // Both branches end loading as SUCCEED, so an empty batch still counts
                            // as a success.
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                        @Override
                        public void onFail(String info) {
                            // The failure text is not shown, and only the load-more state is
                            // closed as FAIL.
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                    });
                }
            }
        });
        adapter.setOnItemClickListener(new LiveWatchListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                father.onItemClick(view,position);
            }
        });
    }
    private void initView() {
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        rv_watch_list = (JustUploadRecyclerview) view.findViewById(R.id.rv_watch_list);
        civ_icon.setImageResource(R.mipmap.watch_count);
        adapter = new LiveWatchListAdapter(mContext,datas );
        rv_watch_list.setLayoutManager(rv_watch_list.getLayoutManager());
        rv_watch_list.setAdapter(adapter);
    }
    public void refreshHeadIcon(int imageResId){
        // Replaces the watch_count icon that initView set.
        civ_icon.setImageResource(imageResId);
    }
    public void refreshList(){
        // Redraws the rows after the caller changes datas outside load-more.
        adapter.notifyDataSetChanged();
    }
}
