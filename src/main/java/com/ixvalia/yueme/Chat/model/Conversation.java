/*
 * Base type for entries in the conversation list. Equality and hashing use id and type, so two
 * objects for the same peer and type match in sets and maps. The natural order puts the
 * friend-apply conversation first and system second, then all others, newest last message first
 * within each group. Sorting a list with this order gives the order in which it is displayed.
 */
package com.ixvalia.yueme.Chat.model;

import android.content.Context;

/**
 * 会话数据
 * 好友申请和系统消息两个会话固定排在最前面，其余会话按最后一条消息的时间倒序排列。
 */
public abstract class Conversation implements Comparable<Conversation> {

    //会话对象id
    protected String identify;

    //会话类型
    protected ConversationType type;

    /**
     * 获取最后一条消息的时间（秒）
     */
    abstract public long getLastMessageTime();

    /**
     * 获取未读消息数量
     */
    abstract public long getUnreadNum();

    /**
     * 将所有消息标记为已读
     */
    abstract public void readAllMessage();

    /**
     * 获取头像
     */
    abstract public int getAvatar();

    /**
     * 跳转到聊天界面或会话详情
     *
     * @param context 跳转上下文
     */
    abstract public void navToDetail(Context context);

    /**
     * 跳转到聊天界面，带上对方的昵称和头像
     */
    abstract public void navToDetail(Context context, String user_name, String content);

    /**
     * 获取最后一条消息摘要
     */
    abstract public String getLastMessageSummary();

    /**
     * 获取名称
     */
    abstract public String getName();

    public String getIdentify() {
        return identify;
    }

    public ConversationType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Conversation that = (Conversation) o;
        // A null id equals only another null id. hashCode counts a null id or type as 0, which
        // keeps it consistent with equals.
        if (identify == null ? that.identify != null : !identify.equals(that.identify)) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = identify == null ? 0 : identify.hashCode();
        result = 31 * result + (type == null ? 0 : type.hashCode());
        return result;
    }

    @Override
    public int compareTo(Conversation another) {
        // 好友申请、系统消息置顶（好友申请在前），普通会话按时间倒序
        int order = getOrder() - another.getOrder();
        if (order != 0) {
            return order;
        }
        // The gap is other minus this, so the newer conversation sorts first: this at 200 s and
        // other at 100 s gives -100, which returns -1. Comparing signs instead of casting the long
        // gap to int avoids overflow.
        long timeGap = another.getLastMessageTime() - getLastMessageTime();
        if (timeGap > 0) return 1;
        else if (timeGap < 0) return -1;
        return 0;
    }

    /**
     * Rank is 0 for FriendApply, 1 for System, and 2 for any other or null type.
     */
    private int getOrder() {
        if (type == ConversationType.FriendApply) return 0;
        if (type == ConversationType.System) return 1;
        return 2;
    }
}
