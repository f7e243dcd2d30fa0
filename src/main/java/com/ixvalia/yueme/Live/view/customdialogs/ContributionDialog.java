/*
 * Shows a centered dialog with a two-page pager: page 0 is a list of contribution entries fetched
 * over HTTP for the given user_id, and page 1 is a rules page. A button on each page flips to the
 * other page. Page turns rotate the pages in 3D about their shared edge, with an angle chosen by
 * screen density, and use a replacement scroller installed by reflection. The list fills in
 * asynchronously: the adapter is attached at once, and the HTTP callback later replaces its
 * contents and refreshes it.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.model.RosterallInfo;
import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.presenters.FixedSpeedScroller;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.DensityUtil;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.BanViewPager;
import com.ixvalia.yueme.Live.adapter.ContributionDialogRecyclerviewAdapter;
import com.ixvalia.yueme.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContributionDialog extends BaseDialog implements View.OnClickListener {


    private View view;
    RecyclerView idcontribute_jurv;
    BanViewPager vp_contribution;
    private View listPage;
    private View rulePage;
    /**
     * Holds the list page at index 0 and the rules page at index 1; the pager adapter and onClick
     * both rely on this order.
     */
    private List<View> listViews = new ArrayList<>();
    /**
     * Screen density, recorded in init and read by the page transformer to pick the rotation
     * scale.
     */
    float mDensity;
    private LinearLayoutManager mLayoutManager;
    ImageView iv_btn;
    ImageView iv_btns;
    ContributionDialogRecyclerviewAdapter contributionAdapter;
    TextView view_chked;
    RosterallInfo info;
    Context mcontext;
    int user_id;

    public ContributionDialog(Context context, int user_id) {
        super(context);
        this.mcontext = context;
        this.user_id = user_id;
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.contribution_dialog, null);
        setContentView(view);
        // 获取对话框当前的参数值
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        mDensity = d.density;
        // The window is narrower than the screen by 72 dp and shorter by 145 dp, which leaves a
        // margin around the centered dialog.
        lp.width = d.widthPixels - DensityUtil.dip2px(mContext, 72.0F); // 宽度
        lp.height = d.heightPixels - DensityUtil.dip2px(mContext, 145.0F); // 高度
        lp.gravity = Gravity.CENTER; // 居中
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void initView() {
        vp_contribution = (BanViewPager) view.findViewById(R.id.vp_contribution);
        listPage = LayoutInflater.from(mContext).inflate(R.layout.layout_conttibution_recyclerview, null);
        rulePage = LayoutInflater.from(mContext).inflate(R.layout.layout_contribution_rule, null);
        listViews.add(listPage);
        listViews.add(rulePage);
        idcontribute_jurv = (RecyclerView) listPage.findViewById(R.id.idcontribute_jurv);
        iv_btn = (ImageView) listPage.findViewById(R.id.iv_btn);
        iv_btns = (ImageView) rulePage.findViewById(R.id.iv_btns);
        // The adapter must exist before getData, because its callback fills contributionAdapter.myList.
        contributionAdapter = new ContributionDialogRecyclerviewAdapter(mContext, false);
        // The request is asynchronous, so the list starts empty and fills when onSuccess runs.
        getData();
        idcontribute_jurv.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        idcontribute_jurv.setLayoutManager(mLayoutManager);
        idcontribute_jurv.setAdapter(contributionAdapter);
        setViewPagerScrollSpeed();
    }

    // 通过反射替换 ViewPager 的 Scroller 以控制翻页速度
    private void setViewPagerScrollSpeed() {
        try {
            Field scrollerField = null;
            // Looks up the private scroller field of ViewPager by name. If the field is missing or
            // cannot be set, the exception is swallowed and the default page-turn speed stays.
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(vp_contribution.getContext(),
                    new AccelerateInterpolator());
            scrollerField.set(vp_contribution, scroller);
            // The duration is set after the scroller is installed on the pager, so it applies to
            // every later page turn.
            scroller.setmDuration(500);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    protected void setListener() {
        iv_btn.setOnClickListener(this);
        iv_btns.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // instantiateItem adds the stored page and returns that same view as its key, so
        // isViewFromObject can compare by identity. destroyItem removes that view again so it can
        // be re-added when the user swipes back.
        vp_contribution.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return listViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup view, int position, Object object) {
                view.removeView(listViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup view, int position) {
                view.addView(listViews.get(position));
                return listViews.get(position);
            }
        });

        vp_contribution.setPageTransformer(true, new ViewPager.PageTransformer() {
            private static final float ROT_MAX = 20.0f;
            private float mRot;

            @Override
            public void transformPage(View page, float position) {
                // The current or outgoing page (position -1 to 0) hinges on its right edge, and
                // the incoming page (0 to 1) on its left edge. The two therefore turn about their
                // shared edge like faces of a cube. Pages outside [-1, 1] keep their previous
                // pivot.
                if (position <= 0 && position >= -1) {
                    page.setPivotX(page.getMeasuredWidth());
                } else if (position <= 1 && position >= -1) {
                    page.setPivotX(0);
                }
                page.setPivotY(page.getMeasuredHeight() * 0.5f);
                // Lower-density screens get a larger angle per unit of position. For example, at
                // position -0.5 a page turns -45° at density 1.5 or less, -37.5° at densities up
                // to 2, and -30° above 2.
                if (mDensity <= 1.5f) {
                    page.setRotationY(90 * position);
                } else if (1.5f < mDensity && mDensity <= 2f) {
                    page.setRotationY(75 * position);
                } else if (2f < mDensity) {
                    page.setRotationY(60 * position);
                }
            }
        });
    }

    /**
     * Requests the contribution roster for user_id and fills the shared adapter list from the JSON
     * response.
     */
    private void getData() {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // A first parse with org.json only checks the data array. An empty array
                    // clears the list and returns before the typed parse below.
                    JSONObject object = new JSONObject(result.toString());
                    JSONArray data = object.getJSONArray("data");
                    if (data.length() == 0) {
                        contributionAdapter.myList.clear();
                        contributionAdapter.notifyDataSetChanged();
                        return;
                    }
                } catch (JSONException e) {
                    // A malformed response is logged and leaves the list as it was.
                    e.printStackTrace();
                    return;
                }
                // fastjson maps the whole response onto RosterallInfo, and its data list becomes
                // the adapter contents.
                info = com.alibaba.fastjson.JSONObject.parseObject(result.toString(), RosterallInfo.class);
                // The list is cleared before adding, so a repeated response replaces the entries
                // instead of duplicating them.
                contributionAdapter.myList.clear();
                contributionAdapter.myList.addAll(info.getData());
                contributionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String msg) {

            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_ROSTERALL + "&user_id=" + user_id, null);
    }

    @Override
    public void onClick(View view) {
        // The button on the list page opens the rules page at index 1, and the button on the rules
        // page returns to the list at index 0.
        switch (view.getId()) {
            case R.id.iv_btn:
                vp_contribution.setCurrentItem(1);
                break;
            case R.id.iv_btns:
                vp_contribution.setCurrentItem(0);
                break;
        }
    }
}
