/*
 * Async group operations. Each takes a parameter map and returns nothing, so results reach the
 * caller only through its DataCallBack. Lookups deliver an IM_Group or a list of them. Create,
 * join, quit, dismiss and sync deliver a plain String.
 */
package com.dorrorel.im.ifs;

import com.dorrorel.im.model.IM_Group;
import com.lidroid.xutils.http.callback.DataCallBack;

import java.util.List;
import java.util.Map;

public interface IGroup {
    void GetGroupInfo(DataCallBack<IM_Group> callBack, Map<String, String> param);

    void GetAllGroup(DataCallBack<List<IM_Group>> callBack, Map<String, String> param);

    void CreateGroup(DataCallBack<String> callBack, Map<String, String> param);

    void GetMyGroup(DataCallBack<List<IM_Group>> callBack, Map<String, String> param);

    void JoinGroup(DataCallBack<String> callBack, Map<String, String> param);

    void QuitGroup(DataCallBack<String> callBack, Map<String, String> param);

    void DismissGroup(DataCallBack<String> callBack, Map<String, String> param);

    void SyncGroup(DataCallBack<String> callBack, Map<String, String> param);
}
