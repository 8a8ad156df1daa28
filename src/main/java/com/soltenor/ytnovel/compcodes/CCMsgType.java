/*
 * String tags for message kinds, with each constant's value equal to its own field name. They
 * cover plain content (image, text), membership changes (join, exit, kick), chapter and word
 * updates, and the ready, begin, end, dismiss and room-end stages.
 */
package com.soltenor.ytnovel.compcodes;

public class CCMsgType {
    public static final String IMAGE = "IMAGE";
    public static final String TEXT = "TEXT";

    public static final String CC_USER_JOIN = "CC_USER_JOIN";
    public static final String CC_USER_EXIT = "CC_USER_EXIT";
    public static final String CC_USER_KICK = "CC_USER_KICK";

    public static final String CC_UPDATE_CHAPTER = "CC_UPDATE_CHAPTER";

    public static final String CC_READY = "CC_READY";
    public static final String CC_BEGIN = "CC_BEGIN";
    public static final String CC_END = "CC_END";
    public static final String CC_ROOM_DISMISS = "CC_ROOM_DISMISS";
    public static final String CC_ROOM_END = "CC_ROOM_END";
    public static final String CC_UPDATE_WORD = "CC_UPDATE_WORD";
}
