/*
 * Action strings for app-internal broadcasts; RongAppContext sends ADDFRIEND.
 */
package com.dorrorel.im.global;

public class BroadcastValue {
    public static String ADDGROUP = "ADDGROUP";
    public static String ADDFRIEND = "ADDFRIEND";
    public static String CONVERSATIONLIST = "CONVERSATIONLIST";
}
