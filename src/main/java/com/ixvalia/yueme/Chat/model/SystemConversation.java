/*
 * A conversation-list entry for system messages. It holds the latest message and an unread count,
 * both supplied through its setters. From these it derives the row's time and summary; the avatar
 * and name are fixed resources. Opening the entry starts the system message screen, and
 * readAllMessage resets the local count through the logging setter.
 */
package com.ixvalia.yueme.Chat.model;

import android.content.Context;
import android.content.Intent;

import com.ixvalia.yueme.Chat.utils.TimeUtil;
import com.ixvalia.yueme.Chat.view.SystemMessageActivity;
import com.ixvalia.yueme.Global.app.YueMeApplication;
import com.ixvalia.yueme.Global.presenters.SharedPreferencesHelper;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.R;

/**
 * 系统消息
 */
public class SystemConversation extends Conversation {

    private SystemMessagesInfo.DataBean lastMessage;
    private long unreadCount;
    private static final String TAG = SystemConversation.class.getSimpleName();

    public SystemConversation(){
        this.type = ConversationType.System;
    }

    @Override
    public long getLastMessageTime() {
        // With no stored message the time is 0. Otherwise TimeUtil converts the message's cdate
        // string into a timestamp.
        return lastMessage==null? 0 : TimeUtil.getTimestamp(lastMessage.getCdate());
    }

    @Override
    public long getUnreadNum() {
        return unreadCount;
    }

    @Override
    public void readAllMessage() {
        setUnreadCount(0);
    }

    @Override
    public void navToDetail(Context context) {
        Intent intent = new Intent(context, SystemMessageActivity.class);
        context.startActivity(intent);
    }

    /**
     * The three-argument navigation does nothing for system conversations.
     */
    @Override
    public void navToDetail(Context context, String user_name, String content) {

    }

    @Override
    public String getLastMessageSummary() {
        // With no stored message the summary is the placeholder string. Otherwise it is the
        // message content as received.
        return lastMessage==null? YueMeApplication.getContext().getString(R.string.have_not_system_message)
                :lastMessage.getContent();
    }

    @Override
    public int getAvatar() {
        return R.mipmap.system_message_avater;
    }

    @Override
    public String getName() {
        return YueMeApplication.getContext().getString(R.string.system_message);
    }
    public void setUnreadCount(long unreadCount) {
        // Before storing, this logs the count saved under "system_message_count" beside the new
        // value. The saved preference is only read here, never written.
        JWLog.e(TAG, "sharedPreferencesHelper count = " + SharedPreferencesHelper.getInstance(YueMeApplication.getContext()).getLong("system_message_count" )+ ",unread count = " +unreadCount);
        this.unreadCount = unreadCount;
    }

    public void setLastMessage(SystemMessagesInfo.DataBean lastMessage) {
        this.lastMessage = lastMessage;
    }
}
