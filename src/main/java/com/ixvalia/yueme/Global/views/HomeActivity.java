package com.ixvalia.yueme.Global.views;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.ixvalia.yueme.Chat.event.FriendAgreeEvent;
import com.ixvalia.yueme.Chat.event.FriendRefuseEvent;
import com.ixvalia.yueme.Chat.event.FriendRequestEvent;
import com.ixvalia.yueme.Chat.event.MessageEvent;
import com.ixvalia.yueme.Chat.event.OrderEvent;
import com.ixvalia.yueme.Chat.event.SystemEvent;
import com.ixvalia.yueme.Chat.view.SystemActivity;
import com.ixvalia.yueme.Global.app.YueMeApplication;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaiduLocationHelper;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.presenters.LoginHelper;
import com.ixvalia.yueme.Global.presenters.SharedPreferencesHelper;
import com.ixvalia.yueme.Global.presenters.TencentServiceHelper;
import com.ixvalia.yueme.Global.presenters.interfaceview.LoginView;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Live.control.QavsdkControl;
import com.ixvalia.yueme.Live.model.CurLiveInfo;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;
import com.ixvalia.yueme.Live.view.fragment.HallFragment;
import com.ixvalia.yueme.Live.view.fragment.LiveFragment;
import com.ixvalia.yueme.My.views.fragment.MyFragment;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivty implements View.OnClickListener,LoginView,Observer {
    public static final String TAG = HomeActivity.class.getSimpleName() ;
    private TabLayout Home_TabLayout;
    private ImageView main_image_center;
    private List<Fragment> fragments;
    private LiveFragment liveFragment;

    private Class fragmentArray[] = {HallFragment.class,LiveFragment.class,MyFragment.class};
    private int mImageViewArray[] = {R.drawable.tab_live,R.drawable.kong, R.drawable.tab_profile};
    private String [] mTextviewArray = {"首页","消息","好友"};
    private String []titles;
    private HallFragment hallFragment;
    private int lastIndex = -1;

    private ImageView iv_search ;
    private RelativeLayout rl_message ;
    private Toolbar tb_title ;
    private ImageView iv_message ;
    private ImageView iv_zy;
    private LoginHelper mLoginHelper;
    private boolean isReceiverRegister = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        JWLog.e(TAG,"homeActivity oncreate");
        super.onCreate(savedInstanceState);
        // Panning rather than resizing keeps the bottom tab bar in place when the keyboard opens.
        // The keyboard also starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /*首页引导页面*/
    int homeGuideStep = 0;

    @Override
    public void onStart() {
        super.onStart();
        JWLog.e(TAG, "HomeActivity onStart");
        retryStartAVContext();
        // The guide shows only while the "tagyueme" flag is unset and the hall's first sub-tab is
        // selected. Because the click counter is a field, a second onStart continues the sequence
        // rather than restarting it.
        if (!SharedPreferencesHelper.getInstance(getContext()).getBoolean("tagyueme")
                && hallFragment.getMy_Tablayout().getSelectedTabPosition() == 0) {
            Picasso.with(getContext()).load(R.mipmap.yuemeshichang).into(iv_zy);
            iv_zy.setVisibility(View.VISIBLE);
            iv_zy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first two clicks swap the image. The third hides it and stores the flag,
                    // so the guide is never shown again. Later clicks only keep it hidden.
                    homeGuideStep++;
                    switch (homeGuideStep) {
                        case 1:
                            Picasso.with(getContext()).load(R.mipmap.qidong_live).into(iv_zy);
                            break;
                        case 2:
                            Picasso.with(getContext()).load(R.mipmap.yueme_live).into(iv_zy);
                            break;
                        case 3:
                            iv_zy.setVisibility(View.GONE);
                            SharedPreferencesHelper.getInstance(getContext()).putBoolean("tagyueme", true);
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
     * Starts the AV context only when none exists, requests are allowed and no start is already in
     * progress. This lets onStart, the retry broadcast and network recovery all call it without
     * starting the context twice. The helper is created once and reused.
     */
    public void retryStartAVContext() {
        if (QavsdkControl.getInstance().getAVContext() == null
                && MySelfInfo.getInstance().isAllowRequest()
                && !QavsdkControl.getInstance().isStartingAvContext()) {
            JWLog.e(TAG, "HomeActivity retry login");
            // login sdk
            TencentServiceHelper.initTencentService(YueMeApplication.getContext());
            if (mLoginHelper == null) {
                mLoginHelper = new LoginHelper(this, this);
            }
            mLoginHelper.startAvContext();
        }
    }

    @Override
    protected void initData() {
        if (! MySelfInfo.getInstance().isAllowRequest()) {
            showToast("当前网络不可用");
        }

        register();
        MessageEvent.getInstance().addObserver(this);
        OrderEvent.getInstance().addObserver(this);
        SystemEvent.getInstance().addObserver(this);
        FriendRequestEvent.getInstance().addObserver(this);
        FriendAgreeEvent.getInstance().addObserver(this);
        FriendRefuseEvent.getInstance().addObserver(this);
        BaiduLocationHelper.getInstance().uploadLocation(this, null);
        // 检查当前是否在直播中
        detectionIsLiving();
    }

    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvalia.yueme.NEED_REFRESH_MESSAGE");
        intentFilter.addAction("com.ixvalia.yueme.CLEAR_MESSAGE");
        intentFilter.addAction("com.ixvalia.yueme.ACTION_RETRY_START_AVCONTEXT");
        registerReceiver(receiver, intentFilter);
        // Recorded so onDestroy unregisters only a receiver that was registered. Unregistering one
        // that was never registered throws.
        isReceiverRegister = true;
    }

    @Override
    protected void setListener() {
        main_image_center.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        rl_message.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        iv_zy = (ImageView) findViewById(R.id.iv_zy);
        tb_title = (Toolbar) findViewById(R.id.tb_title);

        iv_message = (ImageView) findViewById(R.id.iv_message);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        main_image_center = (ImageView) findViewById(R.id.main_image_center);
        //数据初始化

        Home_TabLayout = (TabLayout)findViewById(R.id.Home_TabLayout);
        // The titles are empty, so the tabs show icons only. titles and mImageViewArray must be
        // the same length, because both are indexed by i.
        titles = new String[]{"", "", ""};
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            Home_TabLayout.addTab(Home_TabLayout.newTab().setText(title).setIcon(mImageViewArray[i]));
        }

        //底部按钮点击事件
        initTabMain();
        //fragment主体
        initFragment();

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void onDestroy() {
        if (mLoginHelper != null) {
            mLoginHelper.onDestory();
        }

        if (isReceiverRegister) {
            unregisterReceiver(receiver);
        }
        // Removes this activity from every event it joined in initData, so the singletons stop
        // holding it after it is destroyed.
        MessageEvent.getInstance().deleteObserver(this);
        SystemEvent.getInstance().deleteObserver(this);
        OrderEvent.getInstance().deleteObserver(this);
        FriendRequestEvent.getInstance().deleteObserver(this);
        FriendAgreeEvent.getInstance().deleteObserver(this);
        FriendRefuseEvent.getInstance().deleteObserver(this);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JWLog.e(TAG, "onNewIntent is fromLive = " + intent.getBooleanExtra("fromLive", false));
        // Returning from a live page switches to the home tab and the hall's live sub-tab (index
        // 1), then refreshes that list.
        if (intent.getBooleanExtra("fromLive", false)) {
            if (Home_TabLayout.getSelectedTabPosition() != 0) {
                Home_TabLayout.getTabAt(0).select();
            }
            if (hallFragment.getMy_Tablayout().getSelectedTabPosition() != 1) {
                hallFragment.getMy_Tablayout().getTabAt(1).select();
            }
            hallFragment.liveFirstFragment.doRefresh();
        }
        JWLog.e(TAG, "hall fragment selected position = " + hallFragment.getMy_Tablayout().getSelectedTabPosition());

    }


    /*检测当前是否有直播存在 */
    private void detectionIsLiving() {
        if (QavsdkControl.getInstance().hasAVContext()) {
            // The result is read for "play_id", and any non-zero id means the server still has a
            // room open for this user. That room is rejoined as host: CurLiveInfo is filled from
            // the user's own profile, and LiveActivity is opened with requestCode 1.
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask() {
                @Override
                public void onSuccess(Object result) {
                    JSONObject obj = (JSONObject) result;
                    try {
                        int playId = Integer.parseInt(obj.getString("play_id"));
                        if (playId != 0) { /*存在直播*/
                            MySelfInfo.getInstance().setId_status(0);

                            CurLiveInfo.getInstance().setPlay_id(playId);
                            CurLiveInfo.getInstance().setHost_id(MySelfInfo.getInstance().getUser_id());
                            CurLiveInfo.getInstance().setNickname(MySelfInfo.getInstance().getNickname());
                            CurLiveInfo.getInstance().setHead_url(MySelfInfo.getInstance().getHead_url());
                            CurLiveInfo.getInstance().setMeizhi(MySelfInfo.getInstance().getScore());
                            Intent intent = new Intent(HomeActivity.this, LiveActivity.class);
                            intent.putExtra("requestCode", 1);
                            startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String returnMsg) {

                }
            };
            httpAsyncTask.setRetryCount(3);
            httpAsyncTask.start(HttpConstants.NORMALGET, HttpConstants.GET_UNCLOSE_ROOM, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions or results array means the request was interrupted, so nothing is
        // started and no toast is shown.
        if (permissions.length <= 0 || grantResults.length <= 0) {
            return;
        }

        switch (requestCode) {
            case Constants.REQUEST_CAMERA_AND_AUDIO_PERMISSIONS:
                // Only a denied RECORD_AUDIO or CAMERA blocks starting a broadcast. Any other
                // permission in the result is logged and ignored.
                List<String> strings = new ArrayList<>();
                for (int i = 0; i < permissions.length;i++) {
                    JWLog.e(TAG, "permission = " + permissions[i] + ",result = " + grantResults[i]);
                    if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])
                            && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        strings.add(getString(R.string.RECORD_AUDIO_PERMISSION));
                    } else if (Manifest.permission.CAMERA.equals(permissions[i])
                            && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        strings.add(getString(R.string.CAMERA_PERMISSION));
                    }
                }
                if (strings.isEmpty()) {
                    liveFragment.startLive();
                } else {
                    showToast("您需要开启麦克风和摄像头权限才能开始直播哟~");
                }
                break;
            case Constants.REQUEST_AUDIO_PERMISSIONS:
                List<String> head = new ArrayList<>();
                // Only the first entry is checked, so this case expects RECORD_AUDIO to be the
                // first permission requested.
                if (Manifest.permission.RECORD_AUDIO.equals(permissions[0])
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   hallFragment.liveFirstFragment.livePullabeRecyclerViewAdapter.jumpToLiveActivity();
                } else {
                    showToast("您需要开启麦克风权限才能观看直播哟~");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void initTabMain() {
        Home_TabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            //选中事件
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                controlFragmentShow(tab.getPosition());
                checkUpGuide3(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.e(TAG, "reselected tab position = " + tab.getPosition());
                // 再次点击首页时二级选项卡切回第一项
                if (tab.getPosition() == 0) {
                    if (hallFragment.getMy_Tablayout().getSelectedTabPosition() != 0) {
                        hallFragment.getMy_Tablayout().getTabAt(0).select();
                    }
                }
            }
        });
    }

    /*第三个引导页面*/
    int profileGuideStep = 0;
    private void checkUpGuide3(TabLayout.Tab tab) {
        if (!SharedPreferencesHelper.getInstance(getContext()).getBoolean("tagwode")){
            if (tab.getPosition()==2) {
                iv_zy.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(R.mipmap.yuemexinxi).into(iv_zy);
                iv_zy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same three-step sequence as the home guide, stored under "tagwode". It
                        // only starts when tab 2 is selected.
                        profileGuideStep++;
                        switch (profileGuideStep) {
                            case 1:
                                Picasso.with(getContext()).load(R.mipmap.shoujibangding).into(iv_zy);
                                break;
                            case 2:
                                Picasso.with(getContext()).load(R.mipmap.zhanghaobnagding).into(iv_zy);
                                break;
                            case 3:
                                iv_zy.setVisibility(View.GONE);
                                SharedPreferencesHelper.getInstance(getContext()).putBoolean("tagwode", true);
                                break;
                            default:
                                iv_zy.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * 内容选择tab
     * @param index
     */
    private void controlFragmentShow(int index) {
        // Each fragment is shown or hidden in its own transaction, so the fragments keep their
        // state rather than being recreated. Tab 1 hides the tab bar, centre button and toolbar,
        // which gives the live page the full screen. lastIndex is only recorded for other tabs, so
        // it never holds 1 from this method.
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) {
                if (index == 1) {
                    Home_TabLayout.setVisibility(View.GONE);
                    main_image_center.setVisibility(View.GONE);
                    tb_title.setVisibility(View.GONE);

                    syncAuthStatus();
                } else {
                    lastIndex = index;
                    Home_TabLayout.setVisibility(View.VISIBLE);
                    main_image_center.setVisibility(View.VISIBLE);
                    tb_title.setVisibility(View.VISIBLE);
                }

                getFragmentTransaction().show(fragments.get(i)).commitAllowingStateLoss();
            } else {
                getFragmentTransaction().hide(fragments.get(i)).commitAllowingStateLoss();
            }
        }
    }

    private void syncAuthStatus() {
        // An empty authentic value is treated as unknown and fetched once from the server. After
        // that, the cached value is used and no request is made.
        if (TextUtils.isEmpty(MySelfInfo.getInstance().getAuthentic())) {
            // 从服务器获取
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask() {
                @Override
                public void onSuccess(Object result) {
                    JSONObject res = (JSONObject) result;
                    try {
                        MySelfInfo.getInstance().setAuthentic(res.getString("is_authenticate"));
                        liveFragment.checkAuth();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String returnMsg) {

                }
            };

            httpAsyncTask.start(HttpConstants.NORMALPOST, HttpConstants.CHECK_AUTH, new JSONObject());
        } else {
            liveFragment.checkAuth();
        }
    }

    private void initFragment() {
        fragments = new ArrayList<>();
        hallFragment =HallFragment.newInstance("","");
        fragments.add(hallFragment);
        liveFragment = LiveFragment.newInstance("","");
        fragments.add(liveFragment);
        fragments.add(MyFragment.newInstance("",""));

        // All three fragments are added once into the same container, and then only the first is
        // shown. controlFragmentShow depends on this list order: 0 is hall, 1 is live and 2 is
        // "my".
        for (int i = 0; i < fragments.size(); i++) {
            getFragmentTransaction().add(R.id.realtabcontent, fragments.get(i)).commit();
        }
        //默认显示第一个
        controlFragmentShow(0);
    }

    public FragmentTransaction getFragmentTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex( int lastIndex ) {
        this.lastIndex = lastIndex;
    }

    public TabLayout getHome_TabLayout() {
        return Home_TabLayout;
    }

    public void setHome_TabLayout( TabLayout home_TabLayout ) {
        Home_TabLayout = home_TabLayout;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_search:
                Intent intent1 = new Intent() ;
                intent1.setClass(getContext(),SearchActivity.class);
                startActivity(intent1);
                break ;
            case R.id.rl_message:
                Intent intent2 = new Intent() ;
                intent2.setClass(getContext(),SystemActivity.class);
                startActivity(intent2);
                break ;
            case R.id.main_image_center :
                // The centre button only selects tab 1. The tab listener then switches fragments
                // and hides the bars.
                Home_TabLayout.getTabAt(1).select();
                break ;
            default:
                break ;
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        JWLog.e(TAG,"onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 selects hall sub-tab 2. Code 1 also selects the second inner tab of the
        // hall's second fragment.
        if (requestCode == 0) {
            hallFragment.getMy_Tablayout().getTabAt(2).select();
        } else if (requestCode == 1) {
            hallFragment.getMy_Tablayout().getTabAt(2).select();
            hallFragment.getLiveSecondFragment().getLike_TabLayout().getTabAt(1).select();
        }
    }

    @Override
    public void onBackPressed() {
        // From the live tab, Back returns to the tab recorded in lastIndex instead of leaving the
        // activity. initFragment sets lastIndex to 0 before any tab can be selected.
        if (Home_TabLayout.getSelectedTabPosition() == 1) {
            Home_TabLayout.getTabAt(lastIndex).select();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void loginSucc() {
        // Clears the in-progress flag so a later retryStartAVContext can try again. On success, it
        // then checks whether a live room was left open.
        QavsdkControl.getInstance().setIsStartingAvContext(false);
        detectionIsLiving();
    }

    @Override
    public void loginFail() {
        // The flag is cleared on failure too. Otherwise retryStartAVContext would never attempt
        // another start.
        QavsdkControl.getInstance().setIsStartingAvContext(false);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent) {
            // 监听所有消息事件
            TIMMessage msg = (TIMMessage) data;
            if (msg != null) {
                // Only one-to-one (C2C) messages show the dot. Any other conversation type, or a
                // null message, leaves it unchanged.
                if (TIMConversationType.C2C == msg.getConversation().getType()) { //个人消息
                    setMsgUnread(true);
                }
            }
        } else if ( observable instanceof  OrderEvent || observable instanceof SystemEvent
                || observable instanceof FriendRequestEvent || observable instanceof FriendAgreeEvent
                || observable instanceof FriendRefuseEvent) {
            // Every order, system and friend event shows the dot, regardless of its payload.
            setMsgUnread(true);
        }

    }

    @Override
    public void onNetChange(boolean isNetworkAvailable , int NetWorkType) {
        super.onNetChange(isNetworkAvailable, NetWorkType);
        // Only a change to an available network triggers a retry. Losing the network does nothing
        // here.
        if (isNetworkAvailable) {
            sendBroadcast(new Intent("com.ixvalia.yueme.ACTION_RETRY_START_AVCONTEXT"));
        }
    }

    /**
     * Shows iv_message while there is something unread and hides it otherwise.
     */
    public void setMsgUnread(boolean unread) {
        iv_message.setVisibility(unread? View.VISIBLE :View.GONE);
    }

    /**
     * Handles the three actions registered in register(). CLEAR_MESSAGE hides the message dot and
     * NEED_REFRESH_MESSAGE shows it. ACTION_RETRY_START_AVCONTEXT is also sent by this activity
     * from onNetChange.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(intent.getAction()) {
                case "com.ixvalia.yueme.NEED_REFRESH_MESSAGE":
                    setMsgUnread(true);
                    break;
                case "com.ixvalia.yueme.CLEAR_MESSAGE":
                    setMsgUnread(false);
                    break;
                case "com.ixvalia.yueme.ACTION_RETRY_START_AVCONTEXT":
                    retryStartAVContext();
                    break;
                default:
                    break;
            }
        }
    };
}
