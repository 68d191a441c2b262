/*
 * Launches the package installer for a finished download, but only when the completed download's
 * id equals the id stored under key "yituoguan" in the "downloadyituoguan" preferences, so other
 * downloads are ignored.
 */
package com.quamenix.yituoguan;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

@SuppressLint("NewApi")
public class DownLoadBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra yields -1 and an unset preference yields 0, so a broadcast without an id
		// never matches an unset preference.
		long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		
		SharedPreferences perferences = context.getSharedPreferences("downloadyituoguan", Context.MODE_PRIVATE);
		long refernece = perferences.getLong("yituoguan", 0);
		  if(refernece == myDwonloadID) {   
		    DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		    Intent install = new Intent(Intent.ACTION_VIEW);   
		    Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);
		    if (downloadFileUri == null) return; // 下载未成功，没有可安装的文件
		    install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
		    // Needed because the receiver's context is not an Activity, so the installer must be
		    // started in a new task.
		    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(install);   
		  }
		
	}

}
