/*
 * A single shared observable that passes new-order message strings to every registered observer.
 * getInstance creates it lazily with double-checked locking on the volatile field.
 */
package com.ixvalia.yueme.Chat.event;

import java.util.Observable;

/**
 * 新订单消息监听事件
 */
public class OrderEvent extends Observable {
    private static volatile OrderEvent instance = null;
    private OrderEvent() {
    }
    public static OrderEvent getInstance() {
        if (instance == null) {
            synchronized (OrderEvent.class){
                if (instance==null){
                    instance = new OrderEvent();
                }
            }
        }
        return instance;
    }

    /**
     * setChanged must come first, or notifyObservers skips delivery.
     */
    public void onNewOrder(String content){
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
