package com.ixvalia.yueme.Live.model;

/**
 * One line of the live room chat list. The type decides how the line is drawn: 1 system
 * message on entering, 2 banned notice, 3 text, 4 member joined, 5 gift, 6 follow.
 */
public class ChatEntity {
    private String grpSendId;
    private String senderName;
    private String content;
    private int type;

    public String getGrpSendId() {
        return grpSendId;
    }

    public void setGrpSendId(String grpSendId) {
        this.grpSendId = grpSendId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
