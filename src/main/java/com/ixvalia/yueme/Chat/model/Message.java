/*
 * An abstract wrapper around one SDK TIMMessage. Subclasses supply the summary and the displayed
 * text. This class answers sender, self and send-failure checks from the wrapped message. It also
 * keeps view state: a status code, a description and whether a time header is shown.
 */
package com.ixvalia.yueme.Chat.model;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

/**
 * 会话消息
 */
public abstract class Message {

    protected final String TAG = "Message";

    /**
     * This field is package-private, so subclasses in this package set it. isSelf, setHasTime,
     * isSendFail and getSender dereference it without a null check, while remove checks it first.
     */
    TIMMessage message;         // 消息对象
    private int status;         // 消息状态

    private String desc;        // 消息描述

    private boolean hasTime;    // 消息是否显示时间

    public Message(){

    }

    /**
     * 获取消息对象
     * @return
     */
    public TIMMessage getMessage(){
        return message;
    }

    /**
     * 获取消息摘要
     * @return
     */
    public abstract String getSummary();

    /**
     * 显示消息
     * @param context
     */
    public abstract SpannableStringBuilder showMessage(Context context);

    /**
     * 消息是否来自自己
     * @return
     */
    public boolean isSelf(){
        return message.isSelf();
    }

    /**
     * 删除消息
     */
    public void remove(){
        if (message!=null) message.remove();
    }

    /**
     * 是否显示时间
     * @return
     */
    public boolean getHasTime(){
        return hasTime;
    }
    /**
     * The time header is shown when no other message is given, or when the gap is over 300. For
     * example, timestamps 1400 and 1100 differ by exactly 300, so no time is shown; 1401 and 1100
     * differ by 301, so it is shown.
     */
    public void setHasTime(TIMMessage nextMsg){
        if (nextMsg == null) hasTime = true;
        else {
            // The subtraction is signed, so if nextMsg is newer the gap is negative and the time
            // is hidden.
            long duration = message.timestamp() - nextMsg.timestamp();
            if (duration <= 5 * 60) this.hasTime = false;
            else this.hasTime = true;
        }
    }

    /**
     * 消息发送失败
     * @return
     */
    public boolean isSendFail(){
        return message.status() == TIMMessageStatus.SendFail;
    }

    /**
     * 获取消息发送者Id
     *
     * @return 消息发送者Id
     */
    public String getSender() {
        // A null sender becomes an empty string, so callers get a non-null id.
        return message.getSender() == null ? "" : message.getSender();
    };

    /**
     * 消息状态
     *
     * @return 消息状态
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}
