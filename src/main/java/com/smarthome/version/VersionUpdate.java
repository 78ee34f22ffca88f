/*
 * Downloads an update APK through the system download manager and installs it once the download
 * completes. downloadAndInstall queues the download, stores its id in default shared preferences
 * and registers downloadStatusReceiver for completion broadcasts. The receiver calls
 * queryDownloadStatus, which reads the stored id back, looks up that download's status and opens
 * the package installer only when isSignedLikeThisApp accepts the file. A successful or failed
 * download unregisters the receiver, so downloadAndInstall must register it again for each new
 * download.
 */
package com.smarthome.version;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.smarthome.data.bean.Update;
import com.smarthome.im99.R;

import java.util.Arrays;

public class VersionUpdate {

	private Activity baseActivity;
	private SharedPreferences prefs;
	private DownloadManager downloadManager;
	
	/**
	 * Preference key that carries the download id from downloadAndInstall to the later
	 * queryDownloadStatus call.
	 */
	private static final String DL_ID = "updateDownloadId";

	public VersionUpdate(Activity baseActivity) {
		this.baseActivity = baseActivity;

		downloadManager = (DownloadManager) baseActivity
				.getSystemService(Context.DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(baseActivity);
	}
	
	public void downloadAndInstall(Update update){
		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(update.getUrl()));
			request.setAllowedOverRoaming(false);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			request.setVisibleInDownloadsUi(true);
			// the standard download folder: API 29+ accepts no other public directory
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "" + update.getVersionName()+ ".apk");
			request.setTitle(baseActivity.getString(R.string.version_update_downloading));
			long id = downloadManager.enqueue(request);
			// The id is committed before the receiver is registered, so a completion broadcast
			// always finds it. The receiver is registered on the application context, and
			// queryDownloadStatus unregisters it from that same context.
			prefs.edit().putLong(DL_ID, id).commit();
			baseActivity.getApplicationContext().registerReceiver(
					downloadStatusReceiver,
					new IntentFilter(
							DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		// Filters by the stored id, not by the id in the broadcast, which is only logged. Without
		// a stored id the filter uses 0.
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// In-progress states leave the receiver registered, so a later completion broadcast
			// runs this query again.
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				Uri apkUri = Uri.parse(uriString);
				// The installer opens only for an archive this app accepts. Any other file is
				// removed from the download manager and its stored id is dropped.
				if (isSignedLikeThisApp(apkUri.getPath())) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);        
					intent.setDataAndType(apkUri,   
					 "application/vnd.android.package-archive");
					baseActivity.startActivity(intent);
				} else {
					downloadManager.remove(prefs.getLong(DL_ID, 0));
					prefs.edit().remove(DL_ID).commit();
				}
				
				baseActivity.getApplicationContext().unregisterReceiver(downloadStatusReceiver);
				break;
			case DownloadManager.STATUS_FAILED:
				downloadManager.remove(prefs.getLong(DL_ID, 0));
				prefs.edit().remove(DL_ID).commit();
				baseActivity.getApplicationContext().unregisterReceiver(downloadStatusReceiver);
				break;
			}
		}
		c.close();
	}
	
	
	private boolean isSignedLikeThisApp(String apkPath) {
		if (apkPath == null) {
			return false;
		}
		try {
			PackageManager pm = baseActivity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			// Rejects an unreadable archive, one without signatures, or one whose package name
			// differs from this app's.
			if (archive == null || archive.signatures == null
					|| !baseActivity.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(baseActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			// Signature arrays must match element by element and in the same order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private BroadcastReceiver downloadStatusReceiver  = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("intent", "" + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
			queryDownloadStatus();
		}
	};
}
