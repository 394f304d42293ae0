/*
 * Plain data carrier: the updated Friend is held in the public field commoentFriend, which the
 * constructor sets.
 */
package com.dorrorel.im.event;

import com.dorrorel.im.model.Friend;

/**
 * 评论发表成功后发出，带着更新后的说说，FriendAct 按 TAId 替换列表中的那一条。
 */
public class CommonetEvent {

    public Friend commoentFriend;

    public CommonetEvent(Friend commoentFriend) {
        this.commoentFriend = commoentFriend;
    }
}
