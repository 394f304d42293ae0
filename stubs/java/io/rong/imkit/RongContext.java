/*
 * Stand-in for io.rong.imkit.RongContext of the RongCloud IM SDK (IMKit 2.x), which no registry
 * serves. Holds the signed-in user's own name and portrait, which the conversation screen shows
 * for the user's messages and attaches to the messages sent (RongIM.setMessageAttachedUserInfo).
 */
package io.rong.imkit;

import io.rong.imlib.model.UserInfo;

public class RongContext {
    private static RongContext sInstance;

    private UserInfo mCurrentUserInfo;

    public static synchronized RongContext getInstance() {
        if (sInstance == null) {
            sInstance = new RongContext();
        }
        return sInstance;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        mCurrentUserInfo = userInfo;
    }

    public UserInfo getCurrentUserInfo() {
        return mCurrentUserInfo;
    }
}
