/*
 * A single shared observable that passes a "friend request refused" message string to every
 * registered observer. getInstance creates it lazily with double-checked locking on the volatile
 * field.
 */
package com.ixvalia.yueme.Chat.event;

import java.util.Observable;

/**
 * 好友添加被拒绝监听事件
 */
public class FriendRefuseEvent extends Observable {
    private static volatile FriendRefuseEvent instance = null;
    private FriendRefuseEvent() {
    }
    public static FriendRefuseEvent getInstance() {
        if (instance == null) {
            synchronized (FriendRefuseEvent.class){
                if (instance==null){
                    instance = new FriendRefuseEvent();
                }
            }
        }
        return instance;
    }

    /**
     * setChanged must come first, or notifyObservers skips delivery. Observers receive the content
     * string as the argument.
     */
    public void onNewFriendRefuse(String content){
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
