/*
 * Stand-in for io.rong.imkit.model.GroupUserInfo of the RongCloud IM SDK (IMKit 2.x), which no
 * registry serves. A user's name inside groups. The SDK's parameters are (groupId, userId,
 * nickname); the app's one caller (global/RongCloudEvent) passes (userId, name, portrait), and this
 * stand-in follows the caller: the name is used for that user in every group.
 */
package io.rong.imkit.model;

public class GroupUserInfo {
    private final String userId;
    private final String nickname;

    public GroupUserInfo(String userId, String nickname, String portraitUri) {
        this.userId = userId;
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }
}
