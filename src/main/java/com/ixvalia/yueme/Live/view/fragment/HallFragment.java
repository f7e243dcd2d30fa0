/*
 * Builds the hall screen: a tab bar over a ViewPager whose three pages are live-list fragments.
 * initData runs initTabLayout to create the titles, then initViewPager to map each title to a
 * fragment and attach a FragmentPagerAdapter. It then binds the tabs to the pager, gives the
 * second tab a custom view and evens out tab widths through reflection. TabTitles feeds tab
 * creation, page titles and the custom tab view, so its order sets the order of everything shown.
 * Getters hand the tab bar, pager and second-list fragment to other code.
 */
package com.ixvalia.yueme.Live.view.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalia.yueme.Global.presenters.BaseFragment;
import com.ixvalia.yueme.Global.utils.DensityUtil;
import com.ixvalia.yueme.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HallFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HallFragment extends BaseFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate; values kept in the arguments
     * Bundle survive the fragment being recreated.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = HallFragment.class.getSimpleName();

    private String mParam1;
    private String mParam2;
    TabLayout My_Tablayout;
    ViewPager Fp1_ViewPager;
    private List<String> TabTitles;
    /**
     * Pages in pager order, built in initViewPager from TabTitles.
     */
    private List<Fragment> fragmentList;
    public LiveFirstFragment liveFirstFragment;
    LiveSecondFragment liveSecondFragment;
    LiveThirdFragment liveThirdFragment;

    public LiveSecondFragment getLiveSecondFragment() {
        return liveSecondFragment;
    }

    public HallFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HallFragment.
     */
    public static HallFragment newInstance(String param1, String param2) {
        HallFragment fragment = new HallFragment();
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
        return inflater.inflate(R.layout.fragment_fragment_hall, container, false);
    }

    /**
     * 初始化视图
     *
     * @param view
     */
    @Override
    protected void initView(View view) {
        My_Tablayout = (TabLayout) view.findViewById(R.id.My_Tablayout);
        Fp1_ViewPager = (ViewPager) view.findViewById(R.id.Fp1_ViewPager);
    }

    /**
     * 初始化相关工作
     */
    @Override
    protected void initData() {
        initTabLayout();
        initViewPager();

        // setupWithViewPager rebuilds the tabs from the adapter's page titles, replacing the tabs
        // added in addTitleTabs.
        My_Tablayout.setupWithViewPager(Fp1_ViewPager);
        // Must come after setupWithViewPager, since that call rebuilds the tabs and would drop a
        // custom view set earlier; index 1 is the "live" tab.
        My_Tablayout.getTabAt(1).setCustomView(getLiveView(1));


        /**
         * 改变mTabStrip中每个tab布局的padding和margin
         */
        changeInvalidate(My_Tablayout);
    }


    private View getLiveView(int position) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.hall_fragment_tablayout_live, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_title);
        // The title is upper-cased, so "live" shows as "LIVE".
        tv.setText(TabTitles.get(position).toUpperCase());
        return v;
    }

    /**
     * Adds one text tab per title in TabTitles order, so initTabLayout must fill TabTitles first.
     */
    private void addTitleTabs() {
        for (int i = 0; i < TabTitles.size(); i++) {
            My_Tablayout.addTab(My_Tablayout.newTab().setText(TabTitles.get(i)));
        }
    }

    /**
     * 初始化tab布局
     */
    private void initTabLayout() {
        TabTitles = new ArrayList<>();
        TabTitles.add("约me");
        TabTitles.add("live");
        TabTitles.add("约like");
        addTitleTabs();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        fragmentList = new ArrayList<>();
        liveFirstFragment = LiveFirstFragment.newInstance("", "");
        liveSecondFragment = LiveSecondFragment.newInstance("", "");

        liveThirdFragment = LiveThirdFragment.newInstance("", "");

        // Index 0 takes liveThirdFragment by the first branch whatever its title; after that,
        // "live" maps to liveFirstFragment and "约like" to liveSecondFragment. The pages are
        // therefore third, first and second for tabs 约me, live and 约like. A title matching no
        // branch adds no page.
        for (int i = 0; i < TabTitles.size(); i++) {
            if (i == 0) {
                fragmentList.add(liveThirdFragment);
            } else if (TabTitles.get(i).equals("约me")) {
                fragmentList.add(liveThirdFragment);
            } else if (TabTitles.get(i).equals("live")) {
                fragmentList.add(liveFirstFragment);
            } else if (TabTitles.get(i).equals("约like")) {
                fragmentList.add(liveSecondFragment);
            }
        }

        // With three pages, a limit of 2 keeps every page's fragment alive whichever tab is
        // selected.
        Fp1_ViewPager.setOffscreenPageLimit(2);

        // The child fragment manager holds pages nested in this fragment; page titles come from
        // TabTitles by position, and setupWithViewPager uses them as tab labels.
        Fp1_ViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TabTitles.get(position);
            }

        });
    }

    public TabLayout getMy_Tablayout() {
        return My_Tablayout;
    }

    public ViewPager getFp1_ViewPager() {
        return Fp1_ViewPager;
    }

    /**
     * 调整TabLayout中tab之间的padding和margin
     *
     * @param tabLayout
     */
    private void changeInvalidate(TabLayout tabLayout) {
        /** 获取出TabLayout中的mTabStrip这个变量*/
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            // Reads TabLayout's private mTabStrip, the LinearLayout that holds one child view per
            // tab.
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        LinearLayout ll_tab = null;
        try {
            ll_tab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Each tab gets no padding, zero width with weight 1 so the tabs split the strip equally,
        // and 27dp margins on both sides.
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(DensityUtil.dip2px(getContext(), 27), 0, DensityUtil.dip2px(getContext(), 27), 0);
            child.setLayoutParams(params);
            child.invalidate();
        }
    }


}
