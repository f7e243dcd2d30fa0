/*
 * Callbacks a chat screen implements: show one message or a batch of history, clear all messages,
 * mark a send in progress, and learn whether each send succeeded or failed, with code and
 * description.
 */
package com.ixvalia.yueme.Chat.view.viewinterface;

import com.tencent.TIMMessage;
import com.ixvalia.yueme.Live.presenters.viewinterface.MvpView;

import java.util.List;

/**
 * 聊天界面view回调接口
 */

public interface ChatView extends MvpView{

    void sendText();                //发送文本消息

    void showMessage(TIMMessage message);        //添加消息

    void showMessage(List<TIMMessage> messages); //加载历史消息

    void clearAllMessage();

    void sending();

    /**********消息发送回调**********/
    void onSendMessageSuccess(TIMMessage msg);

    void onSendMessageFail(int code, String desc, TIMMessage msg);
}
