/*
 * Shows a contribution ranking for the current user id from MySelfInfo in a
 * JustUploadRecyclerview, with the total score kept on the adapter. initData creates the adapter
 * before firing the single getData request. The reply appends entries, sets total_score and stores
 * anchor, which the request URL carries. Pulling up never fetches: onLoadMore marks allLoaded,
 * closes the load-more state and shows a last-page toast, while pulling down starts nothing. A
 * button opens a one-button dialog describing the list.
 */
package com.ixvalia.yueme.My.views.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseFragment;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.JustUploadRecyclerview;
import com.ixvalia.yueme.Global.views.customviews.OnebtnDialog;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.My.adapter.ContbutionJustUploadRecyclerviewAdapter;
import com.ixvalia.yueme.My.model.RosterpastallInfo;
import com.ixvalia.yueme.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * {@link HistoryCrunchiesFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HistoryCrunchiesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HistoryCrunchiesFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Holds the entries, and the score in total_score, that getData's reply writes.
     */
    ContbutionJustUploadRecyclerviewAdapter contributionAdapter;  //适配器
    RosterpastallInfo info;//model类
    ImageView iv_btn;//提示框按钮
    JustUploadRecyclerview rv_historyCrnhies;//内容
    PullToRefreshLayout ptrl;//分页（刷新的组件）
    /**
     * Position sent as "&anchor=" on each request. It is 0 for the first request, then whatever
     * the latest non-empty reply's anchor field held.
     */
    int anchor = 0;
    /**
     * Set true by an empty reply or by any pull-up; no code here sets it back to false.
     */
    boolean allLoaded = false; //判断数据是否加载完毕 true已完毕

    public HistoryCrunchiesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HistoryCrunchiesFragment.
     */
    public static HistoryCrunchiesFragment newInstance(String param1, String param2) {
        HistoryCrunchiesFragment fragment = new HistoryCrunchiesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history_crunchies, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    protected void initView(View view) {
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.ptrl);//分页控制器 的初始化
        rv_historyCrnhies = (JustUploadRecyclerview) view.findViewById(R.id.rv_historyCrnhies);
        iv_btn = (ImageView) view.findViewById(R.id.iv_btn);//确定按钮的初始化
    }

    @Override
    protected void initData() {
        // Built before getData starts, because the reply callback writes straight into
        // contributionAdapter.myList and total_score.
        contributionAdapter = new ContbutionJustUploadRecyclerviewAdapter(getContext(), true);//适配器的初始化
        getData();// 数据的初始化
        rv_historyCrnhies.setHasFixedSize(true);//recycerview 的高宽设定
        // The view gets back the layout manager it already holds; no new manager is created here.
        rv_historyCrnhies.setLayoutManager(rv_historyCrnhies.getLayoutManager());//布局管理器
        rv_historyCrnhies.setAdapter(contributionAdapter);//数据适配器的数据
        iv_btn.setOnClickListener(new View.OnClickListener() {//按钮的点击事件
            @Override
            public void onClick(View v) {

                OnebtnDialog onebtnDialog = new OnebtnDialog(getContext(), "此榜单上显示所有送礼物用户的历史贡献记录。", "确定");
                onebtnDialog.setTips("九尾历史贡献榜");
                onebtnDialog.show();
            }
        });
        //开启刷新的监听事件
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            // Pull-down starts no request, so the list, total score and anchor stay as they are.
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                //更多的處理事件
                allLoaded = true;
                pullToRefreshLayout.loadmoreFinish(0);
                Toast.makeText(getContext(), "已到最底页", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 请求网络数据
    private void getData() {
        // The URL is built when the task starts, from the current user id and the anchor value at
        // that moment.
        new HttpAsyncTask() {
            public void onSuccess(Object result) {
                //请求成功的处理事件
                try {//如果请求到的数据为空 设置falg为true
                    // Empty data leaves the list, total_score and anchor unchanged. A reply without
                    // the data array is logged and changes nothing either.
                    if (new JSONObject(result.toString()).getJSONArray("data").length() == 0) {
                        allLoaded = true;
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The whole reply goes to fastjson only after the org.json check above has found a
                // non-empty data array.
                info = com.alibaba.fastjson.JSONObject.parseObject(result.toString(), RosterpastallInfo.class);
                // Entries are appended rather than replacing earlier ones, and anchor comes from
                // the same reply for use in the next request's URL.
                contributionAdapter.myList.addAll(info.getData());
                contributionAdapter.total_score = info.getTotal_score();
                anchor = info.getAnchor();
                contributionAdapter.notifyDataSetChanged();
            }

            ;

            // Failures are dropped: there is no toast, and the list, anchor and allLoaded keep
            // their values.
            public void onFail(String error) {
            }

            ;
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_ROSTERPASTALL + "&user_id=" + MySelfInfo.getInstance().getUser_id() + "&anchor=" + anchor, null);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
