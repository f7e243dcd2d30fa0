/*
 * Shows a full-screen pager over three guide images, with a skip button on every page but the last
 * and an enter button on the last. Both buttons go to enter, which records that the guide was
 * seen, opens LoginActivity and finishes this screen. The page views are built once in initData
 * and handed out by GuidePagerAdapter, so syncEnterButton and the adapter both depend on pages
 * already being filled.
 */
package com.ixvalia.yueme.Global.views;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.SharedPreferencesHelper;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * Leaving it stores "isNotFirstEnter", which the splash screen reads, so it shows on the first start only.
 */
public class GuideActivity extends BaseActivty implements View.OnClickListener {

    /**
     * The number of entries decides the page count and which position counts as the last.
     */
    private int[] mImages = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3};

    private ViewPager vp_guide;
    private TextView tv_skip;
    private TextView tv_enter;
    private List<View> pages;

    @Override
    protected void loadXml() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void initView() {
        vp_guide = (ViewPager) findViewById(R.id.vp_guide);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        tv_enter = (TextView) findViewById(R.id.tv_enter);
    }

    @Override
    protected void setListener() {
        tv_skip.setOnClickListener(this);
        tv_enter.setOnClickListener(this);
        vp_guide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                syncEnterButton(position);
            }
        });
    }

    @Override
    protected void initData() {
        pages = new ArrayList<>();
        for (int resId : mImages) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(resId);
            pages.add(imageView);
        }
        vp_guide.setAdapter(new GuidePagerAdapter());
        // The listener fires only when the page changes, so the buttons for the first page are set
        // here explicitly.
        syncEnterButton(0);
    }

    private void syncEnterButton(int position) {
        // With three images, positions 0 and 1 show skip and position 2 shows enter.
        boolean isLast = position == pages.size() - 1;
        tv_enter.setVisibility(isLast ? View.VISIBLE : View.GONE);
        tv_skip.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
            case R.id.tv_enter:
                enter();
                break;
            default:
                break;
        }
    }

    /**
     * 引导结束，进入登录页
     */
    private void enter() {
        SharedPreferencesHelper.getInstance(this).putBoolean("isNotFirstEnter", true);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes the guide from the back stack, so pressing back on the login screen
        // does not return here.
        finish();
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position maps to one prebuilt view, and that same object is returned as the
            // page key, which isViewFromObject compares by identity. destroyItem only detaches the
            // view, so it can be added again when the user swipes back.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
