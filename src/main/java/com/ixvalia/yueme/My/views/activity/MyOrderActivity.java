/*
 * Shows two order lists as tabs over one container, with one fragment per tab, and switches
 * between them by showing one fragment and hiding the other. initData creates or reuses the
 * fragments, adds the tabs, then picks the first tab from the "pay_id" extra. Results from other
 * screens trigger a refresh of the first fragment.
 */
package com.ixvalia.yueme.My.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.My.views.fragment.CallForFragment;
import com.ixvalia.yueme.My.views.fragment.MyOrderFragment;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:我的订单页面
 */

public class MyOrderActivity extends BaseActivty {
    public static final String TAG = MyOrderActivity.class.getSimpleName();

    TabLayout order_tablayout;

    private CallForFragment mCallForFragment;
    private MyOrderFragment mMyOrderFragment;

    /**
     * Its order matches fragmentList, so a tab's position is also its fragment's index.
     */
    private List<String> TabTitles;
    private List<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("我的订单");
    }

    @Override
    protected void setListener() {
        setBackListener(null);
        order_tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                JWLog.e(TAG, "onTabSelected");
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
    protected void initView() {
        order_tablayout = (TabLayout) findViewById(R.id.order_tablayout);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_order);
    }

    @Override
    protected void initData() {
        initFragment();

        initTabLayout();

        selectTab();
    }

    /**
     * 根据支付者选择初始标签页
     */
    private void selectTab() {
        String pay_id = getIntent().getStringExtra("pay_id");
        // No payer id, or the signed-in user's own id, opens the first tab. Any other payer opens
        // the second.
        if(TextUtils.isEmpty(pay_id)||pay_id.equals(""+ MySelfInfo.getInstance().getUser_id())) {
            order_tablayout.getTabAt(0).select();
        } else {
            order_tablayout.getTabAt(1).select();
        }
    }

    private void initTabLayout() {
        JWLog.e(TAG,"initTabLayout");
        TabTitles = new ArrayList<>();
        TabTitles.add("约人订单");
        TabTitles.add("约觅订单");
        for (int i = 0; i < TabTitles.size(); i++) {
            order_tablayout.addTab(order_tablayout.newTab().setText(TabTitles.get(i)));
        }
        JWLog.e(TAG,"initTabLayout finish");
    }

    private void initFragment() {
        JWLog.e(TAG,"initFragment");
        fragmentList = new ArrayList<>();
        // After a recreation (rotation, restore) the fragments the manager restored are taken again.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("0");
        mCallForFragment = restored != null ? (CallForFragment) restored : CallForFragment.newInstance("", "");
        restored = getSupportFragmentManager().findFragmentByTag("1");
        mMyOrderFragment = restored != null ? (MyOrderFragment) restored : MyOrderFragment.newInstance("", "");

        fragmentList.add(mCallForFragment);
        fragmentList.add(mMyOrderFragment);

        for (int i = 0; i < fragmentList.size(); i++) {
            // Both fragments share one container and stay added; switching uses show/hide, so each
            // keeps its state. The tag is the fragment's index, found again after a recreation.
            if (!fragmentList.get(i).isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_order, fragmentList.get(i), "" + i).commit();
            }
        }
        JWLog.e(TAG,"initFragment finish");
    }

    private void controlFragmentShow(int position) {
        // Each fragment gets its own transaction: only the one at the tab's position is shown, and
        // every other fragment is hidden.
        for (int i = 0; i < fragmentList.size(); i++) {
            if (i == position) {
                getSupportFragmentManager().beginTransaction().show(fragmentList.get(i)).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(fragmentList.get(i)).commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 with result 1 refreshes the first tab's list. Request 2 with result 3 reports
        // a payment outcome read from "result".
        if(requestCode == 0 && resultCode == 1) {
            mCallForFragment.doRefresh(null);
        }else if(data != null) {
            if (requestCode == 2 && resultCode == 3) {
                // A missing "result" extra reads as 3, so it is reported as a failed payment.
                int result = data.getIntExtra("result", 3);
                if (result == 1) {//成功
                    T.s("支付成功");
                    mCallForFragment.doRefresh(null);
                } else {
                    T.s("支付失败");
                }
            }
        }
    }
}
