/*
 * A single Observable fed by the IM library's refresh callbacks. The first getInstance call sets
 * it as the refresh listener. After that, both a full refresh and a partial one notify observers
 * with no argument.
 */
package com.ixvalia.yueme.Chat.event;

import com.tencent.TIMConversation;
import com.tencent.TIMManager;
import com.tencent.TIMRefreshListener;

import java.util.List;
import java.util.Observable;

/**
 * 会话列表刷新事件
 * 既是IM的刷新监听（登录同步完成、会话变化），也可由界面主动触发（退出聊天界面时）
 */
public class RefreshEvent extends Observable implements TIMRefreshListener {

    private static volatile RefreshEvent instance = null;

    private RefreshEvent() {
        //注册会话刷新监听
        TIMManager.getInstance().setRefreshListener(this);
    }

    public static RefreshEvent getInstance() {
        if (instance == null) {
            synchronized (RefreshEvent.class) {
                if (instance == null) {
                    instance = new RefreshEvent();
                }
            }
        }
        return instance;
    }

    /**
     * 数据刷新通知，观察者重新加载会话列表
     */
    @Override
    public void onRefresh() {
        setChanged();
        notifyObservers();
    }

    /**
     * 部分会话刷新
     */
    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
        // The changed conversations are not passed on, so observers reload the whole list just as
        // they do for onRefresh.
        setChanged();
        notifyObservers();
    }
}
