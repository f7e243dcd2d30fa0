/*
 * A conversation-list entry for friend requests. It holds the latest request and an unread count,
 * both supplied through its setters. From these it derives the row's time and summary; the avatar
 * and name are fixed resources. Opening the entry starts the friend-request screen, and
 * readAllMessage only zeroes the local count.
 */
package com.ixvalia.yueme.Chat.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvalia.yueme.Chat.utils.TimeUtil;
import com.ixvalia.yueme.Global.app.YueMeApplication;
import com.ixvalia.yueme.Global.model.FriendRequestsInfo;
import com.ixvalia.yueme.Global.views.FriendRequestsMessagesActivity;
import com.ixvalia.yueme.R;

/**
 * 好友请求会话上下文
 */
public class FriendshipConversation extends Conversation {

    private FriendRequestsInfo.DataBean lastMessage;
    private long unreadCount;

    public FriendshipConversation(){
        this.type = ConversationType.FriendApply;
    }

    @Override
    public long getLastMessageTime() {
        // With no stored request the time is 0. Otherwise TimeUtil converts the request's cdate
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
    public int getAvatar() {
        return R.mipmap.friend_apply_avatar;
    }

    @Override
    public void navToDetail(Context context) {
        Intent intent = new Intent(context, FriendRequestsMessagesActivity.class);
        context.startActivity(intent);
    }

    /**
     * The three-argument navigation does nothing for this conversation kind.
     */
    @Override
    public void navToDetail(Context context, String user_name, String content) {

    }

    @Override
    public String getLastMessageSummary() {
        // There are three cases. With no request, the summary is the placeholder text. If the user
        // name is empty, it is the bare user id with no hint. Otherwise it is the user name
        // followed by the hint text.
        return lastMessage==null? YueMeApplication.getContext().getString(R.string.have_not_friend_apply_message)
                : TextUtils.isEmpty(lastMessage.getUser_name()) ? lastMessage.getUser_id()
                : lastMessage.getUser_name()+YueMeApplication.getContext().getString(R.string.friend_apply_hint);
    }

    @Override
    public String getName() {
        return YueMeApplication.getContext().getString(R.string.friend_apply_message);
    }

    public void setLastMessage(FriendRequestsInfo.DataBean lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }
}
