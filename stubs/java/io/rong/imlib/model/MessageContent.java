/*
 * Stand-in for io.rong.imlib.model.MessageContent of the RongCloud IM SDK (IMLib 2.x), which no
 * registry serves. The content of a message (the app only meets io.rong.message.TextMessage); it
 * carries the object name that Message.getObjectName() reports and the sender's attached user
 * info (null for the server's system notices).
 */
package io.rong.imlib.model;

public abstract class MessageContent {
    private final String objectName;
    private UserInfo userInfo;

    protected MessageContent(String objectName) {
        this.objectName = objectName;
    }

    /** The type tag of this content, for example "RC:TxtMsg". */
    public String getObjectName() {
        return objectName;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
