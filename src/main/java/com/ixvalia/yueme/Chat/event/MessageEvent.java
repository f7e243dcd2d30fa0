/*
 * Turns the IM library's new-message callback into an Observable event. The singleton registers
 * itself as a message listener when it is first built, then passes each incoming TIMMessage to its
 * observers. Incoming C2C messages from the other party that parse as order custom messages are
 * also announced to OrderEvent with their summary. onNewMessage lets the app push its own sent
 * message, or null, through the same observers.
 */
package com.ixvalia.yueme.Chat.event;

import com.ixvalia.yueme.Chat.model.CustomMessage;
import com.ixvalia.yueme.Chat.model.Message;
import com.ixvalia.yueme.Chat.model.MessageFactory;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * 消息通知事件，上层界面可以订阅此事件
 * 第一次getInstance（登录后）开始监听IM新消息，每条消息都转发给观察者
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    /**
     * Being volatile, together with the double check in getInstance, means only one instance is
     * built, so the listener is added only once.
     */
    private static volatile MessageEvent instance = null;

    private MessageEvent() {
        //注册消息监听器
        TIMManager.getInstance().addMessageListener(this);
    }

    public static MessageEvent getInstance() {
        if (instance == null) {
            synchronized (MessageEvent.class) {
                if (instance == null) {
                    instance = new MessageEvent();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage item : list) {
            onNewMessage(item);
            // 对方发来的订单通知，同时通知订单列表刷新
            if (item != null && !item.isSelf() && item.getElementCount() > 0
                    && item.getConversation().getType() == TIMConversationType.C2C) {
                // MessageFactory chooses the Message subclass. Only a CustomMessage whose type is
                // the order constant triggers OrderEvent.
                Message message = MessageFactory.getMessage(item);
                if (message instanceof CustomMessage && ((CustomMessage) message).isOrder()) {
                    OrderEvent.getInstance().onNewOrder(message.getSummary());
                }
            }
        }
        // 返回false，其他监听者仍能收到消息
        return false;
    }

    /**
     * 主动通知新消息（自己发出的消息，或null只刷新界面）
     */
    public void onNewMessage(TIMMessage message) {
        // Observable notifies only after setChanged.
        setChanged();
        notifyObservers(message);
    }
}
