/*
 * Callbacks that the live room's logic makes into its screen: showing video, group text and likes,
 * members joining and leaving, invites, stream results, gifts, follows, mutes and the signal that
 * leaving may proceed.
 */
package com.ixvalia.yueme.Live.presenters.viewinterface;

import com.tencent.av.TIMAvManager;

/**
 * 直播间界面回调：画面、群消息、成员变化与退出
 */
public interface LiveView extends MvpView {

    //显示画面，isHost 为 true 时是自己（主播）的本地画面
    void showVideoView(boolean isHost, String id);

    void showInviteDialog();

    //收到群文本消息
    void refreshText(String text, String name, String id);

    //收到点赞
    void refreshThumbUp();

    void refreshUI(String id);

    boolean showInviteView(String id);

    void cancelInviteView(String id);

    void cancelMemberView(String id);

    //成员进入直播间
    void memberJoin(String id, String name);

    //成员退出直播间
    void memberQuit(String id, String name);

    //退出前的准备已完成，可以退出房间
    void readyToQuit();

    /**
     * Closes the dialog opened by showInviteDialog.
     */
    void hideInviteDialog();

    /**
     * Gets the stream result object from the Tencent AV push call.
     */
    void pushStreamSucc(TIMAvManager.StreamRes streamRes);

    void stopStreamSucc();

    //收到礼物，gift 格式: 名称;图片地址;特效;GIF地址;GIF时长
    void receiveGift(String id, String nickname, String head_url, String gift);

    //有人关注了主播
    void attention(String id, String name);

    //有人被禁言，bannedUserInfo 格式: 被禁言者id;昵称
    void bannedSpeak(String id, String name, String bannedUserInfo);
}
