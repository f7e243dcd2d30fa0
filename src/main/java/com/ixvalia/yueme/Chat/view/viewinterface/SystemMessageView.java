package com.ixvalia.yueme.Chat.view.viewinterface;

import com.ixvalia.yueme.Chat.model.SystemMessagesInfo;

import java.util.List;

/**
 * 系统消息界面view回调接口
 */

public interface SystemMessageView {
    /** 获取系统消息列表*/
    void onGetSystemMessage(List<SystemMessagesInfo.DataBean> messages);

    /** 获取最后一条系统消息*/
    void onGetSystemLastMessage(SystemMessagesInfo.DataBean msg, long unreadCount);

}
