/*
 * Shows a live room's viewers in a centred dialog whose ViewPager holds two pages: the viewer list
 * and one viewer's profile. showDialog requests the first batch of viewers through getWatch,
 * refills the shared datas list, opens the dialog and refreshes the list, while getMoreWatch
 * reuses the anchor cursor saved from the last response to fetch the next batch. A row position
 * passed to onItemClick looks up that viewer's details and flips the pager to the profile page;
 * returning to page 0 puts back the list's head icon. Both page managers are handed the same
 * civ_icon view, and the pager turns pages with a density-scaled 3D rotation and a fixed 500 ms
 * scroll.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.presenters.FixedSpeedScroller;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.DensityUtil;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Live.model.CurLiveInfo;
import com.ixvalia.yueme.Live.presenters.DialogUserInfoManager;
import com.ixvalia.yueme.Live.presenters.LiveHelper;
import com.ixvalia.yueme.Live.presenters.WatchCountListManager;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 当前直播详情弹窗，初始为直播人数，点击后为直播详情界面
 */
public class WatchCountDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Root layout inflated and set in init; initView finds the pager, blank area and icon inside
     * it, so it must exist before initView runs.
     */
    private View view;
    /**
     * Pager pages in order: index 0 is the viewer list and index 1 the user profile; setData,
     * onPageSelected and getUserInfo all rely on these indices.
     */
    private List<View> views;

    private ViewPager vp_content;
    private View view_blank;
    private CircleImageView civ_icon;

    private View view_watch_list;
    private View view_userinfo;

    /**
     * Screen density read in initView; the page transformer picks its rotation angle from it.
     */
    private float mDensity;

    /**
     * Paging cursor for the viewer request: "0" asks for the first batch, and each parsed response
     * replaces it so getMoreWatch continues from there.
     */
    private String anchor = "0";
    private LiveHelper helper;

    private WatchCountListManager listManager;//当前直播观看人数
    private DialogUserInfoManager userInfoManager;//查看观看用户信息
    /**
     * Starts null. showDialog creates it once, then only clears and refills it and never swaps the
     * object, so anyone holding the reference sees the new entries; the list's adapter is told
     * after each refill.
     */
    private List<UserInfo> datas;

    public WatchCountDialog(Context context, LiveHelper helper) {
        super(context);
        this.helper = helper;
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_viewpager, null);
        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics(); // 获取屏幕分辨率对象

        // The window is the screen size less 72dp across and 145dp down, converted to pixels by
        // DensityUtil, and centred, so the dialog scales with the device.
        params.width = dm.widthPixels - DensityUtil.dip2px(mContext, 72.0F);
        params.height = dm.heightPixels - DensityUtil.dip2px(mContext, 145.0F);
        params.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(params);
    }

    @Override
    protected void initView() {
        vp_content = (ViewPager) view.findViewById(R.id.vp_content);
        view_blank = (View) view.findViewById(R.id.view_blank);
        civ_icon = (CircleImageView) view.findViewById(R.id.civ_icon);

        //获取到屏幕密度
        mDensity = mContext.getResources().getDisplayMetrics().density;

        views = new ArrayList<>();

        view_watch_list = LayoutInflater.from(mContext).inflate(R.layout.dialog_watch_list, null);
        view_userinfo = LayoutInflater.from(mContext).inflate(R.layout.dialog_live_userinfo_new, null);


        views.add(view_watch_list);
        views.add(view_userinfo);
        // Both managers are given the same civ_icon view; the list manager also receives this
        // dialog and the datas list.
        listManager = new WatchCountListManager(view_watch_list, civ_icon, mContext, this, datas);
        userInfoManager = new DialogUserInfoManager(view_userinfo, civ_icon, mContext, helper);
        userInfoManager.setVp_content(vp_content);
        // The pages are the two prebuilt views; instantiateItem adds the view itself and returns
        // it as the page key, which is why isViewFromObject compares by identity.
        vp_content.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }
        });

        // Passing true asks ViewPager to draw pages in reverse order while this transformer runs.
        vp_content.setPageTransformer(true, new ViewPager.PageTransformer() {
            private static final float ROT_MAX = 20.0f;
            private float mRot;

            @Override
            public void transformPage(View page, float position) {
                // Position runs from -1 (one page left) to 1 (one page right); the left page
                // hinges on its right edge and the right page on its left edge, so the two meet
                // like faces of a cube. Position 0 takes the first branch, and pages more than one
                // page away keep their earlier pivot.
                if (position <= 0f && position >= -1f) {
                    // 将右边界设置为中心轴
                    page.setPivotX(page.getMeasuredWidth());
                } else if (position <= 1f && position >= -1f) {
                    // 将左边界设置为中心轴
                    page.setPivotX(0);
                }

                page.setPivotY(page.getMeasuredHeight() * 0.5f);
                // Rotation is position times 90, 75 or 60 degrees for densities up to 1.5, up to
                // 2.0 and above 2.0; for example, density 3.0 at position -0.5 gives -30 degrees.
                if (mDensity <= 1.5f) {
                    // 同时旋转Y轴，第一、第二象限是负数，三、四象限是正数
                    page.setRotationY(90 * position);
                } else if (1.5f < mDensity && mDensity <= 2.0f) {
                    page.setRotationY(75 * position);
                } else if (2.0f < mDensity) {
                    page.setRotationY(60 * position);
                }

            }
        });
        setViewPagerScrollSpeed();

    }

    @Override
    protected void setListener() {
        view_blank.setOnClickListener(this);
        vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Coming back to the list page resets the shared head icon to the viewer-count
                // image.
                if (position == 0) {
                    listManager.refreshHeadIcon(R.mipmap.watch_count);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void setData() {
        // Each time the dialog's data is set, it reopens on the viewer list rather than on a
        // profile left open earlier.
        if (vp_content.getCurrentItem() != 0) {
            vp_content.setCurrentItem(0);
        }
    }

    public void showDialog() {
        refreshWatch(new GetWatchCallback() {
            @Override
            public void onSuccess(List<UserInfo> list) {
                // Created here, before show(), so the list is non-null when the dialog builds its
                // views and passes datas to WatchCountListManager.
                if (datas == null) datas = new ArrayList<>();
                datas.clear();
                datas.addAll(list);
                show();
                // listManager exists once show() has created the dialog; the rows follow datas.
                listManager.refreshList();
            }

            @Override
            public void onFail(String error) {
                T.s(error);
            }
        });
    }

    public void refreshWatch(GetWatchCallback callback) {
        // Resetting the cursor makes this fetch start from the first batch; getMoreWatch keeps
        // whatever cursor the last response left.
        anchor = "0";
        getWatch(callback);
    }

    public void getMoreWatch(GetWatchCallback callback) {
        getWatch(callback);
    }

    /**
     * 获取当前直播间内的所有观众
     *
     * @param callback
     */
    private void getWatch(@NotNull GetWatchCallback callback) {
        // The request URL carries the current room's play id from CurLiveInfo and the anchor
        // cursor.
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // A JSON array result is reported as an empty viewer list; any other result must
                // be an object holding a data array and the next anchor.
                if (result instanceof org.json.JSONArray) {
                    callback.onSuccess(new ArrayList<UserInfo>());
                } else {
                    try {
                        JSONObject res = new JSONObject(result.toString());
                        List<UserInfo> list = com.alibaba.fastjson.JSONArray.parseArray(res.getJSONArray("data").toString(), UserInfo.class);
                        // Saved after data parses, so the next getMoreWatch asks for the batch
                        // after this one.
                        anchor = res.getString("anchor");
                        callback.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                callback.onFail(error);
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_WATCH_LIVE_LIST + "&play_id=" + CurLiveInfo.getInstance().getPlay_id() + "&anchor=" + anchor, null);
    }


    @Override
    public void onClick(View v) {
        // Only the blank area is handled; a tap there closes the dialog.
        switch (v.getId()) {
            case R.id.view_blank:
                dismiss();
                break;
        }
    }

    /**
     * Passes the friend state on to the profile page's manager.
     */
    public void refreshFriendStatus(int is_friend) {
        userInfoManager.refreshFriendStatus(is_friend);
    }

    /**
     * Result of a viewer request: a batch of users on success, or the error text on failure.
     */
    public interface GetWatchCallback {
        void onSuccess(List<UserInfo> list);

        void onFail(String error);
    }

    public void onItemClick(View view, int position) {
        // position indexes datas, so it must match rows built from that same list; 5 is passed on
        // unchanged as the request code.
        getUserInfo(datas.get(position).getUser_id(), 5);
    }

    private void getUserInfo(int request_id, int requestCode) {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // The parsed user gets the requested id set explicitly, and the profile manager is
                // loaded before the pager moves to page 1, so the page already holds this user
                // when it appears.
                UserInfo info = com.alibaba.fastjson.JSONObject.parseObject(result.toString(), UserInfo.class);
                info.setUser_id(request_id);
                userInfoManager.setRequestCode(requestCode, info, null);
                vp_content.setCurrentItem(1);
            }

            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALGET, HttpConstants.USER_DETAIL_INFO + "&user_id=" + request_id, null);
    }

    /**
     * 设置手动切换速度
     */
    private void setViewPagerScrollSpeed() {
        // Replaces ViewPager's private mScroller with a FixedSpeedScroller on an accelerating
        // curve, then sets its duration to 500 ms; if the field cannot be found or set, the
        // default scroller stays.
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(vp_content.getContext(), new AccelerateInterpolator());
            mField.set(vp_content, mScroller);
            mScroller.setmDuration(500);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }
}
