/*
 * User operations that all forward the caller's callback and parameter map to xdao.Post at
 * AppServer.aspx. The callback's type sets the expected result: a single IM_Users for login and
 * GetUser, and a list for getUsers, getFriendRequest and GetGroupUser.
 */
package com.dorrorel.im.service;

import android.content.Context;

import com.dorrorel.im.base.BaseService;
import com.dorrorel.im.ifs.IUsers;
import com.dorrorel.im.model.IM_Users;
import com.lidroid.xutils.http.callback.DataCallBack;

import java.util.List;
import java.util.Map;

public class UserService extends BaseService implements IUsers {
	public UserService(Context context) {
		super(context);
		this.context = context;
	}
	public void login(DataCallBack<IM_Users> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx", callback, param);
	}
	/**
	 * getUsers, getFriendRequest and GetGroupUser make identical calls, so param alone tells these
	 * requests apart.
	 */
	public void getUsers(DataCallBack<List<IM_Users>> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx", callback, param);		
	}
	public void getFriendRequest(DataCallBack<List<IM_Users>> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx", callback, param);		
	}
	public void GetUser(DataCallBack<IM_Users> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx", callback, param);			
	}
	public void GetGroupUser(DataCallBack<List<IM_Users>> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx", callback, param);			
	}
}
