/*
 * Holds the app's request constants: a platform name, integer codes for six request kinds, two
 * host strings, endpoint URLs and three character arrays. Every endpoint is EnvManager.getHost()
 * joined with a module path and an action query, so each URL already contains a question mark and
 * extra parameters must be appended with an ampersand. Interface fields are static and final, so
 * the host is read once, when the interface is first initialized, and a later host change does not
 * reach these strings. Some names resolve to the same URL, such as GET_COUNTPLAYTIME and
 * GET_COUNTPLAPYTIME, CHECK_IS_LEASE and POST_CHECKLEASE, or GET_YUEME_CONTENT and
 * GET_YUEMECONTENT, so editing one leaves its twin unchanged.
 */
package com.ixvalia.yueme.Global.utils;

/**
 * HTTP连接相关常量
 *
 */
public interface HttpConstants {

    /**
     * A plain literal, unlike the URL fields below, so it is a compile-time constant copied into
     * every class that reads it; changing it takes effect only once those classes are recompiled.
     */
    String PLATFORM = "android";

    /**
     * File transfer kinds take codes 4 and 5, after the plain kinds 0 to 3. All six values differ,
     * so code branching on them can tell them apart, and a new kind needs a number not yet taken.
     */
    int UPLAODFILE = 4;
    int DOWNLOADFILE = 5;

    /**
     * Each pair gives a GET and a POST variant, with even codes for GET and odd codes for POST
     * within this set.
     */
    int NORMALGET = 0;
    int NORMALPOST = 1;
    int WITHOUTIDGET = 2;
    int WITHOUTIDPOST = 3;

    //域名
    String OFFICIAL_HOST = "https://appapi.liveapp.example/";
    /**
     * Neither host constant is read inside this interface; every endpoint takes its host from
     * EnvManager.getHost(). The hosts end in a slash and the paths below start without one, so
     * joining them yields exactly one separator when getHost returns one of these strings.
     */
    String DEVELOP_HOST = "http://devservice.liveapp.example/";
    //接口链接

    //直播相关
    String GET_SLEF_SIG = EnvManager.getHost()+"yueme/play?action=getsign";
    String GET_MYROOMID = EnvManager.getHost()+"yueme/play?action=create";
    String SEND_HEARTBEAT = EnvManager.getHost()+"yueme/play?action=heartbeat";
    String START_LIVE = EnvManager.getHost()+"yueme/play?action=startplay";
    String STOP_LIVE = EnvManager.getHost()+"yueme/play?action=stopplay";
    String JOIN_LIVE = EnvManager.getHost()+"yueme/play?action=joinplay";
    String QUIT_LIVE = EnvManager.getHost()+"yueme/play?action=quitplay";
    /**
     * Each field calls getHost on its own, in declaration order, during interface initialization.
     */
    String ERROR_REPORT = EnvManager.getHost()+"yueme/play?action=reportliveerror";

    //发送手机验证码
    String SEND_CODE = EnvManager.getHost()+"yueme/public?action=sendcode";
    //普通登录
    String ENTER_SYSTEM = EnvManager.getHost()+"yueme/passport?action=enter";
    //微信登录
    String WEIXIN_ENTER_SYSTEM = EnvManager.getHost()+"yueme/passport?action=wechat";
    //QQ登录
    String QQ_ENTER_SYSTEM = EnvManager.getHost()+"yueme/passport?action=qq";
    //关注列表
    String USER_ATTENTION = EnvManager.getHost()+"yueme/user?action=followlist";
    //粉丝列表
    String USER_FANS = EnvManager.getHost()+"yueme/user?action=fanslist";
    //约么信息
    String GET_YUEME_INFORMATION = EnvManager.getHost()+"yueme/user?action=leaseinfo";
    //修改约么信息
    String UPDATE_YUEME_INFORMATION = EnvManager.getHost()+"yueme/user?action=editleaseinfo";
    //上传头像
    String UPLOAD_HEADICON = EnvManager.getHost()+"yueme/user?action=updatehead";
    //基本信息
    String ESSENTIAL_INFORMATION = EnvManager.getHost()+"yueme/user?action=userinfo";

    //我的界面
    String MINE = EnvManager.getHost()+"yueme/user?action=pageinfo";
    //用户详情界面
    String USER_DETAIL_INFO = EnvManager.getHost()+"yueme/user?action=userdetail";
    //完善信息
    String USER = EnvManager.getHost()+"yueme/user?action=edit";
    //获取约么内容
    String GET_YUEME_CONTENT = EnvManager.getHost()+"yueme/user?action=leasecontent";
    //获取提现明细
    String GET_EXTRACT_DETAIL = EnvManager.getHost()+"yueme/fund?action=withdrawallog";
    //获取收益明细
    String GET_EARNING_DETAIL = EnvManager.getHost()+"yueme/fund?action=earninglog";
    //提现前认证验证
    String CHECK_AUTH = EnvManager.getHost()+"yueme/user?action=check";
    //提现前支付宝验证
    String CHECK_ACCOUNT = EnvManager.getHost()+"yueme/fund?action=checkbind";
    //关注按钮
    String ATTENTION = EnvManager.getHost()+"yueme/user?action=follow";
    //意见反馈
    String USER_FEEDBACK = EnvManager.getHost()+"yueme/user?action=feedback";
    //获取认证信息
    String GET_INFORMATION = EnvManager.getHost()+"yueme/user?action=authenticinfo";
    //提交认证
    String POST_INFORMATION = EnvManager.getHost()+"yueme/user?action=authenticate";
    //绑定手机号码
    String POST_MOBILE_PHONE = EnvManager.getHost()+"yueme/user?action=bindmobile";
    //绑定支付宝
    String POST_ACCOUNT = EnvManager.getHost()+"yueme/fund?action=bindalipay";
    //充值记录列表
    String GET_RECHARGE = EnvManager.getHost()+"yueme/fund?action=rechargelog";
    //转换列表
    String GET_CONVERSION = EnvManager.getHost()+"yueme/public?action=exchangelist";
    //上传照片
    String UPLOAD_AUTHICON = EnvManager.getHost()+"yueme/user?action=updatepic";
    //其他人的订单界面的隐藏按钮
    String OTHER_HIDE_ORDER = EnvManager.getHost()+"yueme/order?action=userhideorder";
    //其他人的订单界面的取消按钮
    String OTHER_CANCEL_ORDER = EnvManager.getHost()+"yueme/order?action=usercancelorder";
    //其他人的订单界面的确认订单按钮
    String OTHER_CONFRIM_ORDER = EnvManager.getHost()+"yueme/order?action=finishorder";
    //其他人的的订单列表
    String GET_OTHER_ORDER_LIST = EnvManager.getHost()+"yueme/order?action=userorderlist";
    //获取自己的订单列表
    String GET_ORDER_LIST = EnvManager.getHost()+"yueme/order?action=lessororderlist";
    //确认按钮
    String CONFIRM_ORDER = EnvManager.getHost()+"yueme/order?action=lessorconfirm";
    //拒绝按钮
    String REFUSE_ORDER = EnvManager.getHost()+"yueme/order?action=lessorrefuse";
    //取消按钮
    String CANCEL_ORDER = EnvManager.getHost()+"yueme/order?action=lessorcancelorder";
    //隐藏按钮
    String HIDE_ORDER = EnvManager.getHost()+"yueme/order?action=lessorhideorder";
    //申诉按钮
    String COMPLAIN_ORDER = EnvManager.getHost()+"yueme/order?action=complain";
    //预定
    String POST_OVERBOOKING = EnvManager.getHost()+"yueme/order?action=addorder";
    //获取约么内容
    String GET_YUEMECONTENT = EnvManager.getHost()+"yueme/user?action=leasecontent";
    //退出登录
    String LOGOUT = EnvManager.getHost()+"yueme/user?action=logout";
    //充值
    String POST_PAY = EnvManager.getHost()+"yueme/fund?action=recharge";
    //直播列表
    String GET_PLAYLIST = EnvManager.getHost()+"yueme/play?action=playlist";
    //举报
    String POST_REPORT = EnvManager.getHost()+"yueme/play?action=report";
    //照片举报
    String POST_REPORTPIC = EnvManager.getHost()+"yueme/play?action=reportpic";
    //朋友列表
    String GET_FRIENDLIST = EnvManager.getHost()+"yueme/friend?action=friendlist";
    //倒计时
    String GET_COUNTPLAYTIME = EnvManager.getHost()+"yueme/play?action=countplaytime";
    //观看用户列表
    String GET_WATCH_LIVE_LIST = EnvManager.getHost()+"yueme/play?action=seeplayuserlist";
    //确认订单列表（就是房间内展现的列表）
    String GET_CONFIRM_ORDER = EnvManager.getHost()+"yueme/order?action=confirmorderlist";
    //确认订单列表的动画展现
    String GET_CONFIRM_ORDER_COUNT = EnvManager.getHost()+"yueme/order?action=countconfirmorder";
    //直播间的累计人数和正在观看人数
    String GET_LIVE_COUNT = EnvManager.getHost()+"yueme/play?action=countpeople";
    //礼物列表
    String GET_GIFT_LIST = EnvManager.getHost()+"yueme/public?action=giftlist";
    //余额
    String GET_BALANCE = EnvManager.getHost()+"yueme/fund?action=remain";
    //发送礼物
    String SEND_GIFT = EnvManager.getHost()+"yueme/play?action=sendgift";
    //游客/用户获取未关闭房间
    String GET_UNCLOSE_ROOM = EnvManager.getHost()+"yueme/play?action=unclosedplay";
    //首页banner图
    String GET_BANNER = EnvManager.getHost()+"yueme/banner?action=getList";
    //检查是否已关注
    String POST_CHECKFOLLOW = EnvManager.getHost()+"yueme/user?action=checkfollow";
    //上传设备信息
    String UPLOAD_DEVICE = EnvManager.getHost()+"yueme/push?action=uploaddevice";
    //清除设备信息
    String DESTORY_DEVICE = EnvManager.getHost()+"yueme/push?action=clear";
    //搜索
    String GET_SEARCH = EnvManager.getHost()+"yueme/user?action=search";
    //系统消息
    String GET_SYSTEMINFO = EnvManager.getHost()+"yueme/info?action=systeminfo";
    //删除系统消息
    String POST_DEL = EnvManager.getHost()+"yueme/info?action=del";
    //微信支付
    String POST_WEIXINPAY = EnvManager.getHost()+"yueme/pay?action=weixinpay";
    //阿里支付
    String POST_ALIPAY = EnvManager.getHost()+"yueme/pay?action=alipay";
    //总时间
    String GET_COUNTPLAPYTIME = EnvManager.getHost()+"yueme/play?action=countplaytime";
    //提现
    String POST_WITHDRAWAL = EnvManager.getHost()+"yueme/fund?action=withdrawal";
    //阿里支付查询
    String GET_ALIPAYQERY = EnvManager.getHost()+"yueme/pay?action=alipayquery";
    //微信支付查询
    String GET_WEIXINQUERY = EnvManager.getHost()+"yueme/pay?action=weixinquery";
    //微信充值
    String POST_WEIXIN = EnvManager.getHost()+"yueme/pay?action=weixinrecharge";
    //阿里充值
    String POST_ALIPAYR = EnvManager.getHost()+"yueme/pay?action=alipayrecharge";
    //删除朋友
    String DELETE_FRIEND = EnvManager.getHost()+"yueme/friend?action=delfriend";

    //上传地理位置
    String UPLOAD_LOCATION = EnvManager.getHost()+"yueme/play?action=sendgis";

    //检查是不是朋友
    String CHECK_IS_FRIEND = EnvManager.getHost()+"yueme/friend?action=checkfriend";

    //检查是不是同城交友
    String CHECK_IS_LEASE = EnvManager.getHost()+"yueme/user?action=checklease";

    //玫瑰值
    String GET_MEIZHI = EnvManager.getHost()+"yueme/fund?action=score";
    //支付列表
    String GET_PAYWAY = EnvManager.getHost()+"yueme/public?action=payway";

    //获得系统版本
    String GET_SYSTEM_VERSION = EnvManager.getHost()+"yueme/public?action=version";
    //获取同城界面
    String GET_LEASEMARKET = EnvManager.getHost()+"yueme/user?action=leasemarket";

    //申请好友
    String POST_APPLYFRIEND = EnvManager.getHost()+"yueme/friend?action=applyfriend";

    //检查是否同城交友
    String POST_CHECKLEASE = EnvManager.getHost()+"yueme/user?action=checklease";


    /**
     * The three friend-application endpoints below all use the friend module and differ only in
     * their action values for listing, agreeing to and rejecting applications.
     */
    String GET_APPLYFRIENDLIST = EnvManager.getHost()+"yueme/friend?action=getapplyfriendlist";

    String GET_AGREEFRIENDAPPLY = EnvManager.getHost()+"yueme/friend?action=agreefriendapply";

    String GET_REJECTFRIENDAPPLY = EnvManager.getHost()+"yueme/friend?action=rejectfriendapply";

    /**
     * Calls shareconfig in the public module, a different endpoint from GET_SHARE_CONFIG, which
     * calls innerappconfig in the share module despite the similar names.
     */
    String GET_SHAREADDRESS = EnvManager.getHost()+"yueme/public?action=shareconfig";

    //检查是否被禁言
    String CHECK_BANNED = EnvManager.getHost()+"yueme/play?action=checkbanned";
    //禁言
    String BANNED_SPEAK = EnvManager.getHost()+"yueme/play?action=bannedspeak";

    //日，周，月
    String  GET_ROSTERALL= EnvManager.getHost()+"yueme/ranking?action=rosterall";

    //往期
    String  GET_ROSTERPASTALL= EnvManager.getHost()+"yueme/ranking?action=rosterpastall";
    //当前贡献总数
    String GET_DAYCONTRIBUTION = EnvManager.getHost()+"yueme/ranking?action=rosterday";


    //获取自己目前有多少关注跟粉丝
    String GET_FOLLOWS_AND_FANS = EnvManager.getHost()+"yueme/user?action=countfollowfans";

    //获取可活动的礼物个数
    String GET_ACTIVITY_GIFT_NUMBER = EnvManager.getHost()+"yueme/activity?action=activitygiftnumber";

    //获取房间气氛
    String GET_LIVE_ATMOSPHERE = EnvManager.getHost()+"yueme/public?action=playatmosphere";

    //分享配置
    String GET_SHARE_CONFIG = EnvManager.getHost()+"yueme/share?action=innerappconfig";




    /**
     * Hold the ten digits, then the 26 lowercase and 26 uppercase ASCII letters, in order, so an
     * index maps straight to a character, e.g. number_array[7] is '7'. Being interface fields they
     * are public, static and final, but final fixes only the reference: any class can overwrite an
     * element, and every reader then sees the change.
     */
    char[] number_array = { '0','1','2','3','4','5','6','7','8','9'};
    /**
     * 26 entries, a at index 0 through z at index 25, so lowercase_array[i] equals (char)('a' +
     * i).
     */
    char[] lowercase_array = { 'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q'
            ,'r','s','t','u','v','w','x','y','z'};
    /**
     * 26 entries, A at index 0 through Z at index 25, so capital_array[i] equals (char)('A' + i).
     */
    char[] capital_array = { 'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q'
            ,'R','S','T','U','V','W','X','Y','Z'};


}
