/*
 * Holds process-wide static references to the current user, a result model, the IM user, the
 * selected friend and group, and an install path; RongAppContext writes the friend here just
 * before opening the friend-info screen.
 */
package com.dorrorel.im.global;

import com.dorrorel.im.model.IM_Group;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.model.ResultSubModel;
import com.dorrorel.im.model.Users;

/**
 * The fields are public and static, so direct writes such as GlobalItem.user = x and the setters
 * change the same single copy shared by the whole process.
 */
public class GlobalItem {
    public static Users user;
    public static ResultSubModel rsm;
    public static IM_Users imUsers;
    /**
     * Overwritten by RongAppContext's portrait-click, message-click and lookup callbacks right
     * before each starts FriendInfoActivity, so it holds the most recently opened friend.
     */
    public static IM_Users friend;
    public static IM_Group group;

    public static String InstallPath;

    public static Users getUser() {
        return user;
    }

    public static void setUser(Users user) {
        GlobalItem.user = user;
    }

    public static ResultSubModel getRsm() {
        return rsm;
    }

    public static void setRsm(ResultSubModel rsm) {
        GlobalItem.rsm = rsm;
    }

    public static IM_Users getImUsers() {
        return imUsers;
    }

    public static void setImUsers(IM_Users imUsers) {
        GlobalItem.imUsers = imUsers;
    }

    public static IM_Users getFriend() {
        return friend;
    }

    public static void setFriend(IM_Users friend) {
        GlobalItem.friend = friend;
    }

    public static IM_Group getGroup() {
        return group;
    }

    public static void setGroup(IM_Group group) {
        GlobalItem.group = group;
    }

    public static String getInstallPath() {
        return InstallPath;
    }

    public static void setInstallPath(String installPath) {
        InstallPath = installPath;
    }
}
