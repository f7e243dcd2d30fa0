package com.ixvalia.yueme.Chat.view.viewinterface;

import com.ixvalia.yueme.Global.model.FriendRequestsInfo;

import java.util.List;

/**
 * 好友消息界面view回调接口
 */

public interface FriendshipMessageView {
    /** 获取好友消息列表*/
    void onGetFriendshipMessage(List<FriendRequestsInfo.DataBean> messages);

    /** 获取最后一条好友申请消息*/
    void onGetFriendshipLastMessage(FriendRequestsInfo.DataBean msg, long unreadCount);

}
