/*
 * Builds an update prompt whose confirm button queues the new APK with the system download
 * service. The same file path goes to the request's destination and to GlobalItem, and the queue
 * id goes to preferences, so the finished download can be matched by id and its file found.
 * closeddialog only has something to close after UpdateInfo has built the dialog.
 */
package com.dorrorel.im.tools;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.dorrorel.im.global.App;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;

import java.io.File;

/**
 * 版本更新：提示用户，同意后用系统 DownloadManager 下载新版 APK。
 * 下载 id 存在 "downloadcomplete" 的 "refernece" 中，下载完成由 UpdataBroadcastReceiver 处理
 */
public class UpdateManager {

	private Context mContext;
	private AlertDialog dialog;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 提示有新版本
	 */
	public void UpdateInfo() {
		dialog = new AlertDialog.Builder(mContext)
				.setTitle("版本更新")
				.setMessage(AppConstant.APK_UPDATE_MSG)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						downloadApk();
					}
				})
				.setNegativeButton("以后再说", null)
				.create();
		dialog.show();
	}

	public void closeddialog() {
		// dialog stays null until UpdateInfo runs, and a dialog that is already hidden is left
		// alone.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void downloadApk() {
		String path = AppConstant.APK_SAVE_PATH + App.getInstance().getNewApkName();
		File file = new File(path);
		// Creates any missing folders of the destination; if they already exist, mkdirs just
		// returns false.
		file.getParentFile().mkdirs();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(AppConstant.APK_UPDATE_URL));
		request.setTitle(App.getInstance().getNewApkName());
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationUri(Uri.fromFile(file));
		DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = manager.enqueue(request);
		// commit writes the id synchronously, so it is stored before this method returns.
		mContext.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE).edit().putLong("refernece", id).commit();
		GlobalItem.setInstallPath(path);
	}
}
