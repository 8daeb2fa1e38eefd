/*
 * Downloads an APK through the system DownloadManager into the public Downloads folder, shows a
 * progress dialog while it runs, and opens the package installer when it completes.
 * initDownloadManager must run first, since it sets up the manager, the completion receiver and
 * the handler that later steps use. downloadapk then enqueues the request and starts a polling
 * loop. The loop and the receiver share lastDownload and downloadProgressDialog, and clearing the
 * dialog is what ends the loop.
 */
package com.prinedor.exorcistrun;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class DownloadInstallApk {

	private Context mContext;
	private DownloadManager mgr = null;
	/**
	 * Id of the enqueued download; both the poller and the completion receiver query by it.
	 */
	private long lastDownload = -1L;
	private BroadcastReceiver mGingerReceiver;
	private Handler m_handler;
	private ProgressDialog downloadProgressDialog;
	private int m_interval = 1000;

	public DownloadInstallApk(Context context) {
		super();
		this.mContext = context;
	}

	// Polls the download progress every m_interval milliseconds while the progress dialog shows
	private Runnable m_statusChecker = new Runnable() {
		@Override
		public void run() {
			updateStatus();
			// hideLoading sets the dialog to null, so a failure, a missing row or a completed
			// download all stop the reposting here.
			if (downloadProgressDialog != null) {
				m_handler.postDelayed(m_statusChecker, m_interval);
			}
		}
	};

	public void downloadapk(String apk_url, String apk_file, String apk_name) {
		// When the downloads UI cannot be resolved, nothing is enqueued and no dialog appears.
		if (isDownloadManagerAvailable(mContext)) {
			gingerbreadDownload(apk_url, apk_file, apk_name);
		}
	}

	@SuppressLint("NewApi")
	public void initDownloadManager() {
		mGingerReceiver = new BroadcastReceiver() {

			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					DownloadManager.Query query = new DownloadManager.Query();
					// The broadcast fires for any completed download, but the query uses
					// lastDownload rather than the id in the intent, so only the tracked
					// download's status is checked.
					query.setFilterById(lastDownload);
					Cursor c = mgr.query(query);
					if (c.moveToFirst()) {
						int columnIndex = c
								.getColumnIndex(DownloadManager.COLUMN_STATUS);
						if (DownloadManager.STATUS_SUCCESSFUL == c
								.getInt(columnIndex)) {
							// Stops polling and closes the dialog before handing the file's local
							// URI to whatever activity views the APK MIME type.
							stopRepeatingTask();
							hideLoading();
							String uriString = c.getString(c
									.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							Intent promptInstall = new Intent(
									Intent.ACTION_VIEW)
									.setDataAndType(Uri.parse(uriString),
											"application/vnd.android.package-archive");
							mContext.startActivity(promptInstall);
						}
					}
					c.close();
				}
			}
		};

		mgr = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		IntentFilter f = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		mContext.registerReceiver(mGingerReceiver, f);
		m_handler = new Handler();
	}

	public static boolean isDownloadManagerAvailable(Context context) {
		try {
			// Checks that the system downloads list activity resolves; an empty result or any
			// exception counts as unavailable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClassName(
						"com.android.providers.downloads.ui",
						"com.android.providers.downloads.ui.DownloadList");
				List<ResolveInfo> list = context.getPackageManager()
						.queryIntentActivities(intent,
								PackageManager.MATCH_DEFAULT_ONLY);
				return list.size() > 0;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void gingerbreadDownload(String apk_url, String apk_file,
			String apk_name) {
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (!dir.exists()) {
			dir.mkdir();
		}
		String apkpath = dir.getAbsolutePath() + "/" + apk_file;
		File f = new File(apkpath);
		// An older file of the same name is removed first so the new download is written under
		// that name.
		if (f.exists()) {
			f.delete();
		}
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(apk_url));
		request.setDescription(apk_name);
		request.setTitle(apk_name + "更新版本");
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apk_file);
		lastDownload = mgr.enqueue(request);
		showLoadingSelf(apk_name);
		startRepeatingTask();
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void updateStatus() {
		DownloadManager.Query q = new DownloadManager.Query();
		q.setFilterById(lastDownload);
		Cursor cursor = mgr.query(q);
		// No row or a failed status closes the dialog, which also ends polling; pending and
		// running rows fall through to the progress update.
		if (!cursor.moveToFirst() || DownloadManager.STATUS_FAILED == cursor.getInt(cursor
				.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
			cursor.close();
			hideLoading();
			return;
		}
		int bytes_total = cursor.getInt(cursor
				.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		int bytes_downloaded = cursor.getInt(cursor
				.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		// Progress is shown in KiB: 5,242,880 total bytes gives a max of 5120, and a size of -1
		// before the total is known divides to 0.
		downloadProgressDialog.setMax(bytes_total / 1024);
		downloadProgressDialog.setProgress(bytes_downloaded / 1024);
		cursor.close();
	}
	
	void startRepeatingTask() {
		  // Runs the first check at once on the calling thread; later checks are reposted by the
		  // runnable itself.
		  m_statusChecker.run(); 
	}

	void stopRepeatingTask() {
		  m_handler.removeCallbacks(m_statusChecker);
	}
	
	protected void showLoadingSelf(String apk_name) {	
		downloadProgressDialog = new ProgressDialog(mContext);
		downloadProgressDialog.setCancelable(false);
		String apkupdate = apk_name + "更新包下载中";
		downloadProgressDialog.setMessage(apkupdate);
		downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadProgressDialog.setProgress(0);
		downloadProgressDialog.show();
	}
	
	protected void hideLoading() {
		if (downloadProgressDialog != null) {
			downloadProgressDialog.cancel();
			downloadProgressDialog = null;
		}
	}

}
