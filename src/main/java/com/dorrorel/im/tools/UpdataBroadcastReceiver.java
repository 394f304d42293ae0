/*
 * Handles a download-complete broadcast and shows a long toast only when the intent's download id
 * equals the id stored under "refernece" in the downloadcomplete preferences. installApk opens the
 * file at GlobalItem.getInstallPath with a package-archive view intent, and does nothing if the
 * file is absent.
 */
package com.dorrorel.im.tools;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dorrorel.im.global.GlobalItem;

import java.io.File;

public class UpdataBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as -1 and a missing stored id reads as 0, so these two defaults
		// never match each other.
		long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		SharedPreferences sPreferences  = context.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE); 
		long refernece = sPreferences.getLong("refernece",0);
		if (refernece == myDwonloadID) { 
			Toast.makeText(context,  "新版本默契下载成功" ,Toast.LENGTH_LONG).show(); 
		}
	}
	
	private void installApk(Context context){
		Log.e("path",GlobalItem.getInstallPath());
        File apkfile = new File(GlobalItem.getInstallPath());   
        if (!apkfile.exists()) {   
            return;   
        }   
        Log.e("down",apkfile.toString());
       Intent i = new Intent(Intent.ACTION_VIEW);
       // The new-task flag is needed because a receiver's Context is not an Activity.
       i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive"); 
       context.startActivity(i); 
	}
	
	
	
	
}
