/*
 * Async user calls that each take a parameter map and answer through a DataCallBack. login and
 * GetUser deliver one IM_Users; getFriendRequest, getUsers and GetGroupUser deliver lists.
 */
package com.dorrorel.im.ifs;

import com.dorrorel.im.model.IM_Users;
import com.lidroid.xutils.http.callback.DataCallBack;

import java.util.List;
import java.util.Map;

public interface IUsers {
    void getFriendRequest(DataCallBack<List<IM_Users>> callBack, Map<String, String> map);

    void getUsers(DataCallBack<List<IM_Users>> callBack, Map<String, String> map);

    void login(DataCallBack<IM_Users> callBack, Map<String, String> map);

    void GetUser(DataCallBack<IM_Users> callBack, Map<String, String> param);

    void GetGroupUser(DataCallBack<List<IM_Users>> callBack, Map<String, String> param);

}
