/*
 * Shows a bottom-anchored gift picker for a live room. Two gift lists ("good" then "bad") are laid
 * across one ViewPager, eight gifts per page. The dialog tracks a single selected gift and checks
 * the balance or remaining count before posting a send request. On success it updates local state
 * and broadcasts the gift to the room. giftViews, giftDataSource and giftAdapters are parallel
 * lists indexed by pager page, and badGiftsIndex marks where the bad pages begin. setData reads
 * the lists stored by setGoodGifts and setBadGifts and rebuilds the pages only when one of them
 * reported a change.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.DensityUtil;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Live.adapter.GiftAdapter;
import com.ixvalia.yueme.Live.model.ActivityGiftNumberInfo;
import com.ixvalia.yueme.Live.model.GiftInfo;
import com.ixvalia.yueme.Live.presenters.LiveHelper;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;
import com.ixvalia.yueme.My.views.activity.MyaccountActivity;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = GiftDialog.class.getSimpleName();

    private RelativeLayout
            ll_bad_gift,
            ll_good_gift;

    private LinearLayout ll_indicator;

    private ImageView
            iv_bad_gift,
            iv_good_gift;

    private TextView
            tv_balance,
            tv_recharge,
            tv_send;

    private ViewPager vp_gift;

    private LiveHelper mHelper;

    /**
     * isBadGiftRefresh starts true so that the first setData builds the pager even if neither
     * setter has run yet.
     */
    private boolean isGoodGiftsRefresh = false;
    private boolean isBadGiftRefresh = true;

    /**
     * The setters replace these references with the caller's lists. The pages are subList views of
     * them, so a GiftInfo changed through a page is the same object held here.
     */
    private List<GiftInfo> goodGifts, badGifts;
    /**
     * One entry per pager page, in the same order as giftAdapters. An index from one list is
     * therefore valid in the other.
     */
    private List<List<GiftInfo>> giftDataSource;
    private List<View> giftViews;
    private List<GiftAdapter> giftAdapters;

    private LayoutInflater mInflater;

    /**
     * Pager index of the first bad-gift page, which equals the number of good pages; tabs and
     * icons compare the current page against it.
     */
    private int badGiftsIndex;

    /**
     * Sent as "lease_id" with every gift; stays -1 until setHostId is called.
     */
    private int hostId = -1;

    /**
     * Together with selectGiftPage, selectPosition and selectGift, this describes the current
     * selection; -1 means nothing is selected.
     */
    public int selectGiftId = -1;
    public int selectGiftPage = -1;
    public int selectPosition = -1;

    private View view;

    public GiftDialog(Context context, LiveHelper helper) {
        super(context);
        this.mHelper = helper;
        mInflater = LayoutInflater.from(mContext);
        goodGifts = new ArrayList<>();
        badGifts = new ArrayList<>();
        giftDataSource = new ArrayList<>();
        giftViews = new ArrayList<>();
        giftAdapters = new ArrayList<>();
    }

    /**
     * Reads the "recharge" field as a string and parses it to an int. On failure nothing changes
     * and the previously shown balance stays.
     */
    private void getMyBalance() {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                JSONObject obj = (JSONObject) result;
                try {
                    refreshBalance(Integer.parseInt(obj.getString("recharge")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_BALANCE, null);
    }

    /**
     * Keeps the shared MySelfInfo balance and the label in step; sendGift's balance check reads
     * the stored value.
     */
    public void refreshBalance(int recharge) {
        MySelfInfo.getInstance().setRecharge(recharge);
        tv_balance.setText("" + recharge);
    }

    /**
     * Clears the selection, returns to the first good page, and greys out the send button. Runs
     * after each rebuild because the old page and position indices no longer apply.
     */
    private void syncStatus() {
        selectGift = null;
        selectGiftId = selectGiftPage = selectPosition = -1;
        vp_gift.setCurrentItem(0);
        checkStatus(0);
        syncIndicatorStatus(0);
        syncButtonStatus(false);
    }

    private void syncIndicatorStatus(int index) {
        for (int i = 0; i < ll_indicator.getChildCount(); i++) {
            if (i == index) {
                ll_indicator.getChildAt(i).setSelected(true);
            } else {
                ll_indicator.getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * Each page gets its own grid and adapter. The adapter and page list are appended in page
     * order, so setData calling this for good before bad puts the good pages first.
     */
    private List<View> getContent(int pageCount, boolean isGood) {
        List<View> list = new ArrayList<>();
        for(int i = 0; i < pageCount; i++) {
            View vpItem = mInflater.inflate(R.layout.item_gift_vp_gridview, null);
            GridView gv_gift_container = (GridView) vpItem.findViewById(R.id.gv_gift_container);
            List<GiftInfo> gifts = getPageList(i, isGood);
            GiftAdapter adapter = new GiftAdapter(mContext, gifts, this);
            gv_gift_container.setAdapter(adapter);
            list.add(vpItem);

            giftAdapters.add(adapter);
            giftDataSource.add(gifts);
        }

        return list;
    }

    /**
     * Slices one page of eight. For example, with 19 gifts and index 2, start is 16 and end 24 is
     * clamped to 19, giving 3 gifts. The result is a subList view, not a copy.
     */
    private List<GiftInfo> getPageList(int index, boolean isGood) {
        List<GiftInfo> list;
        int startIndex = index * 8;
        int endIndex = (index + 1) * 8;
        if(isGood) {
            if (endIndex > goodGifts.size()) {
                endIndex = goodGifts.size();
            }
            list = goodGifts.subList(startIndex, endIndex);
        } else {
            if (endIndex > badGifts.size()) {
                endIndex = badGifts.size();
            }
            list = badGifts.subList(startIndex, endIndex);
        }
        return list;
    }

    /**
     * Ceiling division by eight: 19 gifts give 3 pages, 16 give 2, and an empty list gives 0.
     */
    private int getPageCount(List<GiftInfo> gifts) {
        int pageCount;
        if(gifts.size() % 8 == 0) {
            pageCount = gifts.size() / 8;
        } else {
            pageCount = (gifts.size() / 8) + 1;
        }
        return pageCount;
    }

    @Override
    protected void setListener() {
        ll_good_gift.setOnClickListener(this);
        ll_bad_gift.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);

        vp_gift.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                checkStatus(position);
                syncIndicatorStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void setData() {
        getMyBalance();

        getMyActivityCount();

        if(isGoodGiftsRefresh || isBadGiftRefresh) {
            // All three parallel lists are cleared together so page indices stay aligned after the
            // rebuild.
            giftDataSource.clear();
            giftViews.clear();
            giftAdapters.clear();

            int goodPageCount = getPageCount(goodGifts);
            int badPageCount = getPageCount(badGifts);
            // For example, 10 good and 5 bad gifts give good pages 0 and 1 and bad page 2, so
            // badGiftsIndex is 2.
            badGiftsIndex = goodPageCount;
            giftViews.addAll(getContent(goodPageCount, true));
            giftViews.addAll(getContent(badPageCount, false));
            vp_gift.setAdapter(new MyPagerAdapter());

            initIndicator();
            syncStatus();
        }

    }

    /**
     * Only a non-empty JSONArray is handled. It is parsed with fastjson into
     * ActivityGiftNumberInfo items, and their counts are merged into the displayed gifts.
     */
    private void getMyActivityCount() {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                if(result instanceof JSONArray) {
                    JSONArray res = (JSONArray) result;
                    if(res.length() != 0) {
                        Set<Integer> needRefreshPage = parseNumber(com.alibaba.fastjson.JSONArray.parseArray(result.toString(), ActivityGiftNumberInfo.class));
                        notifyRefreshPage(needRefreshPage);
                    }
                }
            }

            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_ACTIVITY_GIFT_NUMBER, null);
    }

    /**
     * Each entry is a page index produced by parseNumber, used directly into giftAdapters.
     */
    private void notifyRefreshPage(Set<Integer> pageList) {
        for (Integer i : pageList) {
            giftAdapters.get(i).notifyDataSetChanged();
        }
    }

    /**
     * Builds a probe GiftInfo carrying the id and number and looks it up with contains and
     * indexOf. Matching therefore depends on GiftInfo.equals. Only the first page holding a match
     * is updated. Collecting page indices in a set means each page's adapter is refreshed once,
     * however many of its gifts changed.
     */
    private Set<Integer> parseNumber(List<ActivityGiftNumberInfo> list) {
        JWLog.e(TAG, "parse gift size = " + list.size());
        Set<Integer> pageList = new HashSet<>();
        for (ActivityGiftNumberInfo info : list) {
            GiftInfo itemInfo = new GiftInfo();
            itemInfo.setId(info.getGift_id());
            itemInfo.setNumber(info.getNumber());
            for (int i = 0; i < giftDataSource.size(); i++) {
                List<GiftInfo> datas = giftDataSource.get(i);
                if(datas.contains(itemInfo)) {
                    JWLog.e(TAG, "giftDataSource position " + i + " contains giftInfo, number = " + itemInfo.getNumber());
                    GiftInfo gift = datas.get(datas.indexOf(itemInfo));
                    gift.setNumber(itemInfo.getNumber());
                    pageList.add(i);
                    break;
                }
            }
        }
        return pageList;
    }

    /**
     * One dot per page. With zero or one page the indicator is hidden, and every dot after the
     * first gets a 10dp left margin.
     */
    private void initIndicator() {
        if(ll_indicator.getChildCount() > 0) {
            ll_indicator.removeAllViews();
        }
        if(giftViews.size() <= 1) {
            ll_indicator.setVisibility(View.GONE);
        } else {
            ll_indicator.setVisibility(View.VISIBLE);
            for (int i = 0; i < giftViews.size(); i++) {
                ImageView view = new ImageView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if(i != 0) {
                    params.setMargins(DensityUtil.dip2px(mContext, 10), 0, 0, 0);
                }
                view.setLayoutParams(params);
                view.setBackgroundResource(R.drawable.selector_indicator);
                ll_indicator.addView(view);
            }
        }
    }

    private void checkStatus(int position) {
        if(position < badGiftsIndex) {
            iv_good_gift.setImageResource(R.mipmap.good_select);
            iv_bad_gift.setImageResource(R.mipmap.bad_normal);
        } else {
            iv_bad_gift.setImageResource(R.mipmap.bad_seletor);
            iv_good_gift.setImageResource(R.mipmap.good_normal);
        }
    }

    public int getCurPage() {
        return vp_gift.getCurrentItem();
    }

    public void setSelectGiftId(int id) {
        selectGiftId = id;
    }

    public int getSelectGiftId() {
        return selectGiftId;
    }

    /**
     * Same page and same id deselects the gift. Same page with a different id selects the new one.
     * A different page selects the new gift and first refreshes the previously selected page so
     * its highlight clears.
     */
    public void refreshGiftList(int clickPage, int position, GiftInfo info) {
        if(selectGiftPage == clickPage) {
            if(selectGiftId == info.getId()) {  //点击的礼物已经被选中，取消选中
                this.selectGift = null;
                selectGiftId = -1;
                selectGiftPage = -1;
                selectPosition = -1;
                syncButtonStatus(false);
            } else {    //点击的礼物没有被选中，选中
                this.selectGift = info;
                selectGiftId = info.getId();
                selectGiftPage = clickPage;
                selectPosition = position;
                syncButtonStatus(true);
            }
            // Only the clicked page needs redrawing here, because the old and new selections are
            // on the same page.
            giftAdapters.get(clickPage).notifyDataSetChanged();
        } else {
            this.selectGift = info;
            selectGiftId = info.getId();

            // -1 means nothing was selected before, so there is no old page to redraw.
            if(selectGiftPage != -1) {
                giftAdapters.get(selectGiftPage).notifyDataSetChanged();
            }

            selectGiftPage = clickPage;
            selectPosition = position;

            syncButtonStatus(true);
            giftAdapters.get(selectGiftPage).notifyDataSetChanged();
        }
    }

    /**
     * The selected state drives the disabled look, so it is set opposite to the enabled flag,
     * while clickability follows the flag.
     */
    private void syncButtonStatus(boolean enabled) {
        if(enabled) {
            tv_send.setSelected(false);
            tv_send.setClickable(true);
        } else {
            tv_send.setSelected(true);
            tv_send.setClickable(false);
        }
    }

    @Override
    protected void initView() {
        ll_bad_gift = (RelativeLayout) view.findViewById(R.id.ll_bad_gift);
        ll_good_gift = (RelativeLayout) view.findViewById(R.id.ll_good_gift);
        iv_bad_gift = (ImageView) view.findViewById(R.id.iv_bad_gift);
        iv_good_gift = (ImageView) view.findViewById(R.id.iv_good_gift);
        vp_gift = (ViewPager) view.findViewById(R.id.vp_gift);
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_recharge = (TextView) view.findViewById(R.id.tv_recharge);
        tv_send = (TextView) view.findViewById(R.id.tv_send);
        ll_indicator = (LinearLayout) view.findViewById(R.id.ll_indicator);
    }

    @Override
    protected void init() {
        // The window spans the full screen width, is 270dp tall, and sits at the bottom.
        view = mInflater.inflate(R.layout.dialog_gift, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        params.width = d.widthPixels;
        params.height = (int) dip2px(270);
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        if(v == ll_good_gift) {
            // A tab only moves the pager when the current page lies in the other section; tapping
            // the active tab keeps the current page.
            if(vp_gift.getCurrentItem() >= badGiftsIndex) {
                vp_gift.setCurrentItem(0);
            }
        } else if(v == ll_bad_gift) {
            if(vp_gift.getCurrentItem() < badGiftsIndex) {
                vp_gift.setCurrentItem(badGiftsIndex);
            }
        } else if(v == tv_send) {
            // Sends whatever the grid last selected; selectGift may be null, in which case
            // sendGift does nothing.
            sendGift(selectGift, selectPosition ,selectGiftPage);
        } else if(v == tv_recharge) {
            jumpToMyaccountActivity();
        }
    }

    private void jumpToMyaccountActivity() {
        // Request code 5. mContext is cast to LiveActivity, so the dialog has to be created with
        // that activity.
        Intent intent = new Intent(mContext, MyaccountActivity.class);
        ((LiveActivity)mContext).startActivityForResult(intent, 5);
    }

    /**
     * All pages are built ahead of time in giftViews, so instantiateItem only attaches an existing
     * view.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return giftViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = giftViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view itself: after a rebuild giftViews holds the new pages, not the one at position.
            container.removeView((View) object);
        }
    }

    private GiftInfo selectGift;
    /**
     * A category of 0 or less is paid from the balance and needs recharge of at least the price.
     * Any other category needs a remaining count above 0. Either check failing shows a toast and
     * sends nothing.
     */
    private void sendGift(final GiftInfo info, final int curPosition, final int curPage) {
        if(info != null) {
            if(info.getCategory() <= 0) {
                if(MySelfInfo.getInstance().getRecharge() < info.getPrice()) {
                    showToast("您的余额不足，请充值");
                    return;
                }
            } else {
                if(info.getNumber() <= 0) {
                    showToast("您的礼物数量不足");
                    return;
                }
            }

            // When is_serial is "0", calling refreshGiftList with the current selection hits the
            // same-page, same-id branch. That deselects the gift and disables the send button
            // before the request goes out.
            if(info.getIs_serial().equals("0")) {
                refreshGiftList(curPage, curPosition, info);
            }

            // A JSONException is only printed; the request is still sent with whatever fields were
            // added.
            JSONObject obj = new JSONObject();
            try {
                obj.put("lease_id", hostId);
                obj.put("gift_id", info.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new HttpAsyncTask() {
                @Override
                public void onSuccess(Object result) {
                    // The page and position are captured at call time, so the count is decremented
                    // on the sent gift even if the selection has since been cleared.
                    if(info.getCategory() == 0) {
                        refreshBalance(MySelfInfo.getInstance().getRecharge() - info.getPrice());
                    } else {
                        giftDataSource.get(curPage).get(curPosition).setNumber(giftDataSource.get(curPage).get(curPosition).getNumber() - 1);
                        giftAdapters.get(curPage).notifyDataSetChanged();
                    }
                    // Runs only after the server accepts the gift.
                    sendIMMessage(info);
                }

                @Override
                public void onFail(String error) {
                    showToast(error);
                }
            }.start(HttpConstants.NORMALPOST, HttpConstants.SEND_GIFT, obj);
        }
    }

    /**
     * Builds a semicolon-joined payload: name;url;effect;gifUrl;gifTime, with an empty url or
     * gifUrl written as nothing. For example, name "Rose", no url, effect "1", no gif and gif_time
     * 0 give "Rose;;1;;0". The payload goes to the group as message type 6 and is also passed to
     * receiveGift with the sender's own id, nickname and avatar.
     */
    private void sendIMMessage(GiftInfo info) {
        String giftName = info.getName();
        String giftUrl;
        if (TextUtils.isEmpty(info.getUrl())) {
            giftUrl = "";
        } else {
            giftUrl = info.getUrl();
        }
        String giftEffect = info.getEffect();
        String GIFUrl;
        if (TextUtils.isEmpty(info.getGif_url())) {
            GIFUrl = "";
        } else {
            GIFUrl = info.getGif_url();
        }
        String param = giftName + ";" + giftUrl + ";" + giftEffect + ";" + GIFUrl + ";" + (info.getGif_time() == 0 ? "0" : (""+info.getGif_time()));
        mHelper.sendGroupMessage(6, param);
        ((LiveActivity)mContext).receiveGift(""+MySelfInfo.getInstance().getUser_id(), MySelfInfo.getInstance().getNickname(), MySelfInfo.getInstance().getHead_url(), param);
    }

    private void showToast(String str) {
        android.widget.Toast.makeText(mContext, str, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty, missing or same-content list keeps the current list and clears the rebuild flag.
     * Any other list replaces it and sets the flag.
     */
    public void setGoodGifts(List<GiftInfo> goodGifts) {
        if(checkArrayIsEquals(this.goodGifts, goodGifts)) {
            JWLog.e(TAG, "goodGifts is not change");
            isGoodGiftsRefresh = false;
        } else {
            JWLog.e(TAG, "goodGifts is change");
            this.goodGifts = goodGifts;
            isGoodGiftsRefresh = true;
        }
    }

    public void setBadGifts(List<GiftInfo> badGifts) {
        if(checkArrayIsEquals(this.badGifts, badGifts)) {
            JWLog.e(TAG, "badGifts is not change");
            isBadGiftRefresh = false;
        } else {
            JWLog.e(TAG, "badGifts is change");
            this.badGifts = badGifts;
            isBadGiftRefresh = true;
        }
    }

    // An empty or missing new list counts as unchanged
    private boolean checkArrayIsEquals(List<GiftInfo> oldGifts, List<GiftInfo> newGifts) {
        // The comparison ignores order and checks only that each old gift is contained in the new
        // list, through GiftInfo.equals. For example, old [A, B] and new [B, A] are equal, while
        // old [A, B] and new [A, C] are not. A missing or empty old list compared with a non-empty
        // new one counts as changed.
        boolean isEquals = false;
        if(newGifts == null || newGifts.isEmpty()) {
            isEquals = true;
        } else if(oldGifts == null || oldGifts.isEmpty()) {
            isEquals = false;
        } else if(oldGifts.size() != newGifts.size()) {
            isEquals = false;
        } else {
            isEquals = true;
            for (GiftInfo info : oldGifts) {
                if(!newGifts.contains(info)) {
                    isEquals = false;
                    break;
                }
            }
        }
        return isEquals;
    }

    /**
     * Used as "lease_id" in later sendGift requests.
     */
    public void setHostId(int hostId) {
        this.hostId = hostId;
    }
}
