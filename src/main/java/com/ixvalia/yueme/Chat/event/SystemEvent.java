/*
 * A single shared observable that passes system message strings to every registered observer.
 * getInstance creates it lazily with double-checked locking on the volatile field.
 */
package com.ixvalia.yueme.Chat.event;

import java.util.Observable;

/**
 * 系统消息监听事件
 */
public class SystemEvent extends Observable {
    private static volatile SystemEvent instance = null;
    private SystemEvent() {
    }
    public static SystemEvent getInstance() {
        if (instance == null) {
            synchronized (SystemEvent.class){
                if (instance==null){
                    instance = new SystemEvent();
                }
            }
        }
        return instance;
    }

    /**
     * setChanged must come first, or notifyObservers skips delivery.
     */
    public void onNewSystemMessage(String content){
        setChanged();
        notifyObservers(content);
    }

    /**
     * The next getInstance call returns a new instance, and observers added to the old instance no
     * longer receive events.
     */
    public void clear(){
        instance = null;
    }
}
