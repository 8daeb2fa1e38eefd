/*
 * Checks, under Robolectric, what MainActivity does for each call the game's Unity scripts make:
 * keeping the screen on, SDK set-up, sign-in, purchase and the update download. Each test calls a
 * MainActivity method, then runStarted builds the activity it launched and feeds that activity's
 * result back, as the system would. MiCommplatform supplies the scripted sign-in and purchase
 * answers. UnityPlayer writes each message to the log under the tag "Unity", which unityLogin
 * reads back. These helpers are also shared with UnityHostExample.
 */
package com.dravalix.qumopaopao.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;

import com.prinedor.exorcistrun.UpdataActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiGameType;
import com.xiaomi.gamecenter.sdk.entry.PayMode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The file name at the end of this path, game-2.apk, is the name the download tests expect in
	 * the Downloads directory.
	 */
	private static final String URL = "http://localhost:8080/update/game-2.apk";

	private MainActivity main;

	@Before
	public void startGame() {
		// MiCommplatform keeps its answers in static fields, so each test resets them to a failed
		// sign-in and an unpaid purchase unless it sets its own.
		MiCommplatform.setLoginResult(-102, null);
		MiCommplatform.setPayResult(-18003);
		main = Robolectric.setupActivity(MainActivity.class);
	}

	/** Builds the activity that MainActivity started, as Android would, and hands its result back. */
	static <T extends Activity> T runStarted(MainActivity main, Class<T> type) {
		// Takes the next activity MainActivity started for a result, so calling this twice in one
		// test checks two launches in order.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, and idling the main looper
		// then runs anything it posted.
		T activity = Robolectric.buildActivity(type, started.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The result goes back only when the activity has finished; one that stays open, as on an
		// already-running sign-in, returns nothing to MainActivity.
		if (activity.isFinishing()) {
			shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(),
					shadowOf(activity).getResultIntent());
		}
		return activity;
	}

	/** Makes the system's Downloads UI present, as it is on a device. */
	static void addDownloadsUi(Context context) throws Exception {
		ComponentName ui = new ComponentName("com.android.providers.downloads.ui",
				"com.android.providers.downloads.ui.DownloadList");
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		// Registered with MAIN, LAUNCHER and DEFAULT so a package-manager query finds it;
		// downloadInstallWithoutDownloadsUiFetchesNothing shows that, without it, nothing is
		// downloaded.
		packages.addActivityIfNotPresent(ui);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(ui, filter);
	}

	private JSONObject unityLogin() throws Exception {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Exactly one Unity message is expected, so callers that run several sign-ins must clear
		// the log first.
		assertEquals(1, logs.size());
		// The limit of 2 splits only at the first space, giving
		// "PayObject.SendXiaoMiLoginSuccessEvent" as the target and leaving any spaces inside the
		// JSON body intact.
		String[] parts = logs.get(0).msg.split(" ", 2);
		assertEquals("PayObject.SendXiaoMiLoginSuccessEvent", parts[0]);
		return new JSONObject(parts[1]);
	}

	@Test
	public void gameScreenKeepsTheScreenOn() {
		int flags = main.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void initSdkHandsAnOnlineGameWithCustomPayMode() {
		main.InitSDK();
		assertEquals(MiGameType.online, MiCommplatform.getAppInfo().getAppType());
		assertEquals(PayMode.custom, MiCommplatform.getAppInfo().getPayMode());
	}

	@Test
	public void loginSendsAccountToUnity() throws Exception {
		MiCommplatform.setLoginResult(0, new MiAccountInfo(4242L, "session-1"));
		main.OnLogin();
		assertTrue(runStarted(main, LoginActivity.class).isFinishing());
		JSONObject json = unityLogin();
		assertEquals("4242", json.getString("uid"));
		assertEquals("session-1", json.getString("session"));
		assertEquals("0", json.getString("status"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginFailureCodesGiveTheirStatus() throws Exception {
		// Paired by index with statuses: -102 gives "1", -12 gives "2", -104 keeps its own code
		// "-104", and -7 gives "1" again.
		int[] codes = { -102, -12, -104, -7 };
		String[] statuses = { "1", "2", "-104", "1" };
		for (int i = 0; i < codes.length; i++) {
			// Cleared on each pass because unityLogin insists on a single Unity message.
			ShadowLog.clear();
			MiCommplatform.setLoginResult(codes[i], null);
			main.OnLogin();
			runStarted(main, LoginActivity.class);
			JSONObject json = unityLogin();
			assertEquals(statuses[i], json.getString("status"));
			assertFalse(json.has("uid"));
		}
	}

	@Test
	public void loginAlreadyRunningStaysOpen() {
		// Code -18006 keeps LoginActivity open, so it returns no result and no Unity message is
		// sent.
		MiCommplatform.setLoginResult(-18006, null);
		main.OnLogin();
		assertFalse(runStarted(main, LoginActivity.class).isFinishing());
		assertEquals("正在执行，不要重复操作", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
	}

	@Test
	public void payAnswersAndCloses() {
		// The default pay code -18003 from the setup must show the failure toast, and code 0 the
		// success toast.
		main.OnPay("order-1", "player-7", "6");
		assertTrue(runStarted(main, PayActivity.class).isFinishing());
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());

		MiCommplatform.setPayResult(0);
		main.OnPay("order-2", "player-7", "6");
		assertTrue(runStarted(main, PayActivity.class).isFinishing());
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payWithoutOrderIdClosesSilently() {
		// An empty order id makes miUniPayOnline throw before its listener is called, yet
		// PayActivity must still finish, with no toast shown.
		main.OnPay("", "player-7", "6");
		assertTrue(runStarted(main, PayActivity.class).isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void downloadInstallFetchesAndPromptsInstall() throws Exception {
		addDownloadsUi(main);
		main.DownloadInstall(URL);
		UpdataActivity updata = runStarted(main, UpdataActivity.class);
		ShadowDownloadManager downloads = shadowOf(main.getSystemService(DownloadManager.class));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		// The destination is the public Downloads directory, named after the last segment of URL.
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"game-2.apk");
		assertEquals(apk.getPath(), shadowOf(request).getDestination().getPath());
		assertEquals("小米跑跑更新版本", shadowOf(request).getTitle().toString());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Marking the request successful and then broadcasting completion must dismiss the
		// progress dialog and start the installer on that same file.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		updata.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		Intent install = shadowOf(updata).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void downloadFailedOrRemovedStopsPollingAndClosesTheDialog() throws Exception {
		addDownloadsUi(main);
		DownloadManager manager = main.getSystemService(DownloadManager.class);
		main.DownloadInstall(URL);
		runStarted(main, UpdataActivity.class);
		ProgressDialog failed = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The first download fails; the second is started and then removed through its id 1.
		shadowOf(shadowOf(manager).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
		main.DownloadInstall(URL);
		runStarted(main, UpdataActivity.class);
		ProgressDialog removed = (ProgressDialog) ShadowDialog.getLatestDialog();
		manager.remove(1);
		// One simulated second lets any scheduled checks run; a next task time of zero afterwards
		// means no check is left queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(failed.isShowing());
		assertFalse(removed.isShowing());
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void downloadInstallWithoutDownloadsUiFetchesNothing() {
		main.DownloadInstall(URL);
		runStarted(main, UpdataActivity.class);
		assertEquals(0, shadowOf(main.getSystemService(DownloadManager.class)).getRequestCount());
		// No progress dialog is shown when nothing was downloaded.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
