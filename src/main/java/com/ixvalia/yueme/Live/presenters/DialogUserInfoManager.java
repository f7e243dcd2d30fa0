/*
 * Fills and drives a user-profile panel inside a live room. A caller passes a request code and
 * either a UserInfo or a DayContribution to setRequestCode, which records the target user id,
 * fills the header and detail views, and sets up the top-right button. The bottom action row is
 * settled asynchronously: a friend check over HttpAsyncTask stores is_friend_code, then showMenu
 * switches the row between chat/appointment mode and follow/friend-request mode. One onClick reads
 * the shared fields request_id, is_friend_code, isAttention, nickname and head_url to follow,
 * chat, delete a friend, request friendship, mute or report. The friend-request and mute paths
 * cast the context to LiveActivity.
 */
package com.ixvalia.yueme.Live.presenters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.TIMConversationType;
import com.ixvalia.yueme.Chat.view.ChatActivity;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.GlobalUtils;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Global.views.FriendRequestsActivity;
import com.ixvalia.yueme.Global.views.OverbookingActivity;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.Global.views.customviews.ShowHeadIconDialog;
import com.ixvalia.yueme.Live.model.CurLiveInfo;
import com.ixvalia.yueme.Live.model.DayContribution;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;
import com.ixvalia.yueme.Live.view.activity.ReportActivity;
import com.ixvalia.yueme.My.adapter.YueMeContentAdapter;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息弹窗管理类
 */

public class DialogUserInfoManager implements View.OnClickListener{
    /**
     * Context used for resources, Picasso and starting activities; the friend-request and mute
     * paths cast it to LiveActivity.
     */
    private Context mContext;
    private CircleImageView civ_head_icon;
    /**
     * Enlarged head-icon dialog, created on the first icon click and reused afterwards.
     */
    private ShowHeadIconDialog dialog;
    /**
     * Root view of the panel; every widget lookup in initView goes through it.
     */
    private View view;
    /**
     * Local follow flag drawn by syncAttentionStatus; set from the server value in showMenu and
     * flipped after each successful follow request.
     */
    private boolean isAttention;
    private TextView tv_menu;
    private TextView tv_name;
    private TextView tv_id;
    private TextView tv_attention_count;
    private TextView tv_fans_count;
    private TextView tv_year;
    private TextView tv_constellation;
    private TextView tv_profession;
    private TextView tv_hobby;
    private TextView tv_yueme_time;
    private TextView tv_yueme_date;
    private TextView tv_attention_text;
    private TextView tv_immediately;
    private TextView tv_user_contributed_meizhi;
    private ImageView iv_sex;
    private ImageView iv_immediately;
    private ImageView iv_attention;
    private LinearLayout ll_menu;
    private LinearLayout ll_attention;
    private LinearLayout ll_immediately;
    private LinearLayout ll_chat;
    /**
     * Where the panel was opened from (a Constants.FROM_* value); it picks the data source, the
     * top-right button and whether the friend check runs.
     */
    private int requestCode;
    /**
     * Id of the user being shown; every request and the id label read it, so it has to be set
     * before any sync or check runs.
     */
    private int request_id;
    /**
     * Last friend code from the friend check, deleteFriend or refreshFriendStatus; onClick and
     * showMenu branch on it. It is not reset between setRequestCode calls, so it holds the
     * previous user's value until the new check returns.
     */
    private int is_friend_code;
    /**
     * Lease flag sent to the friend-request screen; filled from UserInfo, or fetched by
     * checkIsLease on the day-list path, where it is never read from the DayContribution.
     */
    private int is_lease;
    private String nickname;
    private GridView gv_content;
    private ScrollView sv_detail_info;
    /**
     * Optional pager holding this panel; page 0 blocks the head-icon click and is where the
     * back-style menu button returns.
     */
    private ViewPager vp_content;
    /**
     * Mute confirmation dialog, built once with its confirm listener and then reused.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Handler made by handlerrun on the calling thread to re-enable the appointment button.
     */
    private Handler myHandler;
    private String head_url;
    /**
     * Sends the mute command to the room; when it is null, a successful mute only shows the toast.
     */
    private LiveHelper helper;


    /**
     * Result of the friend check: success gets the is_friend code and error gets the failure text.
     * Both implementations here leave error empty.
     */
    public interface CheckFriendCallback{
        void success(int is_friend);
        void error(String error);
    }



    /**
     * view is the panel root; the head icon is passed separately and gets its click listener here
     * too. initView must run before setListener, because the listeners are attached to the fields
     * that initView fills.
     */
    public DialogUserInfoManager(View view, CircleImageView circleImageView,
                                 Context context, LiveHelper helper){
        this.view = view;
        this.civ_head_icon = circleImageView;
        this.mContext =context;
        this.helper=helper;
        initView();
        setListener();

    }


    private void setListener() {
        ll_attention.setOnClickListener(this);
        ll_immediately.setOnClickListener(this);
        ll_chat.setOnClickListener(this);
        tv_menu.setOnClickListener(this);
        civ_head_icon.setOnClickListener(this);
    }

    /**
     * Looks up every widget by id. The global layout listener is never removed, so after each
     * layout pass the detail ScrollView jumps back to the top.
     */
    private void initView() {
        tv_menu = (TextView) findViewById(R.id.tv_menu);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_attention_count = (TextView) findViewById(R.id.tv_attention_count);
        tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);
        tv_year = (TextView) findViewById(R.id.tv_year);
        tv_constellation = (TextView) findViewById(R.id.tv_constellation);
        tv_profession = (TextView) findViewById(R.id.tv_profession);
        tv_hobby = (TextView) findViewById(R.id.tv_hobby);
        tv_yueme_time = (TextView) findViewById(R.id.tv_yueme_time);
        tv_yueme_date = (TextView) findViewById(R.id.tv_yueme_date);
        tv_attention_text = (TextView) findViewById(R.id.tv_attention_text);
        tv_immediately = (TextView) findViewById(R.id.tv_immediately);
        tv_user_contributed_meizhi=(TextView) findViewById(R.id.tv_user_contributed_meizhi);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        iv_immediately = (ImageView) findViewById(R.id.iv_immediately);
        iv_attention = (ImageView) findViewById(R.id.iv_attention);
        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
        ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
        ll_immediately = (LinearLayout) findViewById(R.id.ll_immediately);
        ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
        sv_detail_info = (ScrollView) findViewById(R.id.sv_detail_info);
        gv_content = (GridView) findViewById(R.id.gv_content);
        sv_detail_info.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                sv_detail_info.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    private View findViewById(int r_id) {
        return view.findViewById(r_id);
    }

    /**
     * Day-list entry: the friend check and the content fill start together, and the bottom row is
     * drawn only when the check returns. A friend gets the menu at once; for anyone else
     * checkIsFollow first asks the server for the follow state and then calls showMenu.
     */
    private void dayListEnter(final DayContribution info){
        BottomMenuCtrl(new CheckFriendCallback() {
            @Override
            public void success(int is_friend) {
                if(is_friend==Constants.is_friend){
                    showMenu(Constants.attention);
                }else {
                    checkIsFollow();
                }
            }

            @Override
            public void error(String error) {
            }
        });
        syncDayContributionInfo(info);
    }
    
    /**
     * Fills the panel from a day-contribution record. Follow and fan counts are fetched separately
     * by getFollowsAndFans. The detail scroll view is hidden and a coloured contribution line is
     * shown in its place.
     */
    private void syncDayContributionInfo(DayContribution contribution){
        nickname=contribution.getNickname();
        head_url=contribution.getHead_url();
        getFollowsAndFans();
        if(!TextUtils.isEmpty(contribution.getHead_url())){
            Picasso.with(mContext).load(contribution.getHead_url())
                    .placeholder(R.mipmap.circleimageview_default_icon)
                    .error(R.mipmap.circleimageview_default_icon)
                    .into(civ_head_icon);
        }else {
            Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(civ_head_icon);
        }
        // A sex code other than the three constants leaves iv_sex as it was for the previous user.
        if (contribution.getSex() == Constants.sexUnknown) {
            iv_sex.setVisibility(View.GONE);
        } else if (contribution.getSex() == Constants.man) {
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.man);
        } else if (contribution.getSex() == Constants.woman) {
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.woman);
        }
        tv_name.setText(contribution.getNickname());
        tv_id.setText(""+request_id);
        sv_detail_info.setVisibility(View.GONE);
        tv_user_contributed_meizhi.setVisibility(View.VISIBLE);
        String strContribution="贡献";
        String strMeizhi=mContext.getResources().getString(R.string.meizhi);
        // The score is coloured by character offsets. For example, if score is "12.5", the text is
        // 贡献12.5 plus the meizhi string, and the span covers [2, 6).
        String score=GlobalUtils.keepADecimalPlaces(contribution.getScore());
        SpannableString spanString = new SpannableString(strContribution+score+strMeizhi);
        spanString.setSpan(new ForegroundColorSpan(mContext.getResources().
                        getColor(R.color.colorPinkMauve)), strContribution.length(),
                strContribution.length() + score.length(), spanString.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_user_contributed_meizhi.setText(spanString);
    }

    /**
     * Entry for every source except the day list: once the friend check succeeds, showMenu uses
     * the follow flag already in UserInfo, so no follow request is sent.
     */
    private void otherEnter(final UserInfo info) {
        BottomMenuCtrl(new CheckFriendCallback() {
            @Override
            public void success(int is_friend) {
                showMenu(info.getIs_follow());
            }

            @Override
            public void error(String error) {
            }
        });
        syncOtherInfo(info);
    }

    /**
     * Fills the header and detail views straight from UserInfo; the counts come from the record
     * rather than from getFollowsAndFans.
     */
    private void syncOtherInfo(UserInfo info){
        nickname=info.getNickname();
        head_url=info.getHead_url();
        if(!TextUtils.isEmpty(info.getHead_url())){
            Picasso.with(mContext).load(info.getHead_url())
                    .placeholder(R.mipmap.circleimageview_default_icon)
                    .error(R.mipmap.circleimageview_default_icon)
                    .into(civ_head_icon);
        }else {
            Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(civ_head_icon);
        }
        if (info.getSex() == Constants.sexUnknown) {
            iv_sex.setVisibility(View.GONE);
        } else if (info.getSex() == Constants.man) {
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.man);
        } else if (info.getSex() == Constants.woman) {
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.woman);
        }
        tv_name.setText(info.getNickname());
        tv_id.setText(""+request_id);
        tv_user_contributed_meizhi.setVisibility(View.GONE);
        sv_detail_info.setVisibility(View.VISIBLE);
        tv_attention_count.setText(""+info.getFollow());
        tv_fans_count.setText(""+info.getFans());
        // getAge returns 0 when no birthday is set, and that hides the age label.
        if(getAge(info)==0){
            tv_year.setVisibility(View.GONE);
        }else {
            tv_year.setVisibility(View.VISIBLE);
            tv_year.setText(getAge(info) + "岁");
        }
        tv_constellation.setText(info.getConstellation());
        tv_hobby.setText(info.getHobby());
        tv_profession.setText(info.getProfession());
        // Lease fields are ';'-separated lists. The dates are shown on one line with two spaces
        // between them, and the content string becomes one grid cell per part, so "a;b;c" gives
        // three cells. When the user is not leased, clearing the adapter removes the previous
        // user's cells.
        if(info.getIs_lease()==Constants.lease){
            tv_yueme_time.setText(info.getLease_time());
            tv_yueme_date.setVisibility(View.VISIBLE);
            tv_yueme_date.setText(info.getLease_date().replace(";", "  "));
            String[] content=info.getLease_content().split(";");
            YueMeContentAdapter adapter=new YueMeContentAdapter(mContext,content);
            gv_content.setAdapter(adapter);
        }else {
            tv_yueme_time.setText("");
            tv_yueme_date.setVisibility(View.GONE);
            gv_content.setAdapter(null);
        }
    }
    
    /**
     * Public entry point. For FROM_DAY_LIST only dayContribution is read; for every other code
     * only info is read. request_id is assigned before the enter methods because their requests
     * and the id label read it. The top-right button is synced afterwards, and the scroll view is
     * sent to the top.
     */
    public void setRequestCode(int requestCode,UserInfo info,DayContribution dayContribution){
        this.requestCode=requestCode;
        switch (requestCode) {
            case Constants.FROM_DAY_LIST:
                request_id = dayContribution.getUser_id();
                dayListEnter(dayContribution);
                break;
            default:
                request_id = info.getUser_id();
                is_lease=info.getIs_lease();
                otherEnter(info);
                break;
        }
        syncRightTopButton();
        sv_detail_info.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Posts user_id to the follow-check endpoint and passes the returned is_follow to showMenu.
     * The result is parsed from its string form; a failure or a parse error leaves the row
     * untouched.
     */
    private void checkIsFollow(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", request_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                JSONObject res ;
                try {
                    res = new JSONObject(result.toString());
                    showMenu(res.getInt("is_follow"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.POST_CHECKFOLLOW, obj);
    }

    /**
     * Picks the top-right button from the viewer's status and the request code. The button text
     * doubles as the action key in tvMenuCtrl, so these labels must match its cases; the empty
     * label with the back icon falls to its default branch. Status or code values not listed here
     * leave tv_menu as it was.
     */
    private void syncRightTopButton() {
        switch (MySelfInfo.getInstance().getId_status()) {
            case Constants.host:
                switch (requestCode) {
                    case Constants.FROM_HOST:
                        tv_menu.setVisibility(View.GONE);
                        break;
                    case Constants.FROM_DAY_LIST:
                    case Constants.FROM_CHAT_MSG:
                    case Constants.FROM_GIFT:
                        if (request_id ==MySelfInfo.getInstance().getUser_id()) {
                            tv_menu.setVisibility(View.GONE);//查看自己
                        } else {
                            refreshTVMenu("禁言",R.mipmap.bannedspeak);
                        }
                        break;
                    case Constants.FROM_WATCH_LIST:
                        refreshTVMenu("",R.mipmap.dialog_back);
                        break;
                }
                break;
            case 1:
                switch (requestCode) {
                    case Constants.FROM_HOST:
                        refreshTVMenu("举报",R.mipmap.report);
                        break;
                    case Constants.FROM_DAY_LIST:
                    case Constants.FROM_CHAT_MSG:
                    case Constants.FROM_GIFT:
                        tv_menu.setVisibility(View.GONE);
                        break;
                    case Constants.FROM_WATCH_LIST:
                        refreshTVMenu("",R.mipmap.dialog_back);
                        break;
                }
                break;
        }
    }

    /**
     * Shows tv_menu with the text and a left drawable. The bounds are set to the drawable's
     * intrinsic size because setCompoundDrawables draws only drawables that already have bounds.
     */
    private void refreshTVMenu(String text,int resource){
        tv_menu.setVisibility(View.VISIBLE);
        tv_menu.setText(text);
        Drawable drawable = mContext.getResources().getDrawable(resource);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tv_menu.setCompoundDrawables(drawable,null,null,null);
        tv_menu.setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.live_host_head_marginRight));
        tv_menu.setGravity(Gravity.CENTER);
    }

    /**
     * One handler for every view registered in setListener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_attention:
                // After showMenu marks the user as a friend, this slot is the chat button;
                // otherwise it toggles follow.
                if(is_friend_code==Constants.is_friend){
                    ChatActivity.navToChat(mContext,
                            ""+request_id,
                            TIMConversationType.C2C,
                            nickname,
                           head_url);
                }else {
                    attention();
                }
                break;
            case R.id.ll_immediately:
                // The button is disabled before any work starts, and handlerrun turns it back on
                // about 200 ms later, so a second tap inside that window is ignored.
                ll_immediately.setClickable(false);
                // 实现禁止快速点击
                handlerrun();
                if(is_friend_code==Constants.is_not_friend){
                    /*申请好友*/
                    if(requestCode!=Constants.FROM_DAY_LIST){
                        jumpToFriendRequestActivity();
                    }else {//日贡献榜先查询出租状态
                        checkIsLease();
                    }
                }else if(is_friend_code==Constants.is_friend){
                    /*已是好友*/
                    Intent intent=new Intent(mContext,OverbookingActivity.class);
                    // tv_id holds request_id as text, so the screen receives the id as a
                    // CharSequence extra.
                    intent.putExtra("another_id",tv_id.getText());
                    mContext.startActivity(intent);
                }
                break;
            case R.id.ll_chat:
                deleteFriend();
                break;
            // The click is ignored while a pager is set and showing page 0. Otherwise the enlarged
            // head icon opens, with an empty string when no head URL is known.
            case R.id.civ_icon:
                //被点击的地方在展示详细信息的时候不能点击
                if(vp_content!=null){
                    if(vp_content.getCurrentItem()==0){
                        break;
                    }
                }
                if(dialog==null){
                    dialog=new ShowHeadIconDialog(mContext);
                }
                dialog.setHeadIcon(TextUtils.isEmpty(head_url)?"":head_url);
                dialog.show();
                break;
            case R.id.tv_menu:
                tvMenuCtrl();
                break;
        }
    }

    /**
     * The Handler binds to the thread that calls this method, the UI thread when called from
     * onClick. The background thread sleeps 200 ms and then posts a message that re-enables
     * ll_immediately on that thread. Each call makes a new Handler and a new thread.
     */
    protected void handlerrun() {
        myHandler = new Handler() {
            public void handleMessage(Message msg) {
                ll_immediately.setClickable(true);
            }
        };
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg =  myHandler.obtainMessage();
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Dispatches on the label set by syncRightTopButton. The mute label asks for confirmation
     * before bannedSpeak, the report label opens ReportActivity, and anything else, such as the
     * empty back label, returns the pager to page 0 when a pager is set.
     */
    private void tvMenuCtrl(){
        switch (tv_menu.getText().toString()){
            case "禁言":
                if(confirmDialog==null){
                    confirmDialog=new ConfirmDialog(mContext,mContext.
                            getResources().getString(R.string.banned_dialog_hint),"取消","禁言");
                    confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            bannedSpeak();
                        }
                    });
                }
                confirmDialog.show();
                break;
            case "举报":
                Intent intent=new Intent(mContext,ReportActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                if(vp_content!=null)
                vp_content.setCurrentItem(0);
                break;
        }
    }

    /**
     * Opens the friend-request screen for a result under Constants.jumpToFriendApply. The id and
     * lease flag are sent as strings and requestCode as an int. refreshFriendStatus is the public
     * way to push a new friend code back in.
     */
    private void jumpToFriendRequestActivity(){
        Intent intent=new Intent(mContext,FriendRequestsActivity.class);
        intent.putExtra("friend_id",""+request_id);
        intent.putExtra("is_lease",""+is_lease);
        intent.putExtra("requestCode",requestCode);
        ((LiveActivity)mContext).startActivityForResult(intent, Constants.jumpToFriendApply);
    }

    /**
     * When viewing oneself, or when opened from the host source, the bottom row is hidden and the
     * friend check is skipped, so the callback never fires.
     */
    private void BottomMenuCtrl(CheckFriendCallback callback){
        if (request_id == MySelfInfo.getInstance().getUser_id() || requestCode==Constants.FROM_HOST) {
            ll_menu.setVisibility(View.GONE);
        } else {
            checkIsFriend(callback);
        }
    }

    /**
     * 检查是否是好友
     */
    private void checkIsFriend(final CheckFriendCallback callback) {
        // is_friend_code is stored before the callback runs because showMenu reads the field, not
        // the argument. The task is given a retry count of 3. A failure goes to callback.error,
        // and a missing is_friend key means neither callback runs.
        JSONObject obj = new JSONObject();
        try {
            obj.put("friend_id", request_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpAsyncTask task =  new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                JSONObject res = (JSONObject) result;
                try {
                    is_friend_code=res.getInt("is_friend");
                    callback.success(is_friend_code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                callback.error(error);
            }
        };
        task.setRetryCount(3);
        task.start(HttpConstants.NORMALPOST, HttpConstants.CHECK_IS_FRIEND, obj);
    }

    /**
     * In friend mode the follow slot becomes chat, the delete button (ll_chat) is shown and the
     * appointment button is enabled. Otherwise delete is hidden and isAttention comes from
     * is_follow, where any value but Constants.not_attention counts as followed. The friend-apply
     * state is then drawn by syncFriendStatus.
     */
    private void showMenu(int is_follow){
        ll_menu.setVisibility(View.VISIBLE);
        if(is_friend_code==Constants.is_friend){
            ll_chat.setVisibility(View.VISIBLE);
            iv_attention.setImageResource(R.mipmap.chat_normal);
            tv_attention_text.setText(mContext.getResources().getString(R.string.userinfo_chat));
            ll_immediately.setEnabled(true);
            iv_immediately.setImageResource(R.drawable.selector_appointment);
            tv_immediately.setText(mContext.getResources().getString(R.string.userinfo_immediately));
        }else {
            ll_chat.setVisibility(View.GONE);
            tv_attention_text.setText(mContext.getResources().getString(R.string.userinfo_attention));
            if(is_follow==Constants.not_attention){
                isAttention=false;
            }else {
                isAttention=true;
            }
            syncAttentionStatus();
            iv_immediately.setImageResource(R.mipmap.friend_apply);
            syncFriendStatus();
        }
    }

    /**
     * On success the user is marked as not a friend and the row is redrawn as followed, because
     * showMenu gets Constants.attention. On failure the task's error text is shown.
     */
    private void deleteFriend() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("friend_id", request_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast("删除成功");
                is_friend_code=Constants.is_not_friend;
                showMenu(Constants.attention);
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.DELETE_FRIEND, obj);
    }

    /**
     * Only the not-friend code enables the button with the apply text. Any other code disables it
     * and shows the applying text.
     */
    private void syncFriendStatus(){
        if (is_friend_code == Constants.is_not_friend) {
            ll_immediately.setEnabled(true);
            tv_immediately.setText(mContext.getResources().getString(R.string.userinfo_friend_apply));
        } else {
            ll_immediately.setEnabled(false);
            tv_immediately.setText(mContext.getResources().getString(R.string.userinfo_friend_is_applying));
        }
    }

    private void syncAttentionStatus(){
        if (isAttention) {
            iv_attention.setImageResource(R.mipmap.attention_normal);
        } else {
            iv_attention.setImageResource(R.mipmap.attention_not);
        }
    }

    /**
     * Sends the follow request and, on success, flips the local flag instead of reading a state
     * from the response.
     */
    private void attention() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("follow_id", request_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                isAttention=!isAttention;
                syncAttentionStatus();
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.ATTENTION, obj);
    }

    /**
     * 设置用户关注人数与粉丝数
     */
    private void getFollowsAndFans(){
        // Sends a GET request with the user id appended to the URL. The counts are set only when
        // the result is a JSONObject and are formatted with keepADecimalPlaces; a failure leaves
        // the previous text.
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                JSONObject res;
                try {
                    if(result instanceof JSONObject){
                        res=(JSONObject)result;
                        tv_attention_count.setText(GlobalUtils.keepADecimalPlaces(res.getLong("follow")));
                        tv_fans_count.setText(GlobalUtils.keepADecimalPlaces(res.getLong("fans")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFail(String error) {
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_FOLLOWS_AND_FANS+"&user_id="+request_id,null);
    }

    /**
     * Fetches is_lease for the shown user and only then opens the friend-request screen. On a
     * failure or a non-JSON result nothing opens, and handlerrun still re-enables ll_immediately.
     */
    private void checkIsLease() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", request_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpAsyncTask() {


            @Override
            public void onSuccess(Object result) {
                JSONObject res;
                if(result instanceof JSONObject){
                    res=(JSONObject)result;
                    try {
                        is_lease=res.getInt("is_lease");
                        jumpToFriendRequestActivity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String error) {
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.CHECK_IS_LEASE, obj);
    }

    /**
     * Posts the current play id and the target id. On success with a helper, the id and nickname
     * are joined by ';' (user 42 named Ann gives "42;Ann"). That string is sent as the mute group
     * command and passed to LiveActivity.bannedSpeak with the viewer's own id and nickname.
     */
    private void bannedSpeak() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("play_id", CurLiveInfo.getInstance().getPlay_id());
            obj.put("user_id", request_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast("禁言成功");
                if(helper !=null){
                    int bannedId=request_id;
                    String bannedNickname =nickname;
                    String params =bannedId+";"+ bannedNickname ;
                    helper.sendGroupMessage(Constants.AVIMCMD_BANNEDSPEAK,
                           params);
                    ((LiveActivity)mContext).bannedSpeak(MySelfInfo.getInstance().getUser_id()+""
                            ,MySelfInfo.getInstance().getNickname(),params);
                }
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.BANNED_SPEAK, obj);
    }

    /**
     * The birthday is parsed as a year: the age is the current calendar year minus that number, or
     * 0 when the birthday is empty.
     */
    private int getAge(UserInfo info){
        int curYear= Calendar.getInstance().get(Calendar.YEAR);
        return TextUtils.isEmpty(info.getBirthday())?0:curYear-Integer.parseInt(info.getBirthday());
    }

    /**
     * Stores the new friend code and redraws only the appointment button.
     */
    public void refreshFriendStatus(int is_friend){
        is_friend_code=is_friend;
        syncFriendStatus();
    }

    /**
     * Without a pager the head icon always opens on click, and the back label does nothing.
     */
    public void setVp_content(ViewPager vp_content){
        this.vp_content=vp_content;
    }

    private void showToast(String content){
        T.s(content);
    }
}
