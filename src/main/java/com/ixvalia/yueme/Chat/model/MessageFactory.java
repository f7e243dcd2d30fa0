/*
 * Picks the wrapper class from the type of the message's first element. Text and Face both become
 * TextMessage, and Custom becomes CustomMessage.
 */
package com.ixvalia.yueme.Chat.model;

import com.tencent.TIMMessage;

/**
 * 消息工厂
 */
public class MessageFactory {

    private MessageFactory() {
    }

    public static Message getMessage(TIMMessage message) {
        Message mMessage = null;
        // Element types without a case fall through, and the method returns null for them.
        switch (message.getElement(0).getType()) {
            case Text:
                mMessage = new TextMessage(message);
                break;
            case Face:
                mMessage = new TextMessage(message);
                break;
            case Custom:
                mMessage = new CustomMessage(message);
                break;
        }
        return mMessage;
    }

}
