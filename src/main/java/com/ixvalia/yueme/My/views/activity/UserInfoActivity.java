/*
 * Shows another user's (or the signed-in user's own) profile, fetched by id, and lets the viewer
 * follow, friend-request, book, chat with, unfriend or join the live stream of that user. initData
 * reads the launch extras, picks the id to query and starts the detail request; its success
 * callback replaces the passed-in UserInfo and calls update, which fills the views and, for other
 * users, asks the server about friendship before showMenu draws the bottom menu. The info object
 * and the request_id, requestCode and isAttention fields are shared state that every click handler
 * and network callback reads and mutates. The view fields must be bound by initView before any
 * callback runs.
 */
package com.ixvalia.yueme.My.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.TIMConversationType;
import com.ixvalia.yueme.Chat.view.ChatActivity;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.views.FriendRequestsActivity;
import com.ixvalia.yueme.Global.views.OverbookingActivity;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Global.views.customviews.MyGridView;
import com.ixvalia.yueme.Global.views.customviews.ShowHeadIconDialog;
import com.ixvalia.yueme.Live.control.QavsdkControl;
import com.ixvalia.yueme.Live.model.CurLiveInfo;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;
import com.ixvalia.yueme.My.adapter.YueMeContentAdapter;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.Calendar;

public class UserInfoActivity extends BaseActivty implements View.OnClickListener {
    public static final String TAG = UserInfoActivity.class.getSimpleName();
    private ImageView iv_isAuth,iv_sex,iv_attention,iv_immediately;
    private TextView tv_id,tv_name,tv_attention,tv_fans,tv_year,tv_constellation,tv_profession,tv_hobby,tv_yueme_time,tv_yueme_date,tv_attention_text,tv_userInfo_back,tv_immediately;
    /**
     * Starts as the UserInfo from the "user" extra, then is replaced by the parsed server
     * response; later callbacks patch its follow, friend and live flags in place.
     */
    private UserInfo info;
    /**
     * Launch mode from the caller: 2 suppresses the live badge and 6 makes back navigation return
     * a result; 0 takes the id from follow_id, and 1, 2, 4, 6 and 7 take it from user_id.
     */
    private int requestCode;
    private CircleImageView civ_headIcon;
    private YueMeContentAdapter adapter;
    private MyGridView gv_yueme_content;
    private ShowHeadIconDialog dialog;
    private LinearLayout ll_immediately, ll_attention,ll_chat, ll_menu;
    /**
     * Id of the profile owner, used in every request body and shown as the visible id; stays 0
     * when requestCode matches none of the handled values.
     */
    private int request_id;
    /**
     * Local follow flag, seeded from is_follow in showMenu and flipped only after a successful
     * follow request.
     */
    private boolean isAttention;
    private String[] content;
    private ScrollView sv_info;
    private View view_divider;
    private ImageView iv_living;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        info = (UserInfo) getIntent().getSerializableExtra("user");
        requestCode = getIntent().getIntExtra("requestCode", 0);
        if(requestCode == 0) {
            request_id = info.getFollow_id();
        } else if(requestCode == 1 ||requestCode == 2 ||requestCode == 4 ||requestCode == 6 ||requestCode == 7) {
            request_id = info.getUser_id();
        }
        JWLog.e(TAG,"follow_id = " + info.getFollow_id() + ",user_id = " + info.getUser_id() + ",request_id = " + request_id);
        getData();
    }

    /**
     * Replaces info wholesale, so any flag set on the intent's copy is lost once the response
     * arrives; a failure leaves the screen unfilled.
     */
    private void getData() {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                info =  JSONObject.parseObject(result.toString(), UserInfo.class);
                update();
            }

            @Override
            public void onFail(String error) {
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.USER_DETAIL_INFO + "&user_id=" + request_id, null);
    }

    private void update() {
        // Viewing your own profile hides the menu and skips the friendship check, so showMenu
        // never runs in that case.
        if (request_id ==  MySelfInfo.getInstance().getUser_id()){//如果是用户自己，则隐藏菜单栏
            ll_menu.setVisibility(View.GONE);
        } else {
            checkIsFriend();
        }
        syncStatus();
        tv_attention.setText(""+info.getFollow());
        tv_fans.setText(""+info.getFans());
        // An age of 0 means no birthday, or a birthday equal to the current year; either way the
        // label is hidden.
        if (getAge()==0){
            tv_year.setVisibility(View.GONE);
        }else {
            tv_year.setText(getAge()+"岁");
        }
        tv_constellation.setText(info.getConstellation());
        tv_hobby.setText(info.getHobby());
        tv_profession.setText(info.getProfession());
        refreshLiveStatus();
        // Only users with is_lease 1 get booking details; lease date and content are
        // semicolon-separated, so content "a;b" becomes two grid cells and a date "x;y" is shown
        // as "x  y".
        if (info.getIs_lease() == 1) {
            tv_yueme_time.setText(info.getLease_time());
            tv_yueme_date.setVisibility(View.VISIBLE);
            tv_yueme_date.setText((info.getLease_date()).replace(";","  "));
            content = info.getLease_content().split(";");
            adapter = new YueMeContentAdapter(this,content);
            gv_yueme_content.setAdapter(adapter);
        }
        else {
            tv_yueme_time.setText("");
            tv_yueme_date.setVisibility(View.GONE);
        }
    }

    /**
     * Also called after a failed join, so the badge can be hidden once the host has left.
     */
    private void refreshLiveStatus() {
        if (requestCode != 2) {
            if (info.getIs_play() == 1)
                iv_living.setVisibility(View.VISIBLE);
            else
                iv_living.setVisibility(View.GONE);
        } else {
            iv_living.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the flag back into info.is_follow so that setChange reports the current state to the
     * caller.
     */
    private void syncAttentionStatus() {
        if (isAttention){
            info.setIs_follow(1);
            iv_attention.setImageResource(R.mipmap.attention_normal);
        }else {
            info.setIs_follow(0);
            iv_attention.setImageResource(R.mipmap.attention_not);
        }
    }


    /**
     * Expects birthday to hold a plain year number and returns the current year minus it, e.g. a
     * birthday 30 years before the current year gives 30.
     */
    private int getAge() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);//得到年
        if (TextUtils.isEmpty(info.getBirthday())){
            return 0;
        }else {
            return currentYear-Integer.parseInt(info.getBirthday());
        }

    }

    private void syncStatus() {
        if (!TextUtils.isEmpty(info.getHead_url())) {
            Picasso.with(this).load(info.getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(civ_headIcon);
        } else {
            Picasso.with(this).load(R.mipmap.circleimageview_default_icon).into(civ_headIcon);
        }
       // Only is_authenticate 2 shows the badge; any other value hides it.
       if (info.getIs_authenticate()==2){
           iv_isAuth.setVisibility(View.VISIBLE);
       }else {
           iv_isAuth.setVisibility(View.GONE);
       }
        // Sex 0 hides the icon, 1 and 2 pick the icon; any other value leaves the icon as it was.
        if (info.getSex() == 0){
            iv_sex.setVisibility(View.GONE);
        } else if (info.getSex()==1){
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.man);
        }else if (info.getSex()==2){
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.woman);
        }
        tv_name.setText(info.getNickname());
        tv_id.setText(""+request_id);
    }

    @Override
    protected void setListener() {
        ll_attention.setOnClickListener(this);
        ll_immediately.setOnClickListener(this);
        ll_chat.setOnClickListener(this);
        iv_living.setOnClickListener(this);
        tv_userInfo_back.setOnClickListener(this);
        civ_headIcon.setOnClickListener(this);
        // Scrolls to the top after the first layout pass only, so later relayouts leave the
        // user's scroll position alone.
        sv_info.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                sv_info.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                sv_info.fullScroll(View.FOCUS_UP);
            }
        });
    }


    @Override
    protected void initView() {
        civ_headIcon = (CircleImageView) findViewById(R.id.circleimageview);
        iv_isAuth = (ImageView) findViewById(R.id.iv_isAuth);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        iv_attention = (ImageView) findViewById(R.id.iv_attention);
        iv_immediately = (ImageView) findViewById(R.id.iv_immediately);
        tv_name = (TextView) findViewById(R.id.name);
        tv_attention = (TextView) findViewById(R.id.attention);
        tv_fans = (TextView) findViewById(R.id.followersCount);
        tv_year = (TextView) findViewById(R.id.tv_year);
        tv_constellation = (TextView) findViewById(R.id.tv_constellation);
        tv_profession = (TextView) findViewById(R.id.tv_profession);
        tv_hobby = (TextView) findViewById(R.id.tv_hobby);
        tv_yueme_time = (TextView) findViewById(R.id.tv_yueme_time);
        tv_yueme_date = (TextView) findViewById(R.id.tv_yueme_date);
        tv_id = (TextView) findViewById(R.id.tv_id);
        iv_living = (ImageView) findViewById(R.id.iv_living);
        tv_userInfo_back = (TextView) findViewById(R.id.tv_userInfo_back);
        gv_yueme_content = (MyGridView) findViewById(R.id.gv_content);
        ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
        tv_attention_text = (TextView) findViewById(R.id.tv_attention_text);
        ll_immediately = (LinearLayout) findViewById(R.id.ll_immediately);
        ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
        view_divider = findViewById(R.id.view_divider);
        tv_immediately = (TextView) findViewById(R.id.tv_immediately);
        sv_info = (ScrollView) findViewById(R.id.sv_info);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_userinfo);
    }

    @Override
    public void onClick(View v) {
        // The attention slot doubles as the chat button for friends, and the ll_chat slot triggers
        // unfriending.
        switch (v.getId()){
            case R.id.tv_userInfo_back:
                // Mode 6 callers expect the position and follow state back, so the result is set
                // before finishing.
                if (requestCode == 6){
                    setChange();
                }
                finish();
                break;
            case R.id.iv_living:
                notifyServerJoinLive();
                break;
            case R.id.ll_attention:
                if (info.getIs_friend() == 1){
                    ChatActivity.navToChat(this,"" + request_id, TIMConversationType.C2C, info.getNickname(),info.getHead_url());
                }else {
                    attention();
                }
                break;
            case R.id.ll_immediately:
                // is_friend 0 opens the friend request screen with request code 2 (see
                // onActivityResult); 1 opens booking with the displayed id; 2, a pending request,
                // does nothing.
                if (info.getIs_friend() == 0){
                    Intent intent = new Intent(this,FriendRequestsActivity.class);
                    intent.putExtra("friend_id","" + request_id);
                    intent.putExtra("is_lease","" + info.getIs_lease());
                    startActivityForResult(intent,2);
                }else if(info.getIs_friend() == 1){
                    Intent intent = new Intent(UserInfoActivity.this, OverbookingActivity.class);
                    intent.putExtra("another_id", tv_id.getText());
                    startActivity(intent);
                }
                break;
            case R.id.ll_chat:
               deleteFriend();
                break;
            case R.id.circleimageview:
                // The dialog is built once, so its image is the head URL at the first tap.
                if (dialog == null) {
                    dialog = new ShowHeadIconDialog(this);
                    dialog.setHeadIcon(TextUtils.isEmpty(info.getHead_url()) ? "" : info.getHead_url());
                }
                dialog.show();
                break;
        }
    }


    /**
     * Posts the host's play_id; success goes on to the live screen, while a failure is toasted
     * and, if the message matches a fixed text, the user is marked as no longer live and the badge
     * is hidden.
     */
    public void notifyServerJoinLive() {
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            obj.put("play_id", info.getPlay_id());
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                jumpToLiveActivity();
            }

            @Override
            public void onFail(String error) {
                showToast(error);
                if ("主播已经离开了".equals(error)){
                    info.setIs_play(0);
                    refreshLiveStatus();
                }
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.JOIN_LIVE, obj);
    }

    /**
     * Without an AV context nothing opens; a retry broadcast is sent unless a start is already
     * under way, and the user has to tap the badge again. Otherwise the CurLiveInfo singleton is
     * filled with the host data before LiveActivity starts and this screen closes.
     */
    private void jumpToLiveActivity() {
        if (QavsdkControl.getInstance().getAVContext() == null){
            if (!QavsdkControl.getInstance().isStartingAvContext()) {
                sendBroadcast(new Intent("com.ixvalia.yueme.ACTION_RETRY_START_AVCONTEXT"));
            }
        } else {
            CurLiveInfo.getInstance().setHost_id(request_id);
            CurLiveInfo.getInstance().setPlay_id(info.getPlay_id());
            CurLiveInfo.getInstance().setNickname(info.getNickname());
            CurLiveInfo.getInstance().setHead_url(info.getHead_url());
            CurLiveInfo.getInstance().setIs_follow(info.getIs_follow());
            CurLiveInfo.getInstance().setIs_lease(info.getIs_lease());
            MySelfInfo.getInstance().setId_status(1);
            Intent intent = new Intent(this, LiveActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * On success the user is marked as not a friend and showMenu redraws the non-friend layout.
     */
    private void deleteFriend(){
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            obj.put("friend_id",request_id);
        }catch (org.json.JSONException e){
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast("删除成功");
                info.setIs_friend(0);
                showMenu();

            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST,HttpConstants.DELETE_FRIEND,obj);
    }

    /**
     * Runs with up to 3 retries; the response's is_friend value (0, 1 or 2) decides the menu
     * layout through showMenu, and a final failure leaves the menu as the layout defines it.
     */
    private void checkIsFriend() {
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            obj.put("friend_id",request_id);
        }catch (org.json.JSONException e){
            e.printStackTrace();
        }
        HttpAsyncTask task = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                org.json.JSONObject res = (org.json.JSONObject) result;
                try {
                    info.setIs_friend(res.getInt("is_friend"));
                    showMenu();
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
               showToast("当前网络差");
            }
        };
        task.setRetryCount(3);
        task.start(HttpConstants.NORMALPOST,HttpConstants.CHECK_IS_FRIEND,obj);
    }

    /**
     * Friends see chat, unfriend and booking; anyone else sees follow state and the friend request
     * button, whose state syncFriendStatus sets from is_friend.
     */
    private void showMenu() {
        ll_menu.setVisibility(View.VISIBLE);
        if (info.getIs_friend() == 1){
            view_divider.setVisibility(View.VISIBLE);
            ll_chat.setVisibility(View.VISIBLE);
            iv_attention.setImageResource(R.mipmap.chat_normal);
            tv_attention_text.setText(getResources().getString(R.string.userinfo_chat));
            ll_immediately.setEnabled(true);
            iv_immediately.setImageResource(R.drawable.selector_appointment);
            tv_immediately.setText(getResources().getString(R.string.userinfo_immediately));
        }else {
            view_divider.setVisibility(View.GONE);
            ll_chat.setVisibility(View.GONE);
            tv_attention_text.setText(getResources().getString(R.string.userinfo_attention));
            if (info.getIs_follow()==0){
                isAttention = false;
            }else {
                isAttention = true;
            }
            syncAttentionStatus();
            iv_immediately.setImageResource(R.mipmap.friend_apply);
            syncFriendStatus();
        }
    }

    /**
     * Any value other than 0 (for example 2 after a request was sent) disables the button and
     * shows the pending text.
     */
    private void syncFriendStatus() {
        if(info.getIs_friend() == 0){
            ll_immediately.setEnabled(true);
            tv_immediately.setText(getResources().getString(R.string.userinfo_friend_apply));
        }else{
            ll_immediately.setEnabled(false);
            tv_immediately.setText(getResources().getString(R.string.userinfo_friend_is_applying));
        }
    }


    /**
     * The same request is sent whether following or unfollowing; only after it succeeds is the
     * local flag flipped and the icon and is_follow updated.
     */
    private void attention() {
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            obj.put("follow_id", request_id);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                isAttention = !isAttention;
                syncAttentionStatus();
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.ATTENTION, obj);
    }

    @Override
    public void onBackPressed() {
        if (requestCode == 6) {
            setChange();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter hides the field here: 2 is the friend request screen, and its result 1
        // marks the request as pending (is_friend 2), which disables the button.
        if(requestCode == 2) {
            if(resultCode == 1) {
                info.setIs_friend(2);
                syncFriendStatus();
            }
        }
    }

    /**
     * Returns the caller's "position" extra (Integer.MIN_VALUE if absent) and the current
     * is_follow value; the result code is RESULT_CANCELED even though data is attached.
     */
    private  void setChange(){
        Intent intent=new Intent();
        intent.putExtra("position",getIntent().getIntExtra("position",Integer.MIN_VALUE));
        intent.putExtra("attention",info.getIs_follow());
        this.setResult(RESULT_CANCELED,intent);
    }
}
