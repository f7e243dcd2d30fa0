/*
 * Feeds the conversation list screen. The constructor subscribes to MessageEvent and RefreshEvent.
 * A message event passes its message, or null, to the view, and a refresh event rebuilds the whole
 * list from the SDK through getConversation. stop unsubscribes from both and drops the view, after
 * which events are ignored.
 */
package com.ixvalia.yueme.Chat.presenter;

import com.ixvalia.yueme.Chat.event.MessageEvent;
import com.ixvalia.yueme.Chat.event.RefreshEvent;
import com.ixvalia.yueme.Chat.model.ConversationType;
import com.ixvalia.yueme.Chat.view.viewinterface.ConversationView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 会话列表逻辑：加载会话、新消息更新会话、删除会话
 */
public class ConversationPresenter implements Observer {

    private ConversationView view;

    public ConversationPresenter(ConversationView view) {
        //注册消息监听和刷新监听
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        this.view = view;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (view == null) {
            return;
        }
        if (observable instanceof MessageEvent) {
            // null只刷新列表
            view.updateMessage((TIMMessage) data);
        } else if (observable instanceof RefreshEvent) {
            getConversation();
        }
    }

    /**
     * 获取会话列表，同步交给界面（每个会话带着它的最后一条消息）
     */
    public void getConversation() {
        List<TIMConversation> list = new ArrayList<>();
        long count = TIMManager.getInstance().getConversationCount();
        // Walks indexes 0 to count-1; with a count of 3 it asks for 0, 1 and 2, and skips any that
        // come back null.
        for (long i = 0; i < count; ++i) {
            TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
            if (conversation != null) {
                list.add(conversation);
            }
        }
        // The list reaches the view even when it is empty.
        view.refreshView(list);
    }

    /**
     * 删除会话
     *
     * @param type 会话类型，只有单聊会话可以删除
     * @param id   会话对象id
     * @return 是否删除成功
     */
    public boolean delConversation(ConversationType type, String id) {
        // Any other type returns false without calling the SDK.
        if (type != ConversationType.Normal) {
            return false;
        }
        // The conversation is always deleted as C2C, which is the SDK type used for Normal
        // conversations.
        return TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, id);
    }

    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
        view = null;
    }
}
