/*
 * Hosts two child fragments, a watch list and a friends list, behind a two-tab TabLayout, and
 * switches between them by showing one and hiding the other inside R.id.like_FrameLayout. initData
 * builds the tabs, then attaches the selection listener, then adds or restores the children with
 * child 0 shown. Tab position i maps to fragmentList index i and to child tag "i", so the title
 * order and the fragment order must match. The host activity is kept as mListener only between
 * onAttach and onDetach, and only if it implements OnFragmentInteractionListener.
 */
package com.ixvalia.yueme.Live.view.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvalia.yueme.Global.presenters.BaseFragment;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.List;

public class LiveSecondFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Exposed through getLike_TabLayout so other classes can reach the tab bar.
     */
    TabLayout like_TabLayout;

    /**
     * 实现此接口的碎片的必须要有一个对应的Activity来处理碎片之间的回调
     */
    private  OnFragmentInteractionListener mListener;

    MyWatchlistFragment myWatchlistFragment;
    MyGoodFriendFragment myGoodFriendFragment;

    private List<String> TabTitles; //直播碎片Titles集合

    private List<Fragment> fragmentList;//Tab对应的碎片集合

    public LiveSecondFragment() {
        // Required empty public constructor
    }

    public TabLayout getLike_TabLayout() {
        return like_TabLayout;
    }

    public static LiveSecondFragment newInstance(String param1, String param2) {
        LiveSecondFragment fragment = new LiveSecondFragment();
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
        return inflater.inflate(R.layout.fragment_live_second, container, false);
    }

    @Override
    protected void initView(View view) {
        like_TabLayout=view.findViewById(R.id.like_TabLayout);
    }

    @Override
    protected void initData() {
        initTabLayout();
        initTabMain();
        initFragment();
    }

    /**
     * 初始化TabLayout
     * 1.添加 TabLayout TabTitles
     */
    private void initTabLayout() {
        //添加全部及TabTitles的Titles
        TabTitles = new ArrayList<>();
        // Title order fixes the tab positions: position 0 is the watch list and position 1 the
        // friends list, matching the order used in initFragment.
        TabTitles.add("我的关注");
        TabTitles.add("我的好友");
        addTitleTabs();
    }

    private void addTitleTabs() {
        //添加 TabTitles
        for (int i=0;i<TabTitles.size();i++){
            //为 TabLayout 创建带标题的 Tab
            TabLayout.Tab newTabItem = like_TabLayout.newTab().setText(TabTitles.get(i));
            //添加 TabTitles
            like_TabLayout.addTab(newTabItem);
        }

    }
    /**
     * 初始化 Tab监听
     * 1.设置监听
     */
    private void initTabMain() {
        // Tabs are added before this listener is set, so the first tab's default selection does
        // not reach controlFragmentShow; initFragment shows child 0 itself. Unselect and reselect
        // events do nothing.
        like_TabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                controlFragmentShow(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * controlFragmentShow 控制碎片显示
     * 1.隐藏其他碎片 显示选中的碎片
     * @param tab
     */
    private void controlFragmentShow(TabLayout.Tab tab) {
        //隐藏其他碎片 显示选中的碎片
        for (int i =0;i<fragmentList.size();i++){
            // Each show or hide is committed as its own transaction. For example, selecting
            // position 1 commits hide(child 0) and then show(child 1).
            if (i == tab.getPosition()){
                getFragmentTransaction().show(fragmentList.get(i)).commit();
            }else {
                getFragmentTransaction().hide(fragmentList.get(i)).commit();
            }
        }

    }

    //初始化碎片
    private void initFragment() {
        fragmentList = new ArrayList<>();
        // Children the child manager restored (the fragment recreated, e.g. after a rotation) are
        // taken back by their tags instead of new ones being added over them.
        myWatchlistFragment = (MyWatchlistFragment) getChildFragmentManager().findFragmentByTag("0");
        myGoodFriendFragment = (MyGoodFriendFragment) getChildFragmentManager().findFragmentByTag("1");
        // Only the watch-list lookup decides. When it is missing, both children are created fresh;
        // when it is found, the friends child from the second lookup is used as is.
        if (myWatchlistFragment == null) {
            myWatchlistFragment =MyWatchlistFragment.newInstance("","");
            myGoodFriendFragment =MyGoodFriendFragment.newInstance("","");
        }
        fragmentList.add(myWatchlistFragment);
        fragmentList.add(myGoodFriendFragment);

        for (int i = 0 ;i<fragmentList.size();i++){
            // Each child is added (unless restored), then shown if it is the first one and hidden
            // otherwise. This matches tab 0 being selected by default.
            if (!fragmentList.get(i).isAdded()) {
                // The tag "" + i gives "0" and "1", the same tags the restore lookups above search
                // for.
                getFragmentTransaction().add(R.id.like_FrameLayout,fragmentList.get(i),"" + i).commit();
            }
            if (i == 0){
                getFragmentTransaction().show(fragmentList.get(i)).commit();
            }else {
                getFragmentTransaction().hide(fragmentList.get(i)).commit();
            }
        }
    }

    /**
     * Returns a new transaction on every call, so each caller must commit the one it got; nothing
     * is batched across calls.
     */
    private FragmentTransaction getFragmentTransaction() {
        return getChildFragmentManager().beginTransaction();
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing when the host did not implement the interface or the fragment is detached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, so onButtonPressed
        // becomes a no-op.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once detached, so no callback reaches an activity the fragment
        // has left.
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
