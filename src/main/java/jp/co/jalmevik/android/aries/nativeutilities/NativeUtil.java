/*
 * Static methods that a Unity game calls to read device and app state and to drive native UI. Most
 * of them read from the activity in UnityPlayer.currentActivity, fetched through
 * getUnityCurrentActivity. A getter that catches a failure logs it and returns "" or 0. The UI
 * methods post their work to the activity's UI thread, and showAlert and isRooted answer later by
 * sending a string to a named Unity object and method. Sizes are in units of 1024 bytes.
 */
package jp.co.jalmevik.android.aries.nativeutilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class NativeUtil {

	/**
	 * Returns the versionName from the package's PackageInfo, or "" if the package lookup fails.
	 */
	public static String getVersionName() {
		String result = "";
		try {
			final Activity activity = getUnityCurrentActivity();
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			result = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.d(NativeUtil.class.getSimpleName(), "failed to get version name");
		}
		return result;
	}

	/**
	 * Same lookup as getVersionName, returning versionCode, or 0 on failure.
	 */
	public static int getVersionCode() {
		int result = 0;
		try {
			final Activity activity = getUnityCurrentActivity();
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			result = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.d(NativeUtil.class.getSimpleName(), "failed to get version code");
		}
		return result;
	}

	public static String getApplicationPackageName(){
		final Activity activity = getUnityCurrentActivity();
		return activity.getPackageName();
	}

	/**
	 * Reports when the APK's classes.dex entry was last modified, as "yyyy-MM-dd HH:mm" in the
	 * default time zone. Any exception, including a missing entry, is logged and gives "".
	 */
	public static String getBuildTime() {
		String result = "";
		ZipFile zf = null;
		try {
			final Activity activity = getUnityCurrentActivity();
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
			zf = new ZipFile(appInfo.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			result = dateFormat.format(new Date(time));
		}
		catch (Exception e) {
			Log.d(NativeUtil.class.getSimpleName(), "failed to get build time");
		}
		// The zip is closed outside the try, so it is released whether or not reading succeeded; a
		// close failure is ignored.
		if (zf != null) {
			try { zf.close(); } catch (IOException e) {}
		}
		return result;
	}

	/**
	 * Maps the active connection to a code: 3 for WiFi, 2 for a mobile link with subtype LTE, and
	 * 1 for any other mobile subtype. It gives 0 when no network is connected or the type is
	 * neither.
	 */
	public static int getNetworkStatus() {
		int result = 0;
		final Activity activity = getUnityCurrentActivity();
		ConnectivityManager manager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			switch (info.getType()) {
				case ConnectivityManager.TYPE_WIFI:     result = 3; break; // WiFi
				case ConnectivityManager.TYPE_MOBILE:                       // no break...
				case ConnectivityManager.TYPE_MOBILE_DUN:                   // no break...
				case ConnectivityManager.TYPE_MOBILE_HIPRI:                 // no break...
				case ConnectivityManager.TYPE_MOBILE_MMS:                   // no break...
				case ConnectivityManager.TYPE_MOBILE_SUPL:                  // no break...
					switch (info.getSubtype()) {
						case TelephonyManager.NETWORK_TYPE_LTE: result = 2; break;
						default:                                result = 1;
					}
					break;
			}
		}
		return result;
	}

	/**
	 * Heap in use by the Java runtime, total minus free, divided by 1024: 8388608 - 3145728 bytes
	 * gives 5120.
	 */
	public static long getUsedMemorySize() {
		Runtime runtime = Runtime.getRuntime();
		return (runtime.totalMemory() - runtime.freeMemory()) / 1024;
	}

	public static long getSystemMemorySize() {
		long result = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			final Activity activity = getUnityCurrentActivity();
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			result = mi.totalMem / 1024;
		} else {
			// API16未満では /proc/meminfo の MemTotal から取得する
			try {
				Process proc = Runtime.getRuntime().exec("cat /proc/meminfo");
				BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()), 1024);
				String line;
				// Reads lines until one contains "MemTotal:" or the stream ends, and keeps only
				// its digits: "MemTotal:  2048000 kB" gives 2048000. With no matching line the
				// result stays 0.
				do {
					line = br.readLine();
					if (line == null) break;
					if (line.contains("MemTotal:")) {
						result = Long.parseLong(line.replaceAll("\\D+", ""));
						break;
					}
				} while (true);
				br.close();
				proc.destroy();
			} catch (IOException e) {
				Log.d(NativeUtil.class.getSimpleName(), "failed to get system memory");
			}
		}
		return result;
	}

	/**
	 * Counts free external storage when it is mounted read-write or read-only; any other state
	 * gives 0.
	 */
	public static long getFreeStorageSize() {
		long result = 0;
		String sdcardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdcardState)) {
			String sdcardPath = Environment.getExternalStorageDirectory().getPath();
			result = getAvailableStorageSize(sdcardPath) / 1024;
		}
		return result;
	}

	public static long getBatteryPercentage() {
		final Activity activity = getUnityCurrentActivity();
		// Registering with a null receiver just returns the last sticky battery broadcast, so
		// nothing needs unregistering.
		Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// The level is scaled to 0–100 with integer division: level 45 on scale 50 gives 90.
		// Missing extras default to 0 and 100.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return (level * 100 / scale);
	}

	/**
	 * Milliseconds since boot, including deep sleep, truncated to whole seconds.
	 */
	public static long getElapsedRealTimeSeconds() {
		return (SystemClock.elapsedRealtime() / 1000);
	}

	/**
	 * Writes on the UI thread. From API 11 it uses a plain-text ClipData labelled "Clip"; before
	 * that it uses the older text ClipboardManager.
	 */
	public static void setClipBoard(final String text) {
		final Activity activity = getUnityCurrentActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipdata = ClipData.newPlainText("Clip", text);
					clipboard.setPrimaryClip(clipdata);
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
				}
			}
		});
	}

	/**
	 * true adds FLAG_KEEP_SCREEN_ON to the activity window and false clears it; the change is
	 * posted to the UI thread.
	 */
	public static void setSleepModeDisabled(final boolean flag) {
		final Activity activity = getUnityCurrentActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (flag) {
					// スリープモード無効
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					// スリープモード有効
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	/**
	 * Unlike getNetworkStatus, this is true for any connected active network, whatever its type.
	 */
	public static boolean isNetworkConnected() {
		boolean result = false;
		final Activity activity = getUnityCurrentActivity();
		ConnectivityManager manager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			result = info.isConnected();
		}
		return result;
	}

	/**
	 * The ApplicationInfo lookup succeeds only for an installed package, so success gives true and
	 * NameNotFoundException gives false.
	 */
	public static boolean isAppInstalled(String packageName) {
		boolean result = false;
		try {
			final Activity activity = getUnityCurrentActivity();
			activity.getPackageManager().getApplicationInfo(packageName, 0);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
			// 見つからない場合もここに来る = アプリが存在しないのは異常ではないのでここでは何もしない
		}
		return result;
	}

	/**
	 * Silent and vibrate ringer modes both give true.
	 */
	public static boolean isMannerMode() {
		boolean result = false;
		AudioManager manager = (AudioManager)getUnityCurrentActivity().getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = manager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			// マナーモード
			result = true;
		}
		return result;
	}

	/**
	 * From API 18, true when the external storage path is not "/storage/emulated/0" and does not
	 * contain "sdcard", for example "/storage/emulated/10". Below API 18 it is always false.
	 */
	public static boolean isSubAccount() {
		boolean isSub = false;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			String dir = Environment.getExternalStorageDirectory().getPath();
			if(dir != null
					&& !"/storage/emulated/0".equals(dir)
					&& !dir.contains("sdcard"))
			{
				isSub = true;
			}
		}

		return isSub;
	}

	/**
	 * root化されているかチェックする
	 * 複数のチェックのうちどれかに引っかかればroot化されている扱い
	 * 結果はUnityへ送信する(root化されていれば"1" それ以外は"0")
	 */
	public static void isRooted(final String objectName,final String methodName) {
		// Returns at once. The check runs on a background thread in RootChecker, and the Unity
		// method later receives "1" or "0".
		final Activity activity = getUnityCurrentActivity();
		RootChecker rootChecker = new RootChecker(activity);
		rootChecker.asyncRootCheck(objectName, methodName);
	}

	/**
	 * アラート表示
	 * @param title タイトル
	 * @param message 本文
	 * @param submit 確定ボタン文字列
	 */
	public static void showAlert(final String title
			, final String message
			, final String submit
			, final String objectName
			, final String methodName) {
		// The dialog is configured on the calling thread but created and shown on the UI thread.
		// Cancelling is off, so back and outside touches do not close it. The button closes it,
		// and its tap sends "showAlert" to the Unity method.
		final Activity activity = getUnityCurrentActivity();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        //アラートダイアログのタイトルを設定します
        alertDialogBuilder.setTitle(title);
        //アラートダイアログのメッセージを設定します
        alertDialogBuilder.setMessage(message);
        //アラートダイアログのキャンセルが可能かどうかを設定します
        alertDialogBuilder.setCancelable(false);
        //アラートダイアログのPositiveButtonを設定します
        alertDialogBuilder.setPositiveButton(submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	UnityPlayer.UnitySendMessage(objectName, methodName, "showAlert");
            }
        });

        //アラートダイアログを表示します
        activity.runOnUiThread(new Runnable(){
        	@Override
        	public void run(){
        		AlertDialog alertDialog = alertDialogBuilder.create();
        		alertDialog.show();
        	}
        });
	}

	/**
	 * アラート表示
	 * @param title タイトル
	 * @param message 本文
	 * @param cancel キャンセルボタン文字列
	 * @param submit 確定ボタン文字列
	 */
	public static void showAlert(final String title
			, final String message
			, final String cancel
			, final String submit
			, final String objectName
			, final String methodName) {
		// Same flow as the one-button showAlert, but with two buttons. Positive sends
		// "showAlertPositive" and negative sends "showAlertNegative" to the same Unity object and
		// method, which tells them apart by that string.
		final Activity activity = getUnityCurrentActivity();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        //アラートダイアログのタイトルを設定します
        alertDialogBuilder.setTitle(title);
        //アラートダイアログのメッセージを設定します
        alertDialogBuilder.setMessage(message);
        //アラートダイアログのキャンセルが可能かどうかを設定します
        alertDialogBuilder.setCancelable(false);
        //アラートダイアログのPositiveButtonを設定します
        alertDialogBuilder.setPositiveButton(submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	UnityPlayer.UnitySendMessage(objectName, methodName, "showAlertPositive");
            }
        });
        //アラートダイアログのNegativeButtonを設定します
        alertDialogBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	UnityPlayer.UnitySendMessage(objectName, methodName, "showAlertNegative");
            }
        });

        //アラートダイアログを表示します
        activity.runOnUiThread(new Runnable(){
        	@Override
        	public void run(){
        		AlertDialog alertDialog = alertDialogBuilder.create();
        		alertDialog.show();
        	}
        });
	}

	/**
	 * Read fresh on each call rather than cached, so callers always use the activity the player
	 * currently holds.
	 */
	private static Activity getUnityCurrentActivity() {
		return UnityPlayer.currentActivity;
	}

	/**
	 * Bytes available at path. Below API 18 it multiplies available blocks by block size, casting
	 * to long first so the product does not overflow int: 2000000 blocks of 4096 bytes is
	 * 8192000000.
	 */
	private static long getAvailableStorageSize(String path) {
		long result;
		StatFs stat = new StatFs(path);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			result = stat.getAvailableBytes();
		} else {
			result = ((long) stat.getAvailableBlocks() * stat.getBlockSize());
		}
		return result;
	}
}
