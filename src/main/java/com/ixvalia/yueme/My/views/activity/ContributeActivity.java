/*
 * Hosts two ranking fragments in one container and switches between them with a two-tab TabLayout.
 * initFragment adds both fragments to fl_contribute and initTabLayout adds the tabs. The tab
 * listener then shows the fragment at the selected position and hides the other one. The fragment
 * list order must match the tab title order, because a tab's position is used directly as the
 * fragment index.
 */
package com.ixvalia.yueme.My.views.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.My.views.fragment.CrunchiesFragment;
import com.ixvalia.yueme.My.views.fragment.HistoryCrunchiesFragment;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九尾贡献榜
 */
public class ContributeActivity extends BaseActivty {
    private List<String> TabTitles;
    private List<Fragment> fragmentList;
    private CrunchiesFragment crunchiesFragment;
    private HistoryCrunchiesFragment historyCrunchiesFragment;

    TabLayout contribute_tablayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("九尾贡献榜");
    }

    @Override
    protected void initView() {
        contribute_tablayout = (TabLayout) findViewById(R.id.contribute_tablayout);
    }

    @Override
    protected void initData() {
        initFragment();
        initTabLayout();
    }

    @Override
    protected void setListener() {
        setBackListener(null);
        contribute_tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                controlFragmentShow(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_contribute);
    }

    private void initTabLayout(){
        TabTitles = new ArrayList<>();
        // Title order is significant: index 0 maps to crunchiesFragment and index 1 to
        // historyCrunchiesFragment.
        TabTitles.add("总榜");
        TabTitles.add("历史贡献榜");
        for(int i = 0; i < TabTitles.size(); i++){
            contribute_tablayout.addTab(contribute_tablayout.newTab().setText(TabTitles.get(i)));
        }
        // Tab 0 is selected explicitly so the first fragment is the one selected at start.
        contribute_tablayout.getTabAt(0).select();
    }

    private void initFragment(){
        fragmentList = new ArrayList<>();
        // Both fragments are created with empty string arguments.
        crunchiesFragment = CrunchiesFragment.newInstance("","");
        historyCrunchiesFragment = HistoryCrunchiesFragment.newInstance("","");
        fragmentList.add(crunchiesFragment);
        fragmentList.add(historyCrunchiesFragment);
        // Each fragment is added in its own transaction, and both stay visible until a tab
        // selection hides one.
        for(int i = 0; i < fragmentList.size(); i++){
            getSupportFragmentManager().beginTransaction().add(R.id.fl_contribute,fragmentList.get(i)).commit();
        }
    }

    private void controlFragmentShow(int position){
        // Each fragment gets its own show or hide transaction, so once they run, only the fragment
        // at position is visible.
        for(int i = 0; i < fragmentList.size(); i++){
            if(i == position){
                getSupportFragmentManager().beginTransaction().show(fragmentList.get(i)).commit();
            }else{
                getSupportFragmentManager().beginTransaction().hide(fragmentList.get(i)).commit();
            }
        }
    }
}
