/*
 * Declares checks for whether a view can currently be pulled down or up.
 */
package com.ixvalia.yueme.Global.views.customviews;

/**
 * 扩展ListView,GridView,ScrollView等的接口<br/>
 */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
