/*
 * Holds one shared string constant that names an action identifier.
 */
package com.soltenor.ytnovel.chat;

public class Constant {

    public static final String ACTION = "com.xiaomi.xmsevicedemo.LOCAL_RECEIVE";

}
