/*
 * Group operations that each forward the caller's parameter map and callback unchanged to
 * xdao.Post at the same AppServer.aspx endpoint. The call is identical in every method, so the
 * methods differ only in the callback's result type: a group list, a single IM_Group, or a String.
 * Anything else that tells the requests apart has to be in param.
 */
package com.dorrorel.im.service;

import android.content.Context;

import com.dorrorel.im.base.BaseService;
import com.dorrorel.im.ifs.IGroup;
import com.dorrorel.im.model.IM_Group;
import com.lidroid.xutils.http.callback.DataCallBack;

import java.util.List;
import java.util.Map;

public class GroupService extends BaseService implements IGroup{

	public GroupService(Context context) {
		super(context);
		this.context = context;
	}
	public void GetMyGroup(DataCallBack<List<IM_Group>> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx",callback, param);
	}
	public void CreateGroup(DataCallBack<String> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx",callback, param);		
	}

	public void JoinGroup(DataCallBack<String> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx",callback, param);			
	}

	public void SyncGroup(DataCallBack<String> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx",callback, param);			
	}

	public void QuitGroup(DataCallBack<String> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx",callback, param);	
	}

	public void DismissGroup(DataCallBack<String> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx",callback, param);
	}
	/**
	 * Same signature and call as GetMyGroup, so only the contents of param can make these two
	 * requests differ.
	 */
	public void GetAllGroup(DataCallBack<List<IM_Group>> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx",callback, param);		
	}

	public void GetGroupInfo(DataCallBack<IM_Group> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx",callback, param);		
	}
}
