package com.ixvalia.yueme.My.model;

import com.ixvalia.yueme.Global.model.RosterallInfo;

/**
 * The history contribution ranking (GET_ROSTERPASTALL): the rows of RosterallInfo and the anchor
 * the server hands back for the next page.
 */
public class RosterpastallInfo extends RosterallInfo {

    /**
     * 下一页的锚点
     */
    private int anchor;

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }
}
