/*
 * Realm-stored record that maps a user id to that user's data, kept as a JSON string. Realm needs
 * the public no-arg constructor to build instances. It shares its simple name with RongIM's
 * io.rong.imlib.model.UserInfo, so the import decides which class a file gets.
 */
package com.dorrorel.im.model;

import io.realm.RealmObject;

public class UserInfo extends RealmObject {
    private String userId;

    private String userJsonData;

    public UserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserJsonData() {
        return userJsonData;
    }

    public void setUserJsonData(String userJsonData) {
        this.userJsonData = userJsonData;
    }
}
