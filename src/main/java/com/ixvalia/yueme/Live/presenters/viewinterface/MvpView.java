package com.ixvalia.yueme.Live.presenters.viewinterface;

/**
 * 这是一个标志接口，表示所有的view都必须实现这个接口
 *
 */
public interface MvpView {
}
