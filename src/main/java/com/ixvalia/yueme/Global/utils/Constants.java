/*
 * Fixed values shared across the app: build environments, live-room role names and permission
 * bits, broadcast actions, IM command codes, request and result codes, storage paths and
 * user-facing text. As interface fields they are implicitly public static final, so any class can
 * read them by name. Values repeat freely between groups, with many set to 0, 1 or 2, so a code
 * only has meaning inside the group a caller compares it against.
 */
package com.ixvalia.yueme.Global.utils;

import android.os.Environment;

public interface Constants {
    /**
     * EnvManager.setEnv switches on these two values; any other int leaves its logging and host
     * settings as they were.
     */
    int DEVELOP = 0;//开发环境
    int OFFICIAL = 1;//现网
    String HOST_ROLE = "Host";
    String VIDEO_MEMBER_ROLE = "VideoMember";
    String NORMAL_MEMBER_ROLE = "NormalMember";//直播权限组
    /**
     * A long of -1 has all 64 bits set, so these roles hold every permission bit.
     */
    long HOST_AUTH = -1;
    long VIDEO_MEMBER_AUTH = -1;
    /**
     * Combines two masks: 0b1010 | 0b10100000 = 170, so normal members hold only bits 1, 3, 5 and
     * 7.
     */
    long NORMAL_MEMBER_AUTH = 10 | 160;
    /**
     * Same value as VIDEO_VIEW_MAX, but the two are separate fields and change independently.
     */
    int MAX_REQUEST_VIEW_COUNT = 4;//最大请求视频数
    /**
     * Receivers match actions by exact string, so senders and receivers must use the same field.
     * Note that ACTION_CLEAR_MESSAGE and ACTION_NEED_REFRESH_MESSAGE hold values without the
     * ACTION_ part.
     */
    String ACTION_REQUEST_VIEW_FAIL = "com.ixvalia.yueme.ACTION_REQUEST_VIEW_FAIL";
    String ACTION_REQUEST_VIEW_SUCCESS = "com.ixvalia.yueme.ACTION_REQUEST_VIEW_SUCCESS";
    String ACTION_FORCE_OFF_LINE = "com.ixvalia.yueme.ACTION_FORCE_OFF_LINE";
    String ACTION_CLOSE_CONTEXT_COMPLETE = "com.ixvalia.yueme.ACTION_CLOSE_CONTEXT_COMPLETE";
    String ACTION_SYSTEM_MAINTAIN = "com.ixvalia.yueme.ACTION_SYSTEM_MAINTAIN";
    String ACTION_SWITCH_VIDEO = "com.ixvalia.yueme.ACTION_SWITCH_VIDEO";
    String ACTION_HOST_LEAVE = "com.ixvalia.yueme.ACTION_HOST_LEAVE";
    String ACTION_HOST_ENTER = "com.ixvalia.yueme.ACTION_HOST_ENTER";
    String ACTION_LIVE_FINISH = "com.ixvalia.yueme.ACTION_LIVE_FINISH";
    String ACTION_SURFACE_CREATED = "com.ixvalia.yueme.ACTION_SURFACE_CREATED";
    String ACTION_RETRY_START_AVCONTEXT = "com.ixvalia.yueme.ACTION_RETRY_START_AVCONTEXT";
    String ACTION_CAMERA_OPEN_IN_LIVE = "com.ixvalia.yueme.ACTION_CAMERA_OPEN_IN_LIVE";
    String ACTION_CLEAR_MESSAGE = "com.ixvalia.yueme.CLEAR_MESSAGE";
    String ACTION_NEED_REFRESH_MESSAGE = "com.ixvalia.yueme.NEED_REFRESH_MESSAGE";
    String ACTION_JPUSH = "com.ixvalia.yueme.JPUSH_INFORM";
    String PUSH_KEY = "pushManager";
    String SYSTEM_MESSAGE_COUNT = "system_message_count";
    String getWeixinCodeSuccess = "getWeixinCodeSuccess";
    String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";


    int is_force = 1;
    int is_not_force = 0;

    //推送相关
    String FRIEND_REQUEST = "friend_request";
    String FRIEND_AGREE = "friend_agree";
    String FRIEND_REFUSE = "friend_refuse";

    /**
     * These flags are Strings, so compare them with equals rather than ==.
     */
    String is_banned = "1";
    String is_not_banned = "0";

    String is_serial = "1";
    String not_serial = "0";
    /**
     * Literal tokens, including the ${ and }, to be searched for in share text.
     */
    String SHARE_ID_PLACEHOLDER = "${user_id}";
    String SHARE_HEAD_URL_PLACEHOLDER = "${head_url}";
    String SHARE_TITLE_PLACEHOLDER = "${nickname}";

    int is_not_friend = 0;
    int is_friend = 1;

    //IM发送消息的类型
    int AVIMCMD_None = 0;//互动消息
    int AVIMCMD_EnterLive = 1;//用户加入直播
    int AVIMCMD_ExitLive = 2;//用户退出直播
    int AVIMCMD_Praise = 3;//点赞消息
    /**
     * Text uses -1, so it never collides with any other command code in this block (0 to 8, or
     * 2048 and up).
     */
    int AVIMCMD_Text = -1;//文本消息
    int AVIMCMD_Gift = 6;//礼物消息
    int AVIMCMD_ATTENTION = 7;//关注
    int AVIMCMD_BANNEDSPEAK = 8;//禁言
    /**
     * Multi-user commands are offsets from 0x800 (2048); for example, host invite is 2049 and host
     * cancel invite is 2057.
     */
    int AVIMCMD_MULTI = 0x800;//多人互动消息
    int AVIMCMD_MUlTI_HOST_INVITE = AVIMCMD_MULTI + 1;//主播邀请连麦
    int AVIMCMD_MULTI_CANCEL_INTERACT = AVIMCMD_MULTI + 2;//成员主动结束连麦
    int AVIMCMD_MUlTI_JOIN = AVIMCMD_MULTI + 3;//成员接受邀请
    int AVIMCMD_MUlTI_REFUSE = AVIMCMD_MULTI + 4;//拒绝邀请
    int AVIMCMD_Multi_Host_EnableInteractMic = AVIMCMD_MULTI + 5;//主播允许连麦端开启mic
    int AVIMCMD_Multi_Host_DisableInteractMic = AVIMCMD_MULTI + 6;//主播取消连麦端mic
    int AVIMCMD_Multi_Host_EnableInteractCamera = AVIMCMD_MULTI + 7;//主播允许连麦端开启camera
    int AVIMCMD_Multi_Host_DisableInteractCamera = AVIMCMD_MULTI + 8;//主播取消连麦端camera
    int AVIMCMD_MULTI_HOST_CANCELINVITE = AVIMCMD_MULTI + 9;//主播取消邀请
    /**
     * The 0xa and 0xb offsets are declared out of order: CONTROLL_MIC is 2059 and CONTROLL_CAMERA
     * is 2058.
     */
    int AVIMCMD_MULTI_HOST_CONTROLL_MIC = AVIMCMD_MULTI + 0xb;//主播单方面打开连麦成员的Mic
    int AVIMCMD_MULTI_HOST_CONTROLL_CAMERA = AVIMCMD_MULTI + 0xa;//主播单方面打开连麦成员的Camera

    //成员进入
    int MEMBER_ENTER = 4;
    // 关注
    int ATTENTION_HOST = 6;

    String CMD_KEY = "userAction";
    String CMD_PARAM = "actionParam";
    String WITHOUT_LOGIN = "com.ixvalia.yuemeWITHOUT_LOGIN";
    String EXTRA_IDENTIFIER = "identifier";
    String PACKAGE = "com.ixvalia.yueme";
    /**
     * Not a constant expression, so the path is read from Environment when Constants is
     * initialized. Every path below is built from it: CACHE_PATH is APP_PATH + "cache/", and
     * AUTH_PATH ends in "jiuwei/cache/image/auth.jpg".
     */
    String APP_PATH = Environment.getExternalStorageDirectory().getPath() + "/jiuwei/";
    String LOG_STORAGE_PATH = APP_PATH + "log/";
    String NEW_APP_PATH = APP_PATH + "newapps/";
    String CACHE_PATH = APP_PATH + "cache/";
    String IMAGE_CACHE_PATH = CACHE_PATH + "image/";
    String AUTH_PATH = IMAGE_CACHE_PATH + "auth.jpg";
    String AUTH_PATH2 = IMAGE_CACHE_PATH + "report.jpg";
    String DEFAULT_HEADICON = IMAGE_CACHE_PATH + "default_headicon.png";
    String illegal_words_hint = "输入的内容涉及敏感词汇，请您更正后再发送~";
    int SEND_GIFT = 5;
    String SYSTEM = "system";
    String ORDER = "order";
    String APPLY_CHATROOM = "申请加入";

    int SDK_APPID = 1400010218;
    int ACCOUNT_TYPE = 5363;
    int JUMPTOSYSTEMSETTINGREQUESTCODE = 100;
    /**
     * Permission request codes 0 to 4 differ from one another, so a permission result can be
     * matched to the request that made it.
     */
    int REQUEST_PHONE_PERMISSIONS = 0; // 拨打电话权限
    int REQUEST_CAMERA_AND_AUDIO_PERMISSIONS = 1; // 相机和语音权限
    int REQUEST_AUDIO_PERMISSIONS = 2; // 语音权限权限
    int REQUEST_CAMERA_PERMISSIONS = 3; // 相机权限
    int REQUEST_LOCATION_PERMISSIONS = 4; // 位置信息权限

    /**
     * As an unknown marker, Integer.MIN_VALUE sits below every other code here, including
     * DEMO_ERROR_BASE, so it cannot clash with them.
     */
    int UNKNOW = Integer.MIN_VALUE;
    int hot = 0;
    int not_living = 0;
    int is_living = 1;
    int FRONT_CAMERA = 0; //前置摄像头
    int BACK_CAMERA = 1; //后置摄像头
    int LOCATION_SUCCESS = 0; //位置信息获取成功
    int LOCATION_NO_PROVIDERS = 1; // 没有位置提供者
    int LOCATION_PERMISSION_DENIED = 2; // 权限被拒绝
    int LOCATION_INVALID = -1; // 位置无效
    int LOCATION_IS_ILLEGAL = 3; //示威位置无效
    int DEMO_ERROR_BASE = -99999999;
    /**
     * DEMO_ERROR_BASE + 1 = -99999998.
     */
    int DEMO_ERROR_NULL_POINTER = DEMO_ERROR_BASE + 1; //对象为空指针

    int SYSTEM_NOTIFY = 2;   //系统通知
    int REFRESH_LISTVIEW = 500;
    int sexUnknown = 0; //0：未知、
    int man = 1; // 1: 男
    int woman = 2; // 2: 女
    int AUDIO_VOICE_CHAT_MODE = 0;
    int SYSTEM_MESSAGE = 1;  //系统消息
    int accountResult = 3;
    int searchResult = 0;
    int jumpToApply = 4;
    int audit = 2;
    int jumpToAccount = 1;
    int jumpToPay = 2;
    int not_reg = 1;//未注册水银账号
    int is_reg = 0;
    int is_applying = 2;//申请中
    int not_attention = 0;//没有关注
    int attention = 1;//关注
    int other = 3;
    int success = 1;
    int fail = -1;
    int unknow = 3;
    int host = 0;
    int jumpToFriendApply = 2;

    int TEXT_TYPE = 3;                  //文字消息
    int FROM_DAY_LIST = 3;                  //从日次榜过来的请求
    int FROM_HOST = 2;                  //从房主过来的请求
    int FROM_CHAT_MSG = 4;              //从聊天界面过来
    int FROM_WATCH_LIST = 5;
    int FROM_GIFT = 6;

    int UPLOAD_LOCATION_WITHOUT_LOGIN = 4; // 未登录，不进行地址上传
    int UPLOAD_LOCATION_FAIL = 5; // 地址上传失败

    int fromAttention = 0;// fragment attention
    int fromFans = 1;//  fragment fans_1us
    int fromLive = 2; // live   block
    int fromLiveFragment = 3; // live   Report
    int fromFriends = 4;//friends
    int fromChat = 5;
    int fromSearch = 6;
    int lease = 1; // 出租
    int not_lease = 0; // 未出租
    int complaintsResult = 1;//举报结果
    int jumpToComplaints = 0;//跳入举报
    int fromLiveThird = 7;//直播通过第三方跳转
    int fromyuemeSearchActivity = 8;//跳转到yueme搜索之后添加好友
    int jumpToMyAccount = 5;//跳转到我的账户界面
    int jumpToIdAuth = 0;//跳转到身份认证界面
    int changeHeadIcon = 0;//跳转到修改头像的界面
    int normal = 2;//普通账户
    int member = 1;//应用宝账户
    int VIDEO_VIEW_MAX = 4;
    int changeMyselfInfo = 2;//跳转到修改用户信息界面
    int authApply = 1;//1跳转到认证申请的界面
    int HAS_DATA = 0;     //记录是否所有数据加载完成
    int HAS_NOT_DATA = 1; //记录是否所有数据加载完成
    int yuemesearchResult = 4; //只是为了启动activity时用来区分调用哪个方法，没有实际意义
    int payResult = 3;//返回支付结果
    int all = 1;//排麦列表
    int idAuthResult = 2;//身份认证结果
    int isAuth = 2;//身份认证审核通过
    int isNotAuth = 0;//不提供身份认证
    int recoverLive = 1;//恢复直播
    int GET_SIGN_ERROR = 300;//获取签名失败
    int selectcityResult = 3;//选择城市结果
    int authfail = 3;//认证失败
    int changeAuth = 1;//修改头像的身份认证
    int overbooking = 9;//超员
    int IS_ALREADY_MEMBER = 10013;
}
