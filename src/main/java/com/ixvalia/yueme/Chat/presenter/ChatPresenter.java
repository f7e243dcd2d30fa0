/*
 * Drives one chat screen against the IM SDK conversation for a given type and peer. start
 * registers with the MessageEvent singleton and loads the newest page of history. From then on,
 * update adds incoming messages for this peer, sendMessage sends or only shows a message, and
 * getMessage pages further back from a given message. stop must be called to unregister and drop
 * the view; after that, the SDK callbacks and update that touch the view find it null and do
 * nothing.
 */
package com.ixvalia.yueme.Chat.presenter;

import com.ixvalia.yueme.Chat.event.MessageEvent;
import com.ixvalia.yueme.Chat.view.viewinterface.ChatView;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天界面逻辑：收发消息、分页加载历史消息、设置已读
 */
public class ChatPresenter implements Observer {

    private static final String TAG = "ChatPresenter";

    /**
     * Set to null by stop; the asynchronous callbacks read it again before each use.
     */
    private ChatView view;
    private TIMConversation conversation;
    //每页拉取的历史消息条数
    private final int LAST_MESSAGE_NUM = 20;

    public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
        this.view = view;
        // The SDK conversation is looked up once here and reused for sending, history and read
        // state.
        conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    /**
     * 加载页面逻辑：开始监听新消息，并拉取最近的消息
     */
    public void start() {
        //注册消息监听
        MessageEvent.getInstance().addObserver(this);
        // Registering before loading means messages that arrive while history loads still reach
        // update.
        getMessage(null);
    }

    /**
     * 中止页面逻辑
     */
    public void stop() {
        //注销消息监听
        MessageEvent.getInstance().deleteObserver(this);
        view = null;
    }

    /**
     * 发送消息
     *
     * @param message  发送的消息
     * @param isFriend 对方是否是好友，不是好友时消息不发送，只在界面上显示为未送达
     */
    public void sendMessage(final TIMMessage message, boolean isFriend) {
        if (!isFriend) {
            // 未发送的消息没有会话（类型Invalid、对方为空），界面据此显示“未送达”提示
            view.showMessage(message);
            return;
        }
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {//发送消息失败
                JWLog.e(TAG, "send message failed. code: " + code + " errmsg: " + desc);
                if (view != null) {
                    // 先显示这条消息，再按消息id标记为发送失败
                    view.showMessage(message);
                    view.onSendMessageFail(code, desc, message);
                }
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                //发送消息成功
                if (view != null) {
                    view.onSendMessageSuccess(msg);
                }
                //通知会话列表刷新（null只刷新，不重复显示这条消息）
                MessageEvent.getInstance().onNewMessage(null);
            }
        });
    }

    /**
     * 获取历史消息
     *
     * @param message 已显示的最早一条消息，从此条往前拉取；为null时从最新一条开始
     */
    public void getMessage(TIMMessage message) {
        // Fetches up to LAST_MESSAGE_NUM (20) messages before the given one; an SDK error is only
        // logged, so the view gets no call.
        conversation.getMessage(LAST_MESSAGE_NUM, message, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                JWLog.e(TAG, "get message error " + code + " " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                if (view == null) {
                    return;
                }
                //没有元素的消息（不支持的类型）无法显示
                List<TIMMessage> messages = new ArrayList<>();
                // Null entries and element-less messages are dropped, so a page of 20 may reach
                // the view with fewer items, or as an empty list.
                for (TIMMessage item : timMessages) {
                    if (item != null && item.getElementCount() > 0) {
                        messages.add(item);
                    }
                }
                view.showMessage(messages);
            }
        });
    }

    /**
     * 设置会话为已读
     */
    public void readMessages() {
        conversation.setReadMessage();
    }

    /**
     * 收到新消息，只显示属于本会话的消息
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent) {
            TIMMessage msg = (TIMMessage) data;
            // A null message carries nothing to show, and a message without elements cannot be
            // displayed.
            if (msg == null || view == null || msg.getElementCount() == 0) {
                return;
            }
            // Checking the type as well as the peer keeps a message from another conversation type
            // with the same peer id off this screen; a null peer never matches.
            if (msg.getConversation().getType() == conversation.getType()
                    && msg.getConversation().getPeer() != null
                    && msg.getConversation().getPeer().equals(conversation.getPeer())) {
                view.showMessage(msg);
            }
        }
    }
}
