/*
 * A single shared observable that passes a "friend request accepted" message string to every
 * registered observer. getInstance creates it lazily with double-checked locking on the volatile
 * field.
 */
package com.ixvalia.yueme.Chat.event;

import java.util.Observable;

/**
 * 好友添加被同意监听事件
 */
public class FriendAgreeEvent extends Observable {
    private static volatile FriendAgreeEvent instance = null;
    private FriendAgreeEvent() {
    }
    public static FriendAgreeEvent getInstance() {
        if (instance == null) {
            synchronized (FriendAgreeEvent.class){
                if (instance==null){
                    instance = new FriendAgreeEvent();
                }
            }
        }
        return instance;
    }

    /**
     * setChanged must run first, because notifyObservers delivers nothing unless the changed flag
     * is set.
     */
    public void onNewFriendAgree(String content){
        setChanged();
        notifyObservers(content);
    }

    /**
     * This only drops the static reference. The next getInstance call builds a new instance with
     * no observers registered.
     */
    public void clear(){
        instance = null;
    }
}
