/*
 * Stand-in for the emoji library com.sqk.emojirelease (Emoji). This is NOT the published library:
 * one emoji of the stand-in panel, its content being the emoji character itself.
 */
package com.sqk.emojirelease;

public class Emoji {
    private final String content;

    public Emoji(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
