/*
 * Plain data carrier for a single public int, type, which the constructor sets.
 */
package com.dorrorel.im.event;

/**
 * 用户信息（如经验值）在服务器上已变化的粘性事件，订阅者据此重新登录刷新用户。
 */
public class UserInfoEvent {

    public int type;

    public UserInfoEvent(int type) {
        this.type = type;
    }
}
