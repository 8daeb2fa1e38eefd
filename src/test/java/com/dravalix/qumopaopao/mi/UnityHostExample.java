/*
 * Runs one scripted session that goes through SDK set-up, sign-in, a purchase and an update
 * download, each with values taken from system properties. After each call it prints what Unity
 * received, what toast appeared and which download and install intent were made. The checks and
 * helpers come from MainActivityTest; the two counters hold how much of the shared log and toast
 * history has already been printed.
 */
package com.dravalix.qumopaopao.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.prinedor.exorcistrun.UpdataActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The program's start: under Robolectric it plays the game's Unity scripts, which call MainActivity's public
 * methods, and Android, which builds each activity that MainActivity starts and hands its result back.
 * mvn -B test -Dtest=UnityHostExample, with -Dexample.uid, -Dexample.session, -Dexample.orderID,
 * -Dexample.customPara, -Dexample.miMoney and -Dexample.url to try other values.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	/**
	 * Index of the next Unity log entry not yet printed; it only grows, so each message is printed
	 * once.
	 */
	private int unitySeen;
	/**
	 * Number of toasts shown at the last report, used to detect a new one.
	 */
	private int toastsSeen;

	@Test
	public void playGame() throws Exception {
		// Set before the activity is created so sign-in succeeds with this account; a non-numeric
		// example.uid makes Long.parseLong throw.
		MiCommplatform.setLoginResult(0, new MiAccountInfo(Long.parseLong(System.getProperty("example.uid", "10001")),
				System.getProperty("example.session", "local-session")));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Without the Downloads UI, DownloadInstall would queue no request and the loop below
		// would print nothing.
		MainActivityTest.addDownloadsUi(main);

		main.InitSDK();
		System.out.println("InitSDK: app type " + MiCommplatform.getAppInfo().getAppType() + ", pay mode "
				+ MiCommplatform.getAppInfo().getPayMode());

		main.OnLogin();
		MainActivityTest.runStarted(main, LoginActivity.class);
		report("OnLogin");

		main.OnPay(System.getProperty("example.orderID", "order-0001"),
				System.getProperty("example.customPara", "player-1"), System.getProperty("example.miMoney", "6"));
		MainActivityTest.runStarted(main, PayActivity.class);
		report("OnPay");

		main.DownloadInstall(System.getProperty("example.url", "http://localhost:8080/update/qumopaopao.apk"));
		UpdataActivity updata = MainActivityTest.runStarted(main, UpdataActivity.class);
		ShadowDownloadManager downloads = shadowOf(main.getSystemService(DownloadManager.class));
		// Every queued request is marked successful so that the completion broadcast leads to an
		// install prompt.
		for (int id = 0; id < downloads.getRequestCount(); id++) {
			DownloadManager.Request request = downloads.getRequest(id);
			System.out.println("DownloadInstall: download " + shadowOf(request).getUri() + " to "
					+ shadowOf(request).getDestination().getPath() + ", titled " + shadowOf(request).getTitle());
			shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		}
		updata.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		// Null when no installer was started, printed as "none".
		Intent install = shadowOf(updata).getNextStartedActivity();
		System.out.println("DownloadInstall: install prompt "
				+ (install == null ? "none" : install.getAction() + " " + install.getData() + " " + install.getType()));
	}

	private void report(String call) {
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		for (; unitySeen < unity.size(); unitySeen++) {
			System.out.println(call + ": Unity receives " + unity.get(unitySeen).msg);
		}
		// Only the latest toast text can be read, so if several toasts appeared since the last
		// report, only the last is printed.
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println(call + ": toast " + ShadowToast.getTextOfLatestToast());
		}
	}
}
