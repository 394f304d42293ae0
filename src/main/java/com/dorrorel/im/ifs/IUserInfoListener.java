package com.dorrorel.im.ifs;

import com.dorrorel.im.model.IM_Users;

import io.rong.imlib.model.UserInfo;

/**
 * Returns RongIM's UserInfo, not the Realm model with the same name in com.dorrorel.im.model.
 */
public interface IUserInfoListener {
    public UserInfo CallResult(IM_Users um_Users);
}
