/*
 * Conversation kinds. FriendApply and System are set by the constructors of the matching
 * conversation classes.
 */
package com.ixvalia.yueme.Chat.model;

public enum  ConversationType {
    Invalid,
    Normal,
    FriendApply,
    System
}
