package com.ixvalia.yueme.Chat.view.viewinterface;

import com.tencent.TIMConversation;
import com.tencent.TIMMessage;
import com.ixvalia.yueme.Live.presenters.viewinterface.MvpView;

import java.util.List;

/**
 * 会话列表界面view回调接口
 */

public interface ConversationView extends MvpView{

    /** 刷新*/
    void refreshView(List<TIMConversation> conversations);
    /** 刷新自己*/
    void refresh();
    /** 更新消息*/
    void updateMessage(TIMMessage msg);
    /** 移除会话*/
    void removeConversation(String identify);

}
