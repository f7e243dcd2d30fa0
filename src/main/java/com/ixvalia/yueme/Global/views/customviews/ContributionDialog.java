/*
 * A dialog holding a two-page pager: a list of contribution entries fetched for the current user,
 * and a rules page, with a button on each page that flips to the other. init sizes the window and
 * records the screen density, which the page transformer reads later to choose a rotation angle
 * for a flip effect. initView builds both pages, starts the request, wires up the RecyclerView and
 * swaps in a slower scroller; setData then installs a pager adapter over the fixed listViews list.
 * The request fills the adapter's list asynchronously, so the list changes only once the response
 * arrives.
 */
package com.ixvalia.yueme.Global.views.customviews;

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
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.ixvalia.yueme.Global.adapters.ContributionDialogRecyclerviewAdapter;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.model.RosterallInfo;
import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.presenters.FixedSpeedScroller;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.DensityUtil;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContributionDialog extends BaseDialog implements View.OnClickListener {

    float mDensity;
    BanViewPager vp_contribution;
    private View view, listPage, rulePage;
    private List<View> listViews = new ArrayList<View>();
    RecyclerView idcontribute_jurv;
    ContributionDialogRecyclerviewAdapter contributionAdapter;
    Context mcontext;
    private LinearLayoutManager mLayoutManager;
    RosterallInfo info;
    ImageView iv_btn, iv_btns;

    public ContributionDialog(Context context) {
        super(context);
        this.mcontext = context;
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.contribution_dialog, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        // mDensity has to be set here, before the page transformer reads it.
        mDensity = d.density;
        // The window is the screen minus about 72dp in width and 145dp in height. For example, a
        // 1080×1920 screen at density 3 gives about 864 by 1485 pixels.
        lp.width = d.widthPixels - DensityUtil.dip2px(mContext, 72);
        lp.height = d.heightPixels - DensityUtil.dip2px(mContext, 145);
        lp.gravity = Gravity.CENTER;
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
        contributionAdapter = new ContributionDialogRecyclerviewAdapter(mContext, false);
        // The request only fills contributionAdapter.myList and notifies, so the adapter must be created
        // before this call.
        getData();
        idcontribute_jurv.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        idcontribute_jurv.setLayoutManager(mLayoutManager);
        idcontribute_jurv.setAdapter(contributionAdapter);
        setViewPagerScrollSpeed();
    }
    private void setViewPagerScrollSpeed() {
        try {
            // This reaches ViewPager's private mScroller field by reflection and replaces it with
            // a FixedSpeedScroller on an accelerating curve. If the field is missing or
            // inaccessible, the exception is swallowed and the default scrolling stays.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(
                    vp_contribution.getContext(),
                    new AccelerateInterpolator());
            scrollerField.set(vp_contribution, scroller);
            // The duration is set on the same scroller instance that was installed, so setting it
            // after the swap still takes effect.
            scroller.setmDuration(500);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }



    @Override
    protected void setListener() {
        iv_btn.setOnClickListener(this);
        iv_btns.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // 填充ViewPager的数据适配器
        PagerAdapter mPagerAdapter = new PagerAdapter() {


            @Override
            public boolean isViewFromObject(View page, Object object) {
                // The pages are the View objects themselves, so plain identity matches a page to
                // its key.
                return page == object;
            }

            @Override
            public int getCount() {
                return listViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The two page views are created once and reused. Removing a view here without
                // discarding it lets instantiateItem add the same view back later.
                container.removeView(listViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(listViews.get(position));
                return listViews.get(position);
            }

        };
        vp_contribution.setAdapter(mPagerAdapter);
        vp_contribution.setPageTransformer(true, new ViewPager.PageTransformer() {

            private static final float ROT_MAX = 20.0f;
            private float mRot;

            @Override
            public void transformPage(View page, float position) {
                // position is the page's offset from centre in page widths. In [-1, 0] the page
                // turns about its right edge; in (0, 1] it turns about its left edge. Pages beyond
                // ±1 keep whatever pivot they had.
                if (position <= 0f && position >= -1) {// 翻左页
                    page.setPivotX(page.getMeasuredWidth());
                } else if (position <= 1f && position >= -1) {// 翻右页
                    page.setPivotX(0f);
                }
                page.setPivotY(page.getMeasuredHeight() * 0.5f);

                // The rotation per unit of offset shrinks as density grows: 90° up to 1.5, 75° up
                // to 2, and 60° above that. At density 3, a page halfway off to the left (position
                // -0.5) turns -30°.
                if (mDensity <= 1.5f) {
                    page.setRotationY(90f * position);
                } else if (mDensity > 1.5f && mDensity <= 2f) {
                    page.setRotationY(75f * position);
                } else if (mDensity > 2f) {
                    page.setRotationY(60f * position);
                }

            }
        });
    }
    /**
     * 获取用户数据
     */
    private void getData() {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // An empty data array clears the list and returns before the fastjson parse.
                    // If this check throws, the exception is printed and the code still goes on to
                    // that parse.
                    if (new JSONObject(result.toString()).getJSONArray("data").length() == 0) {
                        contributionAdapter.myList.clear();
                        contributionAdapter.notifyDataSetChanged();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The whole response is mapped to RosterallInfo, and its data list replaces the
                // adapter's contents.
                info = com.alibaba.fastjson.JSONObject.parseObject(result.toString(), RosterallInfo.class);
                contributionAdapter.myList.clear();
                contributionAdapter.myList.addAll(info.getData());
                contributionAdapter.notifyDataSetChanged();
            }

            // On failure the list stays as it was and no message is shown.
            @Override
            public void onFail(String error) {
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_ROSTERALL + "&user_id=" + MySelfInfo.getInstance().getUser_id(), null);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn:
                // Index 1 is rulePage and index 0 is listPage, following the order in which
                // initView adds them to listViews.
                vp_contribution.setCurrentItem(1);
                break;
            case R.id.iv_btns:
                vp_contribution.setCurrentItem(0);
                break;
        }
    }


}
