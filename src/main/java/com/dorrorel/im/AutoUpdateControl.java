/*
 * Checks whether the server offers a different app version and, if so, prompts for an update.
 * checkVersion sends the request. Its callback compares digit-only forms of both version strings.
 * On a mismatch it records the apk name and download flag on App and opens an UpdateManager
 * dialog. closeddialog has effect only after such a mismatch has created updateManager.
 */
package com.dorrorel.im;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dorrorel.im.global.App;
import com.dorrorel.im.service.AutoUpdateService;
import com.dorrorel.im.tools.UpdateManager;
import com.lidroid.xutils.http.callback.DataCallBack;

import java.lang.reflect.Type;

import org.apache.http.HttpException;

public class AutoUpdateControl {

	public Activity activity;
	public View view;
	public Context context;
	private App app;
	private AutoUpdateService service;

	public AutoUpdateControl(Activity act) {
		this.activity = act;
		view = activity.getWindow().getDecorView();
		context = view.getContext();
		app = (App) act.getApplication();
		service = new AutoUpdateService(context);
	}

	public void checkVersion() {

		service.getServerVersion(new getServerVersionCallBack(String.class));
	}

	/**
	 * Stays null until a version mismatch, which is why closeddialog checks it.
	 */
	private UpdateManager updateManager;

	public void closeddialog() {
		if (updateManager != null) {
			updateManager.closeddialog();
		}
	}

	private class getServerVersionCallBack extends DataCallBack<String> {

		public getServerVersionCallBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(String result) {
			// Every non-digit run is removed, e.g. local "1.2.3" becomes "123" and a server reply
			// "v1.2.4\r\n" becomes "124".
			String localVersion = service.getLocakVersion().replaceAll("\\D+", "").trim();
			String serverVersion = result.replaceAll("\\D+", "").replaceAll("\r", "")
					.replaceAll("\n", "").trim();
			Log.e("=ab=", localVersion + "===" + serverVersion);
			// Any difference triggers the prompt, including a server version lower than the local
			// one; with "124" the apk name becomes "Match124.apk".
			if (!localVersion.equals(serverVersion)) {
				app.setNewApkName("Match" + serverVersion + ".apk");
				app.setDownload(true);
				// 如果有更新就提示
				updateManager = new UpdateManager(context);
				updateManager.UpdateInfo();
			}

		}

		@Override
		public void onFail(HttpException e) {
		}

	}

}
