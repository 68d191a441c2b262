/*
 * Runs as a started service that listens for download-complete broadcasts while it is alive and
 * opens the system installer on the file for the download whose id is saved in preferences. The
 * receiver is registered in onCreate and unregistered in onDestroy, so completions that happen
 * before the service starts or after it stops are not seen.
 */
package com.quamenix.yituoguan;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;

public class InstallService extends Service {
	
	@SuppressLint("NewApi")
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			
			SharedPreferences perferences = context.getSharedPreferences("downloadyituoguan", Context.MODE_PRIVATE);
			long refernece = perferences.getLong("yituoguan", 0);
			  // Only the saved id triggers an install; with nothing saved, the default 0 never
			  // equals the -1 used for an absent extra.
			  if(refernece == myDwonloadID) {   
			    DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			    Intent install = new Intent(Intent.ACTION_VIEW);   
			    Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);
			    if (downloadFileUri == null) return; // 下载未成功，没有可安装的文件
			    install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
			    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(install);   
			  }
			
		}
		
	};

	
	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(this.receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.receiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service can only be started.
		return null;
	}

}
