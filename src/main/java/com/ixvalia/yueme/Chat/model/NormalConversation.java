/*
 * Wraps one single-chat conversation from the IM SDK for the conversation list. The constructor
 * takes the peer id as identify and caches the newest stored message. That cached message drives
 * getLastMessageTime and getLastMessageSummary until setLastMessage replaces it. The unread count
 * and marking as read go straight to the SDK conversation, and navToDetail opens the chat screen
 * as a C2C chat with that peer.
 */
package com.ixvalia.yueme.Chat.model;

import android.content.Context;

import com.ixvalia.yueme.Chat.view.ChatActivity;
import com.ixvalia.yueme.R;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;

import java.util.List;

/**
 * 好友或陌生人的单聊会话
 */
public class NormalConversation extends Conversation {

    private TIMConversation conversation;

    //最后一条消息
    private Message lastMessage;

    public NormalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        this.type = ConversationType.Normal;
        this.identify = conversation.getPeer();
        //会话里已有的最后一条消息
        List<TIMMessage> last = conversation.getLastMsgs(1);
        // A newest message with zero elements is skipped, so lastMessage stays null.
        if (last != null && !last.isEmpty() && last.get(0).getElementCount() > 0) {
            lastMessage = MessageFactory.getMessage(last.get(0));
        }
    }

    @Override
    public long getLastMessageTime() {
        if (lastMessage == null) return 0;
        return lastMessage.getMessage().timestamp();
    }

    @Override
    public long getUnreadNum() {
        if (conversation == null) return 0;
        return conversation.getUnreadMessageNum();
    }

    @Override
    public void readAllMessage() {
        if (conversation != null) {
            conversation.setReadMessage();
        }
    }

    @Override
    public int getAvatar() {
        return R.mipmap.circleimageview_default_icon;
    }

    @Override
    public void navToDetail(Context context) {
        // Empty strings are passed for the name and avatar address when they are not known.
        ChatActivity.navToChat(context, identify, TIMConversationType.C2C, "", "");
    }

    /**
     * 跳转到聊天界面
     *
     * @param user_name 对方昵称
     * @param content   对方头像地址
     */
    @Override
    public void navToDetail(Context context, String user_name, String content) {
        ChatActivity.navToChat(context, identify, TIMConversationType.C2C, user_name, content);
    }

    @Override
    public String getLastMessageSummary() {
        if (lastMessage == null) return "";
        return lastMessage.getSummary();
    }

    @Override
    public String getName() {
        return identify;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }
}
