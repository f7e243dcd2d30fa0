package com.ixvalia.yueme.My.views.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.model.RosterallInfo;
import com.ixvalia.yueme.Global.presenters.BaseFragment;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.OnebtnDialog;
import com.ixvalia.yueme.Live.adapter.ContributionDialogRecyclerviewAdapter;
import com.ixvalia.yueme.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * {@link CrunchiesFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CrunchiesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CrunchiesFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    ContributionDialogRecyclerviewAdapter contributionAdapter;//当月适配器
    RosterallInfo info;//当前总积分的model
    RecyclerView rv_crunhies;// 当月主内容的RecyclerView
    private LinearLayoutManager mLayoutManager;//RecyclerView 的layoutmanager
    ImageView iv_btn;//弹出提示框的按钮

    public CrunchiesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CrunchiesFragment.
     */
    public static CrunchiesFragment newInstance(String param1, String param2) {
        CrunchiesFragment fragment = new CrunchiesFragment();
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
        return inflater.inflate(R.layout.fragment_crunchies, container, false);
    }

    /**
     * Forwards only when a listener has been set. Otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    protected void initView(View view) {
        rv_crunhies = (RecyclerView) view.findViewById(R.id.rv_crunhies);
        iv_btn = (ImageView) view.findViewById(R.id.iv_btn);
    }

    @Override
    protected void initData() {
        // Created before getData so the response callback always finds an adapter, even if the
        // reply arrives before setAdapter below.
        contributionAdapter = new ContributionDialogRecyclerviewAdapter(getContext(), true);//初始化当月适配器
        getData();//请求数据

        // Tells RecyclerView that adapter changes do not alter its own size.
        rv_crunhies.setHasFixedSize(true);//设置高度

        mLayoutManager = new LinearLayoutManager(getContext());//设置布局管理器
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置了布局的方向，默认是vertival，所以可以不用写
        rv_crunhies.setLayoutManager(mLayoutManager);//布局管理
        rv_crunhies.setAdapter(contributionAdapter);//给recyclerview 添加适配器
        iv_btn.setOnClickListener(new View.OnClickListener() {//点击弹出提示框
            @Override
            public void onClick(View v) {
                OnebtnDialog onebtnDialog = new OnebtnDialog(getContext(), "7天不送礼物就会在榜单上消失哦，当再次送礼物时会累计显示。 ", "确定");
                onebtnDialog.setTips("九尾贡献总榜");
                onebtnDialog.show();
            }
        });

    }
    //网络请求
    private void getData() {
        // Requests the whole list for the user id held by MySelfInfo. A failure is ignored, so the
        // previous list stays shown.
        new HttpAsyncTask() {
            public void onSuccess(Object result) {
                try {
                    // An empty data array clears the list and skips model parsing. A reply without
                    // the data array is logged and leaves the list as it was.
                    if (new JSONObject(result.toString()).getJSONArray("data").length() == 0) {//如果返回数据长度为0清空适配器
                        contributionAdapter.myList.clear();
                        contributionAdapter.notifyDataSetChanged();
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // myList is refilled in place with clear then addAll, so the adapter keeps the
                // same list object. total_score is set before notifying so the redraw uses it.
                info = com.alibaba.fastjson.JSONObject.parseObject(result.toString(), RosterallInfo.class);//fsJSON 解析
                contributionAdapter.myList.clear();
                contributionAdapter.myList.addAll(info.getData());
                contributionAdapter.total_score = info.getTotal_score();
                contributionAdapter.notifyDataSetChanged();
            }

            ;

            public void onFail(String error) {
            }

            ;
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_ROSTERALL + "&user_id=" + MySelfInfo.getInstance().getUser_id(), null);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
