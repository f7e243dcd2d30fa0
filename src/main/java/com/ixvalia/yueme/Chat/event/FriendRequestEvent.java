/*
 * A single shared observable that passes each incoming friend request, as a string, to every
 * registered observer. getInstance creates it lazily with double-checked locking on the volatile
 * field.
 */
package com.ixvalia.yueme.Chat.event;

import java.util.Observable;

/**
 * 新好友请求监听事件
 */
public class FriendRequestEvent extends Observable {
    private static volatile FriendRequestEvent instance = null;
    private FriendRequestEvent() {
    }
    public static FriendRequestEvent getInstance() {
        if (instance == null) {
            synchronized (FriendRequestEvent.class){
                if (instance==null){
                    instance = new FriendRequestEvent();
                }
            }
        }
        return instance;
    }

    /**
     * setChanged must come first, or notifyObservers skips delivery. Observers receive the content
     * string as the argument.
     */
    public void onNewFriendRequest(String content){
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
