/*
 * Fetches an IM_SMA result by forwarding the caller's parameter map and callback to xdao.Post at
 * AppServer.aspx; nothing is returned directly.
 */
package com.dorrorel.im.service;

import android.content.Context;

import com.dorrorel.im.base.BaseService;
import com.dorrorel.im.ifs.IIM_SMA;
import com.dorrorel.im.model.IM_SMA;
import com.lidroid.xutils.http.callback.DataCallBack;

import java.util.Map;

public class SMAService extends BaseService implements IIM_SMA{

	public SMAService(Context context) {
		super(context);
		this.context = context;
	}
	public void get(DataCallBack<IM_SMA> callback, Map<String, String> param) {
		xdao.Post("AppServer.aspx", callback, param);
	}
}
