/*
 * Runs the live room screen for both the broadcasting host (id_status 0) and a viewer. It enters
 * the AV room through EnterLiveHelper and then drives the video, chat, gift, follow and
 * friend-request controls. Room events arrive in two ways: through the LiveView and
 * EnterQuiteRoomView callbacks, and through app-wide broadcasts handled by mBroadcastReceiver.
 * Viewer count, score and contributors live in the CurLiveInfo singleton; local join and quit
 * events adjust them, and a 5-second polling timer overwrites them. Chat lines pass through a 500
 * ms batching throttle before reaching the list. Quitting starts with LiveHelper.perpareQuitRoom,
 * and quiteRoomComplete then decides, from isPassively and the success flag, whether to notify the
 * server and where to navigate.
 */
package com.ixvalia.yueme.Live.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.av.TIMAvManager;
import com.ixvalia.yueme.Chat.event.FriendRequestEvent;
import com.ixvalia.yueme.Global.app.YueMeApplication;
import com.ixvalia.yueme.Global.model.FriendRequestsInfo;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.presenters.LoginHelper;
import com.ixvalia.yueme.Global.presenters.SharedPreferencesHelper;
import com.ixvalia.yueme.Global.presenters.TencentServiceHelper;
import com.ixvalia.yueme.Global.utils.GlobalUtils;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.SystemUtil;
import com.ixvalia.yueme.Global.views.FriendRequestsActivity;
import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.Global.views.customviews.HeartLayout;
import com.ixvalia.yueme.Live.adapter.ChatMsgListAdapter;
import com.ixvalia.yueme.Live.adapter.LiveUserIconAdapter;
import com.ixvalia.yueme.Live.adapter.LiveWatchListDecoration;
import com.ixvalia.yueme.Live.control.QavsdkControl;
import com.ixvalia.yueme.Live.model.ChatEntity;
import com.ixvalia.yueme.Live.model.CurLiveInfo;
import com.ixvalia.yueme.Live.model.DayContribution;
import com.ixvalia.yueme.Live.model.GiftInfo;
import com.ixvalia.yueme.Live.model.LiveInfo;
import com.ixvalia.yueme.Live.model.ReceiveGiftInfo;
import com.ixvalia.yueme.Live.presenters.EnterLiveHelper;
import com.ixvalia.yueme.Live.presenters.GiftHandleHelper;
import com.ixvalia.yueme.Live.presenters.LiveHelper;
import com.ixvalia.yueme.Live.presenters.viewinterface.EnterQuiteRoomView;
import com.ixvalia.yueme.Live.presenters.viewinterface.LiveView;
import com.ixvalia.yueme.Live.view.customdialogs.BeautyDialog;
import com.ixvalia.yueme.Live.view.customdialogs.ContributionDialog;
import com.ixvalia.yueme.Live.view.customdialogs.GiftDialog;
import com.ixvalia.yueme.Live.view.customdialogs.HostFriendRequestDialog;
import com.ixvalia.yueme.Live.view.customdialogs.InputTextMsgDialog;
import com.ixvalia.yueme.Live.view.customdialogs.ShareDialog;
import com.ixvalia.yueme.Live.view.customdialogs.SharingActivitiesDialog;
import com.ixvalia.yueme.Live.view.customdialogs.UserInfoDialogNew;
import com.ixvalia.yueme.Live.view.customdialogs.WatchCountDialog;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Serves as the single click listener for every control wired in setListener, and as the Observer
 * that FriendRequestEvent notifies of new friend requests.
 */
public class LiveActivity extends BaseActivty implements View.OnClickListener, LiveView, EnterQuiteRoomView, Observer {

    private static final String TAG = LiveActivity.class.getSimpleName();
    /**
     * Stays true until the host's own video first renders in showVideoView. That branch then
     * clears it, so the create-room notification and the heartbeat timer start at most once.
     */
    private boolean bFirstRender = true;

    private CircleImageView civ_host_headIcon;
    private TextView tv_host_nickname;
    private TextView tv_host_id;
    private TextView tv_watch_count;
    private TextView tv_attention;
    private TextView tv_yueme_count;
    private TextView tv_meizhi;
    private ImageView iv_overbooking;
    private ImageView iv_change_camera;
    private ImageView iv_light;
    private ImageView iv_beauty;
    private ImageView iv_share;
    private ImageView iv_host_back;
    private ImageView iv_member_share;
    private ImageView iv_member_back;
    private ImageView iv_chat;
    private ImageView iv_gift;
    private LinearLayout ll_hostInfo;
    private LinearLayout rl_member_bottom;
    private LinearLayout rl_host_bottom;
    private LinearLayout ll_gift;
    private LinearLayout ll_special_gift;
    private LinearLayout ll_meizhi;
    private RelativeLayout rl_yueme;
    private ChatMsgListAdapter mChatMsgListAdapter;
    public ListView im_msg_listview;
    private RecyclerView rv_user_icon;
    private HeartLayout mHeartLayout;

    private LiveUserIconAdapter adapter;
    private UserInfoDialogNew userInfoDialogNew;
    private ConfirmDialog quitConfirmDialog;
    private ConfirmDialog abnormalLiveDialog;
    private ShareDialog shareDialog;
    private WatchCountDialog watchDialog;
    private SimpleDraweeView sdv_show_gif;
    private HostFriendRequestDialog friendRequestDialog;
    private GiftDialog giftDialog;
    private BeautyDialog beautyDialog;

    private InputTextMsgDialog msgDialog;
    private Timer mGetWatchTimer;
    private getWatchTask mGetWatchTask;

    private View avView;

    private LiveHelper mLiveHelper;
    private EnterLiveHelper mEnterRoomHelper;
    private GiftHandleHelper giftHelper;

    /**
     * Used both as the throttle delay in milliseconds and as the Handler message code that
     * doRefreshListView listens for.
     */
    private static final int MINFRESHINTERVAL = 500;
    /**
     * Shared by every throttle round. Each round schedules a one-shot task on this timer, which
     * posts back to mHandler so the list is touched on the main thread.
     */
    private final Timer mTimer = new Timer();

    /**
     * While true, new chat lines wait in mTmpChatList instead of being flushed at once.
     * doRefreshListView clears it only when a timer round finds nothing pending.
     */
    private boolean mBoolRefreshLock = false;
    /**
     * Set whenever a line is queued. doRefreshListView clears it when it flushes, so the next
     * timer round can tell whether anything arrived in the meantime.
     */
    private boolean mBoolNeedRefresh = false;
    private ArrayList<ChatEntity> mArrayListChatEntity;
    /**
     * Buffer for chat lines that arrive during a throttle window. doRefreshListView moves its
     * contents into the adapter's list in arrival order.
     */
    private ArrayList<ChatEntity> mTmpChatList = new ArrayList<>();
    private TimerTask mTimerTask = null;

    private Timer mHearBeatTimer;
    private HeartBeatTask mHeartBeatTask;

    /**
     * Counts taps on the first-run guide overlay. Values 1 to 3 swap the image, and 4 hides the
     * overlay and stores the seen flag.
     */
    private int guideStep = 0;
    /**
     * Set when leaving is not the user's own choice: room entry failed, the host left, or system
     * maintenance. quiteRoomComplete then skips the server quit or end notification.
     */
    private boolean isPassively = false;
    /**
     * Kept in sync by syncBannedStatus and bannedSpeak, and pushed into msgDialog whenever that
     * dialog exists or is shown.
     */
    private boolean isBannedSpeak = false;
    /**
     * Becomes true only after the atmosphere resources load, so onResume restarts the heart
     * animation only when there is something to play.
     */
    private boolean isShowAtmosphere = false;

    /**
     * Set when the user cancels the abnormal-live dialog. Later heartbeats reporting a bad status
     * then stop re-showing it for the rest of this activity.
     */
    private boolean isAbnormalCancel = false;

    /**
     * Backing list of the contributor icon strip. getDayContribution replaces its contents in
     * place, so the adapter keeps the same list instance.
     */
    private List<DayContribution> dayContributionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setListener() {
        ll_hostInfo.setOnClickListener(this);
        rl_yueme.setOnClickListener(this);
        tv_attention.setOnClickListener(this);
        iv_change_camera.setOnClickListener(this);
        iv_light.setOnClickListener(this);
        iv_beauty.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_overbooking.setOnClickListener(this);
        iv_chat.setOnClickListener(this);
        iv_member_share.setOnClickListener(this);
        iv_gift.setOnClickListener(this);
        iv_host_back.setOnClickListener(this);
        iv_member_back.setOnClickListener(this);
        tv_watch_count.setOnClickListener(this);
        ll_meizhi.setOnClickListener(this);
        im_msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mArrayListChatEntity, the adapter's own list, so it matches
                // what is on screen. Entries of type 1 or 2 open no profile. For any other type,
                // the sender id must be integer text, or parseInt throws.
                ChatEntity entity = mArrayListChatEntity.get(position);
                if(1 != entity.getType() && 2 != entity.getType()){
                    getUserInfo(Integer.parseInt(entity.getGrpSendId()), Constants.FROM_CHAT_MSG);
                }
            }
        });
    }

    @Override
    protected void initView() {
        mHeartLayout = (HeartLayout) findViewById(R.id.heart_layout);
        sdv_show_gif = (SimpleDraweeView)findViewById(R.id.sdv_show_gif);
        iv_zy = (ImageView) findViewById(R.id.iv_zy);
        avView = findViewById(R.id.av_video_layer_ui);
        civ_host_headIcon = (CircleImageView) findViewById(R.id.civ_host_headIcon);
        tv_host_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_watch_count = (TextView) findViewById(R.id.tv_people);
        tv_host_id = (TextView) findViewById(R.id.tv_id);
        tv_attention = (TextView) findViewById(R.id.tv_attention);
        tv_yueme_count = (TextView) findViewById(R.id.tv_yueme_count);
        tv_meizhi = (TextView) findViewById(R.id.tv_meizhi);
        iv_overbooking = (ImageView) findViewById(R.id.iv_overbooking);
        iv_change_camera = (ImageView) findViewById(R.id.iv_change_camera);
        iv_light = (ImageView) findViewById(R.id.iv_light);
        iv_beauty = (ImageView) findViewById(R.id.iv_beauty);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_host_back = (ImageView) findViewById(R.id.iv_host_back);
        iv_chat = (ImageView) findViewById(R.id.iv_chat);
        iv_member_share = (ImageView) findViewById(R.id.iv_member_share);
        iv_gift = (ImageView) findViewById(R.id.iv_gift_show);
        iv_member_back = (ImageView) findViewById(R.id.iv_member_back);
        ll_hostInfo = (LinearLayout) findViewById(R.id.ll_hostInfo);
        ll_gift = (LinearLayout) findViewById(R.id.ll_gift);
        ll_special_gift = (LinearLayout) findViewById(R.id.ll_special_gift);
        ll_meizhi = (LinearLayout) findViewById(R.id.ll_meizhi);
        rl_member_bottom = (LinearLayout) findViewById(R.id.rl_member_bottom);
        rl_host_bottom = (LinearLayout) findViewById(R.id.rl_host_bottom);
        rl_yueme = (RelativeLayout) findViewById(R.id.rl_yueme);
        im_msg_listview = (ListView) findViewById(R.id.im_msg_listview);
        mArrayListChatEntity = new ArrayList<>();
        mChatMsgListAdapter = new ChatMsgListAdapter(this, im_msg_listview, mArrayListChatEntity);
        im_msg_listview.setAdapter(mChatMsgListAdapter);
        rv_user_icon = (RecyclerView) findViewById(R.id.rv_user_icon);
        initRecyclerView();
        // id_status 0 gets the host bar and has no follow or order button; it also fetches pending
        // friend requests only to set the badge. Any other value gets the member bar, and the
        // follow button shows unless CurLiveInfo says the host is already followed.
        if (MySelfInfo.getInstance().getId_status() == 0) {
            tv_attention.setVisibility(View.GONE);
            rl_host_bottom.setVisibility(View.VISIBLE);
            rl_member_bottom.setVisibility(View.GONE);
            iv_overbooking.setVisibility(View.GONE);
            getFriendApply(true);
        } else {
            rl_host_bottom.setVisibility(View.GONE);
            rl_member_bottom.setVisibility(View.VISIBLE);
            rl_yueme.setVisibility(View.GONE);
            if(CurLiveInfo.getInstance().getIs_follow() == 1){
                tv_attention.setVisibility(View.GONE);
            }else{
                tv_attention.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Binds the horizontal contributor strip to dayContributionList. A tap opens the shared user
     * dialog in mode 3 with the tapped contribution entry instead of a fetched UserInfo.
     */
    private void initRecyclerView() {
        dayContributionList = new ArrayList<>();

        adapter = new LiveUserIconAdapter(this, dayContributionList);
        adapter.setOnItemClickListener(new LiveUserIconAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Created lazily and reused. getUserInfo uses the same instance, so at most one
                // user dialog exists.
                if(userInfoDialogNew == null){
                    userInfoDialogNew = new UserInfoDialogNew(LiveActivity.this,mLiveHelper);
                }
                userInfoDialogNew.enter(3, null, dayContributionList.get(position));
                userInfoDialogNew.show();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_user_icon.setLayoutManager(manager);
        rv_user_icon.setAdapter(adapter);
        rv_user_icon.addItemDecoration(new LiveWatchListDecoration(this, 0));
    }

    @Override
    protected void loadXml() {
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display awake and fullscreen for the whole broadcast or viewing session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_live);
    }

    @Override
    protected void initData() {
        // Registered here and removed in onDestroy, so update() can light the friend-request badge
        // while the room is open.
        FriendRequestEvent.getInstance().addObserver(this);
        // syncStatus writes into views, so the views bound in initView must already exist at this
        // point.
        syncStatus();
        mEnterRoomHelper = new EnterLiveHelper(this, this);
        mLiveHelper = new LiveHelper(this, this);
        giftHelper = new GiftHandleHelper(this, ll_gift, ll_special_gift, sdv_show_gif);
        // The receiver is registered before entering the room, so broadcasts sent while entering
        // reach mBroadcastReceiver.
        registerReceiver();
        mEnterRoomHelper.startEnterRoom();// login av sdk room

        mLiveHelper.setCameraPreviewChangeCallback();
        // Only viewers arm the 10-second watchdog. If ACTION_REQUEST_VIEW_SUCCESS does not remove
        // mRunnable first, it broadcasts the failure action and that failure is reported to the
        // server.
        if (MySelfInfo.getInstance().getId_status() == 1) {
            mHandler.postDelayed(mRunnable, 10000);
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Every action added here has a matching case in mBroadcastReceiver. An action missing
        // from this filter never reaches the switch.
        intentFilter.addAction("com.ixvalia.yueme.ACTION_SURFACE_CREATED");
        intentFilter.addAction("com.ixvalia.yueme.ACTION_HOST_ENTER");//主播进入
        intentFilter.addAction("com.ixvalia.yueme.ACTION_CAMERA_OPEN_IN_LIVE");//房间内成员打开摄像头
        intentFilter.addAction("com.ixvalia.yueme.ACTION_SWITCH_VIDEO");//切换摄像头的画面
        intentFilter.addAction("com.ixvalia.yueme.ACTION_HOST_LEAVE");//主播退出
        intentFilter.addAction("com.ixvalia.yueme.ACTION_LIVE_FINISH");//直播结束
        intentFilter.addAction("com.ixvalia.yueme.ACTION_FORCE_OFF_LINE");//强制下线
        intentFilter.addAction("com.ixvalia.yueme.ACTION_SWITCH_FRONT_CAMERA");//切换到前置摄像头，闪光灯图标置为关闭
        intentFilter.addAction("com.ixvalia.yueme.ACTION_OPEN_FLASHLIGHT");//打开闪光灯
        intentFilter.addAction("com.ixvalia.yueme.ACTION_CLOSE_FLASHLIGHT");//关闭闪光灯
        intentFilter.addAction("com.ixvalia.yueme.ACTION_SYSTEM_MAINTAIN");//系统维护
        intentFilter.addAction("com.ixvalia.yueme.ACTION_REQUEST_VIEW_FAIL");//视频画面请求超时
        intentFilter.addAction("com.ixvalia.yueme.ACTION_REQUEST_VIEW_SUCCESS");//视频画面请求成功

        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Turns the viewer's video-request timeout into the same broadcast that any other request
     * failure uses, so one receiver branch handles both.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent("com.ixvalia.yueme.ACTION_REQUEST_VIEW_FAIL");
            sendBroadcast(intent);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, but the guide is shown only while the "taglive" preference is still
        // false.
        checkUpGuide4();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns the loudspeaker back on, resumes LiveHelper and the AV control, then restarts the
        // heart loop only if atmosphere resources were loaded.
        QavsdkControl.getInstance().getAVContext().getAudioCtrl().enableSpeaker(true);
        mLiveHelper.resume();
        QavsdkControl.getInstance().onResume();
        if(isShowAtmosphere){
            mHeartLayout.startLoopPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The AV context can be absent here, so speaker, helper and AV pause run only when it
        // exists. The heart animation is stopped either way.
        if(QavsdkControl.getInstance().getAVContext() != null){
            QavsdkControl.getInstance().getAVContext().getAudioCtrl().enableSpeaker(false);
            mLiveHelper.pause();
            QavsdkControl.getInstance().onPause();
        }
        mHeartLayout.stopLoopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are daemon timers that fire every 5 seconds. Cancelling them stops
        // heartbeats and polling once the screen is gone.
        if (mHearBeatTimer != null) {
            mHearBeatTimer.cancel();
            mHearBeatTimer = null;
        }
        if (mGetWatchTimer != null) {
            mGetWatchTimer.cancel();
            mGetWatchTimer = null;
        }

        // Resets the shared member count and pending view-request count, so the next room starts
        // from zero instead of inheriting this room's values.
        CurLiveInfo.getInstance().setMember(0);
        CurLiveInfo.getInstance().setCurrentRequestCount(0);// 当前请求画面数量
        unregisterReceiver();
        mLiveHelper.onDestory();
        mEnterRoomHelper.onDestory();
        giftHelper.onDestroy();
        FriendRequestEvent.getInstance().deleteObserver(this);
        // Video members are cleared before the AV control is destroyed, so the next room starts
        // with an empty member set.
        QavsdkControl.getInstance().clearVideoMembers();
        QavsdkControl.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only resultCode 1 with data counts. The inner requestCode names which dialog opened
            // the friend page, and that dialog's button is set to status 2. The userInfoDialogNew
            // or watchDialog used here must already exist, which holds because they opened the
            // page.
            case Constants.jumpToFriendApply:   // 返回刷新好友发送更改好友申请按钮状态
                if (resultCode == 1 && data != null) {
                    switch (data.getIntExtra("requestCode", -1)) {
                        case Constants.FROM_HOST:
                        case Constants.FROM_DAY_LIST:
                        case Constants.FROM_CHAT_MSG:
                        case Constants.FROM_GIFT:
                            userInfoDialogNew.refreshFriendStatus(2);
                            break;
                        case Constants.FROM_WATCH_LIST:
                            watchDialog.refreshFriendStatus(2);
                            break;
                    }
                }
                break;
            // The balance is read from MySelfInfo, not from the result Intent, so it must already
            // be updated when this screen resumes. giftDialog must exist because the recharge page
            // is reached from it.
            case 5:       // 从充值页面返回刷新余额
                JWLog.e(TAG, "jumpToMyAccount");
                giftDialog.refreshBalance(MySelfInfo.getInstance().getRecharge());
                break;
        }
    }

    /**
     * Started only after a successful room entry. Its first run comes 1 second later and then one
     * every 5 seconds, each firing three independent HTTP requests.
     */
    private void addSyncLiveCountTimer() {
        mGetWatchTimer = new Timer(true);
        mGetWatchTask = new getWatchTask();
        mGetWatchTimer.schedule(mGetWatchTask, 1000, 5000);
    }

    /**
     * Runs on the Timer thread. The three requests overwrite CurLiveInfo and refresh the
     * contributor strip, the viewer count and the score label in their callbacks.
     */
    private class getWatchTask extends TimerTask {

        @Override
        public void run() {
            getDayContribution();
            getWatchCount();
            getMeizhi();
        }
    }

    /**
     * With isInit true, only the badge is updated from whether any requests exist. With isInit
     * false, page 1 is loaded into friendRequestDialog and shown, so the dialog must already
     * exist; showFriendApplyDialog creates it before calling this.
     */
    private void getFriendApply(final boolean isInit) {

        HttpAsyncTask task = new HttpAsyncTask() {

            @Override
            public void onSuccess(Object result) {
                FriendRequestsInfo info = JSONObject.parseObject(result.toString(), FriendRequestsInfo.class);
                // A missing pages object counts the same as a zero count, so the badge hides.
                if (info.getPages() == null || info.getPages().getCount() == 0) {
                    refreshFriendApply(false);
                } else {
                    refreshFriendApply(true);
                }
                if (!isInit) {
                    friendRequestDialog.setDatas(info.getData());
                    friendRequestDialog.setPage(1);
                    // The total page count arrives as text and is parsed. When pages is missing,
                    // it falls back to 0.
                    friendRequestDialog.setTotalPage(info.getPages() != null ? Integer.parseInt(info.getPages().getTotalPage()) : 0);
                    friendRequestDialog.show();
                }
            }

            @Override
            public void onFail(String error) {

            }

        };

        task.start(HttpConstants.NORMALGET, HttpConstants.GET_APPLYFRIENDLIST + "&page=1", null);
    }

    private void refreshFriendApply(boolean isShow) {
        if (isShow) {
            tv_yueme_count.setVisibility(View.VISIBLE);
        } else {
            tv_yueme_count.setVisibility(View.GONE);
        }
    }

    private void refreshLiveCount() {
        // The count comes from CurLiveInfo, which memberJoin, memberQuit and the polling timer all
        // write. The label shows whichever wrote last.
        tv_watch_count.setText(GlobalUtils.keepADecimalPlaces(CurLiveInfo.getInstance().getMember()));
    }

    private void refreshMeizhi() {
        tv_meizhi.setText("" + CurLiveInfo.getInstance().getMeizhi());
    }

    /**
     * Fills the host header from CurLiveInfo. Picasso falls back to the default avatar when the
     * head URL is empty or fails to load. It also starts the ban check for a viewer, refreshes
     * count and score, and asks whether to show the heart atmosphere.
     */
    private void syncStatus() {
        if(!TextUtils.isEmpty(CurLiveInfo.getInstance().getHead_url())){
            Picasso.with(this).load(CurLiveInfo.getInstance().getHead_url())
                    .placeholder(R.mipmap.circleimageview_default_icon)
                    .error(R.mipmap.circleimageview_default_icon)
                    .into(civ_host_headIcon);
        }else{
            Picasso.with(this).load(R.mipmap.circleimageview_default_icon).into(civ_host_headIcon);
        }
        tv_host_nickname.setText(CurLiveInfo.getInstance().getNickname());
        tv_host_id.setText(CurLiveInfo.getInstance().getHost_id() + "");
        if (MySelfInfo.getInstance().getId_status() == 1) {
            syncBannedStatus(MySelfInfo.getInstance().getUser_id());
        }
        refreshLiveCount();
        refreshMeizhi();
        checkIsShowAtmosphere();
    }

    @Override
    public void onClick(View v) {
        // Host-only and member-only buttons share this switch. initView's visibility choices
        // decide which of them can actually be tapped.
        switch (v.getId()) {
            case R.id.iv_overbooking:
                checkIsFriend();
                break;
            case R.id.rl_yueme:
                showFriendApplyDialog();
                break;
            case R.id.tv_attention:
                attentionHost();
                break;
            case R.id.iv_chat:
                showInput();
                break;
            case R.id.ll_hostInfo:
                getUserInfo(CurLiveInfo.getInstance().getHost_id(), Constants.FROM_HOST);
                break;
            case R.id.tv_people:
                if(watchDialog == null){
                    watchDialog = new WatchCountDialog(this,mLiveHelper);
                }
                watchDialog.showDialog();
                break;
            case R.id.ll_meizhi:
                // A new contribution dialog is created on every tap, unlike the lazily reused
                // dialogs.
                ContributionDialog contributionDialog = new ContributionDialog(this, CurLiveInfo.getInstance().getHost_id());
                contributionDialog.show();
                break;
            case R.id.iv_change_camera:
                mLiveHelper.switchCamera();
                break;
            case R.id.iv_light:
                // The flash works only with the rear camera, so a tap while the front camera is
                // active just shows a hint.
                if (mLiveHelper.isFrontCamera()) {
                    Toast.makeText(this, "请切换至后置摄像头再打开闪光灯！", Toast.LENGTH_SHORT).show();
                } else {
                    mLiveHelper.toggleFlashLight();
                }
                break;
            case R.id.iv_beauty:
                showBeautyDialog();
                break;
            case R.id.iv_share:
            // Host and member share buttons open the same dialog, and host and member back buttons
            // follow the same quit path as the Back key.
            case R.id.iv_member_share:
                showShareDialog();
                break;
            case R.id.iv_host_back:
            case R.id.iv_member_back:
                quiteLiveByPurpose();
                break;
            case R.id.iv_gift_show:
                showGiftDialog();
                break;
        }
    }

    private ImageView iv_zy;

    private void checkUpGuide4() {
        // The guide appears only until the user has tapped through all of it. Step 4 saves
        // "taglive" as true, which stops later starts from showing it.
        if (!SharedPreferencesHelper.getInstance(getContext()).getBoolean("taglive")) {
            iv_zy.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(R.mipmap.zonggongxian).into(iv_zy);
            iv_zy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // guideStep is not reset when the guide is shown again. Once it passes 4, the
                    // default branch just hides the overlay.
                    guideStep += 1;
                    switch (guideStep) {
                        case 1:
                            Picasso.with(getContext()).load(R.mipmap.ribang).into(iv_zy);
                            break;
                        case 2:
                            Picasso.with(BaseActivty.getContext()).load(R.mipmap.zaixianrenshu).into(iv_zy);
                            break;
                        case 3:
                            Picasso.with(BaseActivty.getContext()).load(R.mipmap.guanbianniu).into(iv_zy);
                            break;
                        case 4:
                            iv_zy.setVisibility(View.GONE);
                            SharedPreferencesHelper.getInstance(BaseActivty.getContext()).putBoolean("taglive", true);
                            break;
                        default:
                            iv_zy.setVisibility(View.GONE);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Asks the server whether user id is banned in the current play. The answer is kept in
     * isBannedSpeak and passed to an existing msgDialog.
     */
    private void syncBannedStatus(int id) {
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            obj.put("play_id", CurLiveInfo.getInstance().getPlay_id());
            obj.put("user_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpAsyncTask task = new HttpAsyncTask() {

            @Override
            public void onSuccess(Object result) {
                try {
                    if (result instanceof org.json.JSONObject) {
                        int bannedState;
                        String isBanned = ((org.json.JSONObject) result).getString("is_banned");
                        // "0" clears the ban and "1" sets it. Any other text maps to -1, which
                        // matches no case below, so isBannedSpeak keeps its previous value.
                        switch (isBanned) {
                            case "0":
                                bannedState = 0;
                                break;
                            case "1":
                                bannedState = 1;
                                break;
                            default:
                                bannedState = -1;
                                break;
                        }
                        switch (bannedState) {
                            case 0:
                                isBannedSpeak = false;
                                break;
                            case 1:
                                isBannedSpeak = true;
                                break;
                        }
                        if (msgDialog != null) {
                            msgDialog.setIsBannedSpeak(isBannedSpeak);
                        }
                        JWLog.e(TAG, "isBannedSpeak = " + isBannedSpeak);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {

            }

        };

        task.start(HttpConstants.NORMALPOST, HttpConstants.CHECK_BANNED, obj);
    }


    private void showFriendApplyDialog() {
        // The dialog and its dismiss listener are created once. Dismissing it always hides the
        // badge, even if unhandled requests remain.
        if (friendRequestDialog == null) {
            friendRequestDialog = new HostFriendRequestDialog(this);
            friendRequestDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshFriendApply(false);
                }
            });
        }
        getFriendApply(false);
    }

    /**
     * Checks friendship with the host before opening the request page. The request is retried up
     * to 3 times before onFail shows the network hint.
     */
    private void checkIsFriend() {
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            obj.put("friend_id", CurLiveInfo.getInstance().getHost_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpAsyncTask task = new HttpAsyncTask() {

            @Override
            public void onSuccess(Object result) {
                org.json.JSONObject object = (org.json.JSONObject) result;
                try {
                    // is_friend 0 opens the friend request page with the host id and lease flag as
                    // text extras. 2 shows the pending-application hint. Any other value shows the
                    // already-friends hint.
                    switch (object.getInt("is_friend")) {
                        case 0:
                            Intent intent = new Intent(LiveActivity.this, FriendRequestsActivity.class);
                            intent.putExtra("friend_id", "" + CurLiveInfo.getInstance().getHost_id());
                            intent.putExtra("is_lease", "" + CurLiveInfo.getInstance().getIs_lease());
                            startActivity(intent);
                            break;
                        case 2:
                            showToast(getResources().getString(R.string.is_applying_hint));
                            break;
                        default:
                            showToast(getResources().getString(R.string.is_friend_hint));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                showToast("当前网络差");
            }

        };

        task.setRetryCount(3);
        task.start(HttpConstants.NORMALPOST, HttpConstants.CHECK_IS_FRIEND, obj);
    }

    private void attentionHost() {
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            obj.put("follow_id", CurLiveInfo.getInstance().getHost_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpAsyncTask task = new HttpAsyncTask() {

            // On success the follow button hides, a type 7 group message tells the room, and a
            // local follow line is added to the chat through attention().
            @Override
            public void onSuccess(Object result) {
                showToast("关注主播成功");
                tv_attention.setVisibility(View.GONE);
                mLiveHelper.sendGroupMessage(7, "");
                attention("" + MySelfInfo.getInstance().getUser_id(), MySelfInfo.getInstance().getNickname());
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }

        };

        task.start(HttpConstants.NORMALPOST, HttpConstants.ATTENTION, obj);
    }

    /**
     * The dialog is created once, but the gift lists are fetched again on every open, so each
     * opening shows the server's current gifts.
     */
    private void showGiftDialog() {
        if (giftDialog == null) {
            giftDialog = new GiftDialog(this, mLiveHelper);
        }
        HttpAsyncTask task = new HttpAsyncTask() {

            @Override
            public void onSuccess(Object result) {
                org.json.JSONObject obj = (org.json.JSONObject) result;
                List<GiftInfo> goodGifts = null;
                List<GiftInfo> badGifts = null;
                try {
                    // The response holds two arrays, "praise" and "tread", which fill the good and
                    // bad gift tabs. If either is missing, the JSONException leaves that list null
                    // and the null is passed to the dialog as-is.
                    goodGifts = JSONArray.parseArray(obj.getJSONArray("praise").toString(), GiftInfo.class);
                    badGifts = JSONArray.parseArray(obj.getJSONArray("tread").toString(), GiftInfo.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                giftDialog.setGoodGifts(goodGifts);
                giftDialog.setBadGifts(badGifts);
                giftDialog.setHostId(CurLiveInfo.getInstance().getHost_id());
                giftDialog.show();
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        };
        task.start(HttpConstants.WITHOUTIDGET, HttpConstants.GET_GIFT_LIST, null);
    }


    /**
     * The ban state is pushed on every open, so a ban that arrived while the dialog was closed
     * takes effect the next time it shows.
     */
    private void showInput() {
        if (msgDialog == null) {
            msgDialog = new InputTextMsgDialog(this, mLiveHelper);
        }
        msgDialog.setIsBannedSpeak(isBannedSpeak);
        msgDialog.show();
    }

    private void showBeautyDialog() {
        if(beautyDialog == null){
            beautyDialog = new BeautyDialog(this);
        }
        beautyDialog.show();
    }

    private void showShareDialog() {
        if(shareDialog == null){
            shareDialog = new ShareDialog(this);
        }
        shareDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back is routed into the same quit flow as the back buttons, so it never simply finishes
        // the activity.
        quiteLiveByPurpose();
    }

    @Override
    public void enterRoomComplete(int id_status, boolean isSucc) {
        JWLog.e(TAG, "enterRoomComplete " + id_status + " isSucc " + isSucc);
        if (isSucc) {
            mEnterRoomHelper.initAvUILayer(avView);
            mLiveHelper.setCameraPreviewChangeCallback();
            mLiveHelper.initTIMListener(CurLiveInfo.getInstance().getChatRoomId());
            addSyncLiveCountTimer();
            if (id_status == 0) {
                JWLog.e(TAG, "createlive enterRoomComplete isSucc " + isSucc);
            } else {
                JWLog.e(TAG, "send login group message");
                mLiveHelper.sendGroupMessage(1, "");
            }
            refreshTextListView(getResources().getString(R.string.system_message), getResources().getString(R.string.system_message), getResources().getString(R.string.enter_liveroom_hint), Constants.SYSTEM_MESSAGE);
            memberJoin("" + MySelfInfo.getInstance().getUser_id(), MySelfInfo.getInstance().getNickname());
        } else {
            isPassively = true;
            mEnterRoomHelper.quiteLive();
        }
    }

    private void checkIsShowAtmosphere(){
        HttpAsyncTask task = new HttpAsyncTask() {

            @Override
            public void onSuccess(Object result) {
                if(result instanceof org.json.JSONObject){
                    org.json.JSONObject object = (org.json.JSONObject)result;
                    try {
                        String url = object.getString("url");
                        if(!TextUtils.isEmpty(url)){
                            isShowAtmosphere = true;
                            String[] urls =url.split(";");
                            mHeartLayout.addResource(urls);
                            mHeartLayout.startLoopPlay();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String error) {
            }

        };

        task.start(HttpConstants.WITHOUTIDGET, HttpConstants.GET_LIVE_ATMOSPHERE, null);
    }

    @Override
    public void quiteRoomComplete(int id_status, boolean succ, LiveInfo liveinfo) {
        JWLog.e(TAG, "quiteRoomComplete");

        // A forced logout skips all navigation here. The LIVE_FINISH broadcast reaches the
        // receiver, which sees the forced flag and logs out instead of opening the end screen.
        if (TencentServiceHelper.isForceOffline()) {
            Intent intent = new Intent("com.ixvalia.yueme.ACTION_LIVE_FINISH");
            sendBroadcast(intent);
            return;
        }

        // Host: a passive or failed quit goes straight home, while a deliberate successful quit
        // reports the end of the live to the server. Viewer: the server hears of the quit only if
        // it was deliberate and succeeded, and the viewer always goes home.
        if (MySelfInfo.getInstance().getId_status() == 0) {
            if (isPassively || !succ) {
                jumpToHomeActivity();
            } else {
                mEnterRoomHelper.notifyServerLiveEnd();
            }
        } else {
            if (!isPassively && succ) {
                mEnterRoomHelper.notifyServerQuitLive();
            }
            jumpToHomeActivity();
        }
    }

    private void jumpToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        // The "fromLive" extra tells HomeActivity that it was opened from a live room. This
        // activity then finishes, so Back does not return here.
        intent.putExtra("fromLive",true);
        startActivity(intent);
        finish();
    }

    @Override
    public void memberQuiteLive(String[] list) {
        JWLog.e(TAG, "memberQuiteLive");
        if (list == null)
            return;
        for (String id : list) {
            JWLog.i(TAG, "memberQuiteLive id " + id);
            // Only a viewer reacts, and only when the host's id is among the departed members.
            // That leads to a passive quit with a toast.
            if (String.valueOf(CurLiveInfo.getInstance().getHost_id()).equals(id) && MySelfInfo.getInstance().getId_status() == 1) {
                quiteLivePassively();
            }
        }
    }

    @Override
    public void memberJoinLive(String[] list) {
    }

    @Override
    public void alreadyInLive(String[] list) {
        JWLog.e(TAG, "alreadyInLive " + list.length);
        // Each id already in the room gets its video flag: the user's own id is set as local video
        // with the self id recorded, and every other id as remote video.
        for (String id : list) {
            JWLog.e(TAG, "id=" + id + ",myselfid=" + MySelfInfo.getInstance().getUser_id());
            if (id.equals(MySelfInfo.getInstance().getUser_id()+"")) {
                QavsdkControl.getInstance().setSelfId(MySelfInfo.getInstance().getUser_id()+"");
                QavsdkControl.getInstance().setLocalHasVideo(true, MySelfInfo.getInstance().getUser_id()+"");
            } else {
                QavsdkControl.getInstance().setRemoteHasVideo(true, id, 1);
            }
        }

    }

    @Override
    public void showVideoView(boolean isHost, String id) {
        JWLog.e(TAG, "showVideoView " + id + ",is host=" + isHost);
        // isHost here means the id is the user's own video. Only the host (id_status 0) does the
        // first-render work. With requestCode 0 it tells the server a room was created. Otherwise
        // it fills missing header data in CurLiveInfo from MySelfInfo and re-syncs. Either way the
        // heartbeat starts then.
        if (isHost) {
            JWLog.e(TAG, "showVideoView host :" + MySelfInfo.getInstance().getUser_id());
            QavsdkControl.getInstance().setSelfId("" + MySelfInfo.getInstance().getUser_id());
            QavsdkControl.getInstance().setLocalHasVideo(true, "" + MySelfInfo.getInstance().getUser_id());
            if (MySelfInfo.getInstance().getId_status() == 0) {
                if (bFirstRender) {
                    if (getIntent().getIntExtra("requestCode", 0) == 0) {
                        mEnterRoomHelper.notifyServerCreateRoom();
                    } else {
                        if(TextUtils.isEmpty(CurLiveInfo.getInstance().getHead_url())){
                            CurLiveInfo.getInstance().setNickname(MySelfInfo.getInstance().getNickname());
                            CurLiveInfo.getInstance().setHead_url(MySelfInfo.getInstance().getHead_url());
                            CurLiveInfo.getInstance().setMeizhi(MySelfInfo.getInstance().getScore());
                            syncStatus();
                        }
                    }
                    mHearBeatTimer = new Timer(true);
                    mHeartBeatTask = new HeartBeatTask();
                    // Daemon heartbeat timer: first beat after 1 second, then every 5 seconds,
                    // until onDestroy cancels it.
                    mHearBeatTimer.schedule(mHeartBeatTask, 1000, 5000);
                    bFirstRender = false;
                }
            }
        } else {
            QavsdkControl.getInstance().setRemoteHasVideo(true, id, 1);
        }
    }

    @Override
    public void showInviteDialog() {
        // nothing to do, just for callback
    }


    @Override
    public void refreshText(String text, String name, String id) {
        // A null text is dropped, so no empty chat line appears.
        if (null != text) {
            refreshTextListView(id, name, text, Constants.TEXT_TYPE);
        }
    }

    @Override
    public void refreshThumbUp() {
    }

    @Override
    public void refreshUI(String id) {

    }

    @Override
    public boolean showInviteView(String id) {
        return false;
    }

    @Override
    public void cancelInviteView(String id) {

    }

    @Override
    public void cancelMemberView(String id) {
    }

    @Override
    public void memberJoin(String id, String name) {
        // Falls back to the id when the name is empty. Each join also raises the local member
        // count by one until the next poll overwrites it.
        refreshTextListView(id, TextUtils.isEmpty(name) ? id : name, getResources().getString(R.string.join_liveroom), Constants.MEMBER_ENTER);
        CurLiveInfo.getInstance().setMember(CurLiveInfo.getInstance().getMember() + 1);
        refreshLiveCount();
    }

    @Override
    public void memberQuit(String id, String name) {
        // The count is lowered only while it is above 1, so local quits never push it below 1.
        // Only the 5-second poll can set a lower value.
        if(CurLiveInfo.getInstance().getMember() > 1){
            CurLiveInfo.getInstance().setMember(CurLiveInfo.getInstance().getMember() - 1);
        }
        refreshLiveCount();
    }

    @Override
    public void readyToQuit() {
        mEnterRoomHelper.quiteLive();
    }

    @Override
    public void hideInviteDialog() {
        // nothing to do, just for callback
    }

    @Override
    public void pushStreamSucc(TIMAvManager.StreamRes streamRes) {

    }

    @Override
    public void stopStreamSucc() {

    }

    @Override
    public void receiveGift(String id, String nickname, String head_url, String gift) {
        // The gift text holds five ';'-separated fields: name, image URL, effect, GIF URL and GIF
        // duration. Field 2 must be integer text, and so must id. split without a limit drops
        // trailing empty fields, so the fifth field must be non-empty for index 4 to exist.
        ReceiveGiftInfo info = new ReceiveGiftInfo();
        // gift 格式: 名称;图片地址;特效;GIF地址;GIF时长
        String[] giftFields = gift.split(";");
        JWLog.e(TAG, "gift info = [gift_name = " + giftFields[0] + ", gift_url = " + giftFields[1] + ", effect = " + giftFields[2]
                + ", gif_url = " + giftFields[3] + ", gif_time = " + giftFields[4] + "], length = " + giftFields.length);
        info.setGift_name(giftFields[0]);
        info.setGift_url(TextUtils.isEmpty(giftFields[1])?"":giftFields[1]);
        info.setEffect(Integer.parseInt(giftFields[2]));
        info.setGIF_url(TextUtils.isEmpty(giftFields[3])?"":giftFields[3]);
        // "0" maps to 0 directly, and any other value must parse as an integer.
        info.setGIF_time("0".equals(giftFields[4]) ? 0 : Integer.parseInt(giftFields[4]));
        info.setSend_id(Integer.parseInt(id));
        info.setSend_headurl(head_url);
        info.setSend_nickname(nickname);
        info.setGift_count(1);
        // The gift animation queue gets a single-count entry, and the chat gets a line made of the
        // send-gift text followed by the gift name.
        giftHelper.addtoBuffer(info);
        refreshTextListView(id, TextUtils.isEmpty(nickname) ? id : nickname, getResources().getString(R.string.send_gift) + giftFields[0], Constants.SEND_GIFT);
    }

    @Override
    public void attention(String id, String name) {
        refreshTextListView(id, TextUtils.isEmpty(name)?id:name, getResources().getString(R.string.attention_host), Constants.ATTENTION_HOST);
    }

    @Override
    public void bannedSpeak(String id, String name, String bannedUserInfo) {
        // The limit of -1 keeps empty fields, so "12;" still yields two entries, "12" and "". The
        // text must contain at least one ';' or index 1 does not exist.
        String[] bannedInfo = bannedUserInfo.split(";", -1);
        String bannedId = bannedInfo[0];
        String bannedName = bannedInfo[1];
        // The local ban is set only when the host sent the message and the banned id is the user's
        // own. Every ban still posts a system notice with the banned name.
        if (id.equals(CurLiveInfo.getInstance().getHost_id()+"") && bannedId.equals(""+MySelfInfo.getInstance().getUser_id())) {
            isBannedSpeak = true;
            if (msgDialog != null) {
                msgDialog.setIsBannedSpeak(isBannedSpeak);
            }
        }
        refreshTextListView(getResources().getString(R.string.system_notify), getResources().getString(R.string.system_message), bannedName + getResources().getString(R.string.banned_speak), Constants.SYSTEM_NOTIFY);
    }

    private void quiteLiveByPurpose() {
        JWLog.e(TAG, "start quiteLiveByPurpose");
        // The host must confirm in a dialog that is created once and reused, while a viewer quits
        // at once. Both call perpareQuitRoom(true).
        if (MySelfInfo.getInstance().getId_status() == 0) {
            if (quitConfirmDialog == null) {
                quitConfirmDialog = new ConfirmDialog(this, "您确定退出直播吗？", "取消", "确定");
                quitConfirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        mLiveHelper.perpareQuitRoom(true);
                    }
                });
            }
            quitConfirmDialog.show();
        } else {
            mLiveHelper.perpareQuitRoom(true);
        }
    }

    /**
     * Used when the host leaves. isPassively is set before the quit starts, so quiteRoomComplete
     * later sees it and skips the viewer's server quit notification.
     */
    private void quiteLivePassively() {
        showToast("主播退出直播间");
        isPassively = true;
        mLiveHelper.perpareQuitRoom(false);
    }

    /**
     * Builds a chat entry and queues it through the throttle. The list scrolls to its end only
     * once it holds more than one row. While a throttle window is open, the new line is not in the
     * adapter yet, so the scroll targets the previous last row.
     */
    public void refreshTextListView(String id, String name, String content, int type) {
        ChatEntity entity = new ChatEntity();
        entity.setGrpSendId(id);
        entity.setSenderName(name);
        entity.setContent(content);
        entity.setType(type);
        notifyRefreshListView(entity);
        im_msg_listview.setVisibility(View.VISIBLE);
        if (im_msg_listview.getCount() > 1) {
            im_msg_listview.setSelection(im_msg_listview.getCount() - 1);
        }
    }

    private void notifyRefreshListView(ChatEntity entity) {
        mBoolNeedRefresh = true;
        mTmpChatList.add(entity);
        // When no throttle window is open, the line is flushed at once and a new window begins.
        // Otherwise it waits for the timer round.
        if (!mBoolRefreshLock) {
            doRefreshListView();
        }
    }

    /**
     * Built on the thread that creates the activity, so doRefreshListView always runs on that
     * thread even though the Timer fires elsewhere.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MINFRESHINTERVAL:
                    doRefreshListView();
                    break;
            }
            return false;
        }
    });

    /**
     * With lines pending, it flushes them, keeps the lock and schedules another check 500 ms
     * later. With nothing pending, it releases the lock. Example: lines at 0, 100 and 200 ms
     * appear at 0 ms, the other two together at 500 ms, and the 1000 ms check finds nothing and
     * unlocks.
     */
    private void doRefreshListView() {
        if (mBoolNeedRefresh) {
            mBoolRefreshLock = true;
            mBoolNeedRefresh = false;
            mArrayListChatEntity.addAll(mTmpChatList);
            mTmpChatList.clear();
            mChatMsgListAdapter.notifyDataSetChanged();
            // Any earlier one-shot task is cancelled before a new one is scheduled, so at most one
            // check is pending on mTimer.
            if (null != mTimerTask) {
                mTimerTask.cancel();
            }
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    JWLog.e(TAG, "doRefreshListView->task enter with need:" + mBoolNeedRefresh);
                    mHandler.sendEmptyMessage(MINFRESHINTERVAL);
                }
            };
            mTimer.schedule(mTimerTask, MINFRESHINTERVAL);
        } else {
            mBoolRefreshLock = false;
        }

    }

    private void getWatchCount() {
        HttpAsyncTask task = new HttpAsyncTask() {

            @Override
            public void onSuccess(Object result) {
                try {
                    // Overwrites the member count that memberJoin and memberQuit adjust locally,
                    // so the server's number wins every 5 seconds.
                    CurLiveInfo.getInstance().setMember(((org.json.JSONObject) result).getInt("number"));
                    refreshLiveCount();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {

            }

        };
        task.start(HttpConstants.NORMALGET, HttpConstants.GET_LIVE_COUNT + "&play_id=" + CurLiveInfo.getInstance().getPlay_id(), null);

    }

    private void getMeizhi() {
        HttpAsyncTask task = new HttpAsyncTask() {

            @Override
            public void onSuccess(Object result) {
                try {
                    CurLiveInfo.getInstance().setMeizhi(((org.json.JSONObject) result).getInt("score"));
                    refreshMeizhi();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {

            }

        };
        task.start(HttpConstants.NORMALGET, HttpConstants.GET_MEIZHI + "&player_id=" + CurLiveInfo.getInstance().getHost_id(), null);

    }

    private void getDayContribution() {
        HttpAsyncTask task = new HttpAsyncTask() {

            @Override
            public void onSuccess(Object result) {
                // The response is a bare array of contributions. It replaces the old list contents
                // in place before the adapter is told to redraw.
                List<DayContribution> list = JSONArray.parseArray(result.toString(), DayContribution.class);
                dayContributionList.clear();
                dayContributionList.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String error) {

            }

        };
        task.start(HttpConstants.NORMALGET, HttpConstants.GET_DAYCONTRIBUTION + "&user_id=" + CurLiveInfo.getInstance().getHost_id(), null);

    }

    /**
     * Fetches a user's details and opens the shared user dialog in the mode given by requestCode.
     * The requested id is stamped onto the parsed info, and onActivityResult later uses the same
     * mode code to refresh the friend button.
     */
    public void getUserInfo(final int request_id, final int requestCode) {
        HttpAsyncTask task = new HttpAsyncTask() {

            @Override
            public void onSuccess(Object result) {
                UserInfo info = JSONObject.parseObject(result.toString(), UserInfo.class);
                info.setUser_id(request_id);
                if(userInfoDialogNew == null){
                    userInfoDialogNew = new UserInfoDialogNew(LiveActivity.this,mLiveHelper);
                }
                userInfoDialogNew.enter(requestCode, info,null);
                userInfoDialogNew.show();
            }

            @Override
            public void onFail(String error) {

            }

        };
        task.start(HttpConstants.NORMALGET, HttpConstants.USER_DETAIL_INFO + "&user_id=" + request_id, null);

    }

    /**
     * Runs on the daemon heartbeat timer every 5 seconds for the host. A response whose
     * play_status is false means the server sees the live as abnormal.
     */
    private class HeartBeatTask extends TimerTask {
        @Override
        public void run() {
            JWLog.i(TAG, "HeartBeatTask ");
            org.json.JSONObject obj = new org.json.JSONObject();
            try {
                obj.put("play_id", CurLiveInfo.getInstance().getPlay_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpAsyncTask task = new HttpAsyncTask() {

                @Override
                public void onSuccess(Object result) {
                    if ((result) instanceof org.json.JSONObject) {
                        org.json.JSONObject heartBeat = (org.json.JSONObject) result;
                        try {
                            boolean isNormal = heartBeat.getBoolean("play_status");
                            if(!isNormal){
                                // The abnormal dialog is built once. Confirming quits the room,
                                // and cancelling sets isAbnormalCancel, which stops later bad
                                // heartbeats from showing it again.
                                if (abnormalLiveDialog == null) {
                                    abnormalLiveDialog = new ConfirmDialog(LiveActivity.this, LiveActivity.this.getString(R.string.live_abnormal), "取消", "确定");
                                    abnormalLiveDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                                        @Override
                                        public void doConfirm() {
                                            mLiveHelper.perpareQuitRoom(true);
                                        }
                                    });
                                    abnormalLiveDialog.setOnCancelClickListener(new ConfirmDialog.OnCancelClickListener() {
                                        @Override
                                        public void onCancelClick() {
                                            isAbnormalCancel = true;
                                        }
                                    });
                                }
                                // It is not re-shown while already visible, so repeated bad
                                // heartbeats do not stack dialogs.
                                if(!abnormalLiveDialog.isShowing() && !isAbnormalCancel){
                                    abnormalLiveDialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                }
            };
            task.start(HttpConstants.NORMALPOST, HttpConstants.SEND_HEARTBEAT, obj);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JWLog.e(TAG, "onReceive action = " + action);
            switch (action) {
                case "com.ixvalia.yueme.ACTION_SURFACE_CREATED":
                    // Only the host opens camera and microphone once the video surface exists.
                    if (MySelfInfo.getInstance().getId_status() == 0) {
                        JWLog.e(TAG, "ACTION_SURFACE_CREATED");
                        mLiveHelper.openCameraAndMic();
                    }
                    break;
                case "com.ixvalia.yueme.ACTION_CAMERA_OPEN_IN_LIVE"://房间内的成员打开摄像头
                    JWLog.e(TAG, "ACTION_CAMERA_OPEN_IN_LIVE");
                    ArrayList<String> ids = intent.getStringArrayListExtra("ids");
                    JWLog.e(TAG, "camera open count=" + ids.size());
                    boolean hasSelf = false;
                    for (String id : ids) {
                        JWLog.e(TAG, "id=" + id + ",selfid=" + MySelfInfo.getInstance().getUser_id());
                        // When the user's own id is among the opened cameras, only the own video
                        // is shown. The loop and the whole case stop there, so no remote view
                        // request is made in that broadcast.
                        if (id.equals(MySelfInfo.getInstance().getUser_id() + "")) {
                            showVideoView(true, id);
                            hasSelf = true;
                            break;
                        }
                    }
                    // 自己的画面已显示时不再请求画面
                    if (hasSelf) {
                        break;
                    }
                    // Adds the number of requested ids to the shared pending-request count.
                    // Example: 2 already pending plus 3 new ids gives 5. onDestroy resets it to 0.
                    int requestCount = CurLiveInfo.getInstance().getCurrentRequestCount();
                    mLiveHelper.requestViewList(ids);
                    requestCount += ids.size();
                    CurLiveInfo.getInstance().setCurrentRequestCount(requestCount);
                    break;
                case "com.ixvalia.yueme.ACTION_SWITCH_VIDEO":
                    JWLog.e(TAG, "ACTION_SWITCH_VIDEO");
                    break;
                case "com.ixvalia.yueme.ACTION_HOST_LEAVE":
                    JWLog.e(TAG, "ACTION_HOST_LEAVE");
                    quiteLivePassively();
                    break;
                case "com.ixvalia.yueme.ACTION_LIVE_FINISH":
                    // A normal end opens the end screen with the duration extra, defaulting to 0.
                    // When the end follows a forced logout, it finishes and logs out of IM
                    // instead.
                    if (!TencentServiceHelper.isForceOffline()) {
                        Intent endLive_intent = new Intent(LiveActivity.this, EndLiveActivity.class);
                        endLive_intent.putExtra("duration", intent.getDoubleExtra("duration", 0));
                        LiveActivity.this.startActivity(endLive_intent);
                        LiveActivity.this.finish();
                    } else {
                        showToast("退出成功");
                        finish();
                        new LoginHelper(YueMeApplication.getContext()).imLogout();
                    }
                    break;
                case "com.ixvalia.yueme.ACTION_FORCE_OFF_LINE":
                    // The forced flag is set only the first time. Duplicate force-offline
                    // broadcasts are ignored, and quiteRoomComplete uses the flag to route into
                    // the logout branch above.
                    if (!TencentServiceHelper.isForceOffline()) {
                        TencentServiceHelper.setIsForceOffline(true);
                        mLiveHelper.perpareQuitRoom(false);
                    }
                    break;
                case "com.ixvalia.yueme.ACTION_SWITCH_FRONT_CAMERA":
                    iv_light.setImageResource(R.mipmap.live_light);
                    break;
                case "com.ixvalia.yueme.ACTION_OPEN_FLASHLIGHT":
                    iv_light.setImageResource(R.mipmap.live_light_on);
                    break;
                case "com.ixvalia.yueme.ACTION_CLOSE_FLASHLIGHT":
                    iv_light.setImageResource(R.mipmap.live_light);
                    break;
                case "com.ixvalia.yueme.ACTION_SYSTEM_MAINTAIN":
                    // Maintenance closes the room only for the host. It is marked passive, so
                    // quiteRoomComplete sends the host straight home without reporting the end of
                    // the live.
                    if (MySelfInfo.getInstance().getId_status() == 0) {
                        isPassively = true;
                        mLiveHelper.perpareQuitRoom(true);
                    }
                    break;
                case "com.ixvalia.yueme.ACTION_REQUEST_VIEW_FAIL":
                    showToast("请求画面失败");
                    notifyServerRequestViewFail();
                    break;
                case "com.ixvalia.yueme.ACTION_REQUEST_VIEW_SUCCESS":
                    // Cancels the pending 10-second watchdog, so a successful view request never
                    // triggers the timeout report.
                    mHandler.removeCallbacks(mRunnable);
                    JWLog.e(TAG,"remove callback");
                    break;
            }
        }
    };

    private void notifyServerRequestViewFail() {
        JWLog.e(TAG, "notifyServerRequestViewFail");
        // Reports the view-request timeout with the play id, app version, device model and system
        // version. The result is only logged.
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            obj.put("play_id", CurLiveInfo.getInstance().getPlay_id());
            obj.put("app", YueMeApplication.getAppVer());
            obj.put("mobile", SystemUtil.getSystemModel());
            obj.put("system", SystemUtil.getSystemVersion());
            obj.put("error", "请求画面超时");
            obj.put("full_error","");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpAsyncTask task = new HttpAsyncTask() {


            @Override
            public void onSuccess(Object result) {
                JWLog.e(TAG, "onSuccess");
            }

            @Override
            public void onFail(String error) {
                JWLog.e(TAG, error);
            }
        };

        task.start(HttpConstants.NORMALPOST, HttpConstants.ERROR_REPORT, obj);
    }


    @Override
    public void update(Observable o, Object arg) {//收到新的好友申请
        // Only FriendRequestEvent notifications light the badge. The notification's argument is
        // ignored.
        if(o instanceof FriendRequestEvent){
            refreshFriendApply(true);
        }
    }

    /**
     * Opens a gift sender's profile in the gift mode, so a later friend-page result refreshes
     * userInfoDialogNew.
     */
    public void showUserInfoDialog(int send_id) {
        getUserInfo(send_id, Constants.FROM_GIFT);
    }

    public void showSharingActivitiesDialog(String url){
        // Expects shareDialog to have been created by showShareDialog. The share dialog is closed
        // before the activity dialog for the given URL opens.
        if(shareDialog.isShowing()){
            shareDialog.dismiss();
        }
        SharingActivitiesDialog sharingActivitiesDialog = new SharingActivitiesDialog(this,url);
        sharingActivitiesDialog.show();
    }
}
