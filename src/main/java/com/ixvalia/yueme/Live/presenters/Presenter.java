/*
 * Abstract base class that requires every subclass to implement onDestory.
 */
package com.ixvalia.yueme.Live.presenters;

public abstract class Presenter {
    public abstract void onDestory();
}
