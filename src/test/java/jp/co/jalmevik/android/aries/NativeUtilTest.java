/*
 * Exercises the static NativeUtil calls inside Robolectric. Each test first shapes a shadow system
 * service or the installed package data, then calls NativeUtil and checks the value it returns or
 * the effect it leaves on the activity. Some calls answer Unity instead of returning a value, and
 * those answers are read back from the log: the UnityPlayer stub writes every UnitySendMessage
 * under the tag "Unity" as "object.method: message". The two helpers clear that log, trigger the
 * call and return its first entry.
 */
package jp.co.jalmevik.android.aries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.jalmevik.android.aries.nativeutilities.NativeUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilTest {
	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards, so the fake apk never
	 * outlives its test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;

	@Before
	public void setUp() {
		// A new, fully started activity per test, so state set on one test's shadows does not
		// carry into the next.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Replaces the static activity the stub holds, so it always refers to the current test's
		// activity.
		UnityPlayer.currentActivity = activity;
	}

	@Test
	public void packageQueriesReadTheInstalledPackage() throws Exception {
		// The fake apk is a real zip with one classes.dex entry whose modification time is fixed
		// to the parsed minute; getBuildTime is expected to print that same minute back in the
		// same pattern.
		File apk = folder.newFile("base.apk");
		long built = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-06 07:08").getTime();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		ZipEntry dex = new ZipEntry("classes.dex");
		dex.setTime(built);
		zip.putNextEntry(dex);
		zip.write(new byte[] { 1 });
		zip.close();

		// Robolectric's mutable record for this app's own package; fields changed on it are what
		// the package manager reports afterwards.
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		info.versionName = "1.2.3";
		info.versionCode = 45;
		info.applicationInfo.sourceDir = apk.getPath();
		// A second package, known only by name, gives isAppInstalled one name that is installed
		// and one that is not.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(activity.getPackageManager()).installPackage(other);

		assertEquals("1.2.3", NativeUtil.getVersionName());
		assertEquals(45, NativeUtil.getVersionCode());
		assertEquals(activity.getPackageName(), NativeUtil.getApplicationPackageName());
		assertEquals("2024-05-06 07:08", NativeUtil.getBuildTime());
		assertTrue(NativeUtil.isAppInstalled("com.example.other"));
		assertFalse(NativeUtil.isAppInstalled("com.example.missing"));

		// With the source file gone, the build time is expected to come back as an empty string
		// rather than as an exception.
		info.applicationInfo.sourceDir = folder.getRoot().getPath() + "/missing.apk";
		assertEquals("", NativeUtil.getBuildTime());
	}

	@Test
	public void networkStatusTellsWifiLteOtherMobileAndOffline() {
		// Each case replaces the active network and checks the code: 3 for Wi-Fi, 2 for mobile
		// with an LTE subtype, 1 for a mobile type with another subtype, 0 with no active network.
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
		assertEquals(3, NativeUtil.getNetworkStatus());
		assertTrue(NativeUtil.isNetworkConnected());
		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
		assertEquals(2, NativeUtil.getNetworkStatus());
		// MOBILE_HIPRI is also a mobile type; with a UMTS subtype it is expected to give the
		// other-mobile code, not the LTE one.
		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE_HIPRI, TelephonyManager.NETWORK_TYPE_UMTS));
		assertEquals(1, NativeUtil.getNetworkStatus());
		connectivity.setActiveNetworkInfo(null);
		assertEquals(0, NativeUtil.getNetworkStatus());
		assertFalse(NativeUtil.isNetworkConnected());
	}

	/**
	 * Builds a connected, available NetworkInfo of the given type and subtype; Wi-Fi passes
	 * subtype 0.
	 */
	private static NetworkInfo network(int type, int subType) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void deviceQueriesReportMemoryStorageBatteryTimeAndModes() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4096 MiB in bytes; the expected 4096 × 1024 is the same amount in kilobytes, 4,194,304.
		memory.totalMem = 4096L * 1024 * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(4096L * 1024, NativeUtil.getSystemMemorySize());
		assertTrue(NativeUtil.getUsedMemorySize() > 0);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(0, NativeUtil.getFreeStorageSize());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1000 blocks in total, 600 free and 512 available, each 4096 bytes in
		// ShadowStatFs; the expected 512 × 4096 / 1024 = 2048 shows that the available count, not
		// the free count, is turned into kilobytes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 512);
		assertEquals(512 * 4096 / 1024, NativeUtil.getFreeStorageSize());

		// Sticky, so a later query for the battery intent still finds it; level 150 on a scale of
		// 300 is expected to give 150 × 100 / 300 = 50.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 150).putExtra(BatteryManager.EXTRA_SCALE, 300));
		assertEquals(50, NativeUtil.getBatteryPercentage());

		ShadowSystemClock.advanceBy(90, TimeUnit.SECONDS);
		// The expected value is elapsedRealtime in whole seconds, truncated by integer division.
		assertEquals(SystemClock.elapsedRealtime() / 1000, NativeUtil.getElapsedRealTimeSeconds());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(NativeUtil.isMannerMode());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(NativeUtil.isMannerMode());

		// Only the external storage path changes: user 0's directory is expected to be the main
		// account and user 10's a sub-account.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
		assertFalse(NativeUtil.isSubAccount());
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/10"));
		assertTrue(NativeUtil.isSubAccount());
	}

	@Test
	public void actionsSetTheClipboardAndTheKeepScreenOnFlag() {
		NativeUtil.setClipBoard("copied text");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		NativeUtil.setSleepModeDisabled(true);
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		NativeUtil.setSleepModeDisabled(false);
		assertFalse(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
	}

	/** Waits for the root check's thread to send its answer to Unity. */
	private static String rootCheckAnswer() throws InterruptedException {
		ShadowLog.clear();
		NativeUtil.isRooted("Device", "OnRooted");
		// Polls at most 100 times, 50 ms apart, about 5 s in all; if nothing has been logged by
		// then, get(0) throws and the test fails.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Unity").isEmpty(); i++) {
			Thread.sleep(50);
		}
		return ShadowLog.getLogsForTag("Unity").get(0).msg;
	}

	@Test
	public void isRootedSendsOneOnlyWhenARootAppIsInstalled() throws Exception {
		// No root package is installed yet, so the answer is 0; after the package below is
		// installed it is expected to be 1.
		assertEquals("Device.OnRooted: 0", rootCheckAnswer());
		PackageInfo su = new PackageInfo();
		su.packageName = "eu.chainfire.supersu";
		shadowOf(activity.getPackageManager()).installPackage(su);
		assertEquals("Device.OnRooted: 1", rootCheckAnswer());
	}

	private static String clickAndRead(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowLog.clear();
		dialog.getButton(button).performClick();
		// Runs everything queued on the main looper, so work the click posts there has logged its
		// message before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("Unity").get(0).msg;
	}

	@Test
	public void showAlertShowsTheTextAndSendsTheClickedButton() {
		// The five-argument form has one button; the dialog must not be cancelable, and its
		// positive button sends "showAlert".
		NativeUtil.showAlert("Title", "Message", "OK", "Dialog", "OnAlert");
		ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Title", shown.getTitle().toString());
		assertEquals("Message", shown.getMessage().toString());
		assertFalse(shown.isCancelable());
		assertEquals("Dialog.OnAlert: showAlert", clickAndRead(DialogInterface.BUTTON_POSITIVE));

		// The six-argument form takes a cancel label and an OK label; its positive and negative
		// buttons send "showAlertPositive" and "showAlertNegative", each checked on a freshly
		// shown dialog.
		NativeUtil.showAlert("Title", "Message", "Cancel", "OK", "Dialog", "OnAlert");
		assertEquals("Dialog.OnAlert: showAlertPositive", clickAndRead(DialogInterface.BUTTON_POSITIVE));
		NativeUtil.showAlert("Title", "Message", "Cancel", "OK", "Dialog", "OnAlert");
		assertEquals("Dialog.OnAlert: showAlertNegative", clickAndRead(DialogInterface.BUTTON_NEGATIVE));
	}
}
