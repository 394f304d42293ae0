/*
 * Supplies two version strings: the server's, handed to a callback by xdao.getUrlTxt with no value
 * returned here, and the local one, read as-is from the app_version string resource.
 */
package com.dorrorel.im.service;

import android.content.Context;

import com.dorrorel.im.R;
import com.dorrorel.im.base.BaseService;
import com.dorrorel.im.ifs.IAutoUpdate;
import com.lidroid.xutils.http.callback.DataCallBack;

public class AutoUpdateService extends BaseService implements IAutoUpdate {
	public AutoUpdateService(Context context) {
		super(context);
		this.context = context;
	}

	public void getServerVersion(DataCallBack<String> callBack) {
		xdao.getUrlTxt(callBack);
	}

	public String getLocakVersion() {
		String verName = context.getResources().getText(R.string.app_version)
				.toString();
		return verName;
	}
}
