/*
 * Drives the three bridges in one Robolectric run and prints the results instead of asserting
 * them. The notification bridge is given two JSON entries, one that fires once ten minutes ahead
 * and one that repeats within a seven-day window. The scheduled alarms are listed from the shadow
 * AlarmManager, the earliest is fired, and the notifications it leads to are read from the shadow
 * NotificationManager. NativeUtil queries are printed directly, while the root check and a dialog
 * click answer through the stub UnityPlayer's log, which is dumped last.
 */
package jp.co.jalmevik.android.aries;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import jp.co.jalmevik.android.aries.idManager.IdManagerUnityBrigde;
import jp.co.jalmevik.android.aries.localNotification.LocalNotificationUnityBridge;
import jp.co.jalmevik.android.aries.nativeutilities.NativeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Unityの役だけを演じる例: 各ブリッジをサンプル入力で呼び、返ってきたものを表示する
 * mvn -B test -Dtest=UnityPluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginExample {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before any bridge is called; no bridge call here takes an activity argument.
		UnityPlayer.currentActivity = activity;

		IdManagerUnityBrigde.initializeApplicationValues(false, "example_uuid");
		System.out.println("getTTID: " + IdManagerUnityBrigde.getTTID());

		// Unix seconds, the unit the JSON times are built in: now + 600 is ten minutes ahead and
		// now + 7 × 86400 is seven days ahead.
		long now = System.currentTimeMillis() / 1000;
		LocalNotificationUnityBridge.init(5);
		LocalNotificationUnityBridge.setLocalNotification("{\"localNotifications\":["
				+ "{\"id\":\"once\",\"title\":\"Stamina\",\"body\":\"Your stamina is full\",\"sound\":\"default\",\"time\":" + (now + 600) + "},"
				+ "{\"id\":\"daily\",\"title\":\"Bonus\",\"body\":\"Daily bonus\",\"sound\":\"default\",\"repeat\":\"30|12|*|*|*\",\"start\":" + now + ",\"end\":" + (now + 7 * 86400) + "}]}");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// triggerAtTime is in milliseconds, which java.util.Date takes directly; the title
			// comes from the Title extra of the intent behind each alarm.
			System.out.println("alarm: " + new java.util.Date(alarm.triggerAtTime) + " " + shadowOf(alarm.operation).getSavedIntent().getStringExtra("Title"));
		}
		// Sends the earliest alarm's PendingIntent by hand, then idles the main looper so whatever
		// that intent triggers has run before the notifications are listed.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("posted: " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT));
		}

		System.out.println("getVersionName: " + NativeUtil.getVersionName());
		System.out.println("getApplicationPackageName: " + NativeUtil.getApplicationPackageName());
		System.out.println("getNetworkStatus: " + NativeUtil.getNetworkStatus());
		System.out.println("isNetworkConnected: " + NativeUtil.isNetworkConnected());
		System.out.println("getUsedMemorySize: " + NativeUtil.getUsedMemorySize());
		// This battery intent carries a level of 80 and no scale extra.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		System.out.println("getBatteryPercentage: " + NativeUtil.getBatteryPercentage());
		System.out.println("isMannerMode: " + NativeUtil.isMannerMode());

		// The root check answers from its own thread, so the 500 ms sleep below is what lets its
		// message appear; if it takes longer, its line is missing from the output.
		NativeUtil.isRooted("Device", "OnRooted");
		NativeUtil.showAlert("Notice", "Maintenance at 3:00", "Later", "OK", "Dialog", "OnAlert");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("UnitySendMessage " + item.msg);
		}
	}
}
