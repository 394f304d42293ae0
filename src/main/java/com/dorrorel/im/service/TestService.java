/*
 * Posts a parameter map to AppServer.aspx through xdao.PostStr rather than Post, and delivers the
 * result only to a String callback.
 */
package com.dorrorel.im.service;

import android.content.Context;

import com.dorrorel.im.base.BaseService;
import com.dorrorel.im.ifs.ITest;
import com.lidroid.xutils.http.callback.DataCallBack;

import java.util.Map;

public class TestService extends BaseService implements ITest {
	public TestService(Context context) {
		super(context);
		this.context = context;
	}
	public void getTest(DataCallBack<String> callback, Map<String, String> param) {
		xdao.PostStr("AppServer.aspx", callback, param);
	}
}
