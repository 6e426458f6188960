/*
 * Robolectric checks of the local notification bridge, observed through the shadow alarm and
 * notification managers and the "LocalNotification" preferences. They cover scheduling and saving
 * of valid entries, the limit on repeating dates, replacement and removal by id, posting when an
 * alarm fires, and rescheduling on boot. Before each test, setUp resets the manager singleton and
 * calls init(10). The helpers build JSON entries relative to one class-wide NOW in seconds.
 */
package jp.co.jalmevik.android.aries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.jalmevik.android.aries.localNotification.LocalNotificationManager;
import jp.co.jalmevik.android.aries.localNotification.LocalNotificationUnityBridge;
import jp.co.jalmevik.android.aries.localNotification.receiver.LocalNotificationReceiver;
import jp.co.jalmevik.android.aries.localNotification.utils.LocalNotificationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	/**
	 * Seconds since the epoch, fixed once at class load. Entry times derive from it, and a posted
	 * notification's when is compared against it times 1000.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000;

	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The singleton is cleared before init, so each test works on a newly built manager rather
		// than one left by an earlier test.
		newProcess();
		LocalNotificationUnityBridge.init(10);
	}

	/** A new process has no manager yet (the singleton outlives a test otherwise). */
	private static void newProcess() throws Exception {
		// Reflection writes null into the private static field, so this only works while the field
		// keeps this name.
		Field instance = LocalNotificationManager.class.getDeclaredField("mLocalNotificationManager");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static String entry(String id, String title, String timing) {
		// Values are pasted into the JSON unescaped, so id and title must hold no quotes or
		// backslashes. The body is always the title plus " body".
		return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"body\":\"" + title + " body\",\"sound\":\"default\"," + timing + "}";
	}

	/** A one-shot entry in an hour, and a repeating one at 9:00 on each of the next three days. */
	private static String sample() {
		// The empty-id entry and the entry a minute in the past are the two that the scheduling
		// test expects to be left unsaved.
		return "{\"localNotifications\":["
				+ entry("once", "Once", "\"time\":" + (NOW + 3600)) + ","
				+ entry("daily", "Daily", "\"repeat\":\"0|9|*|*|*\",\"start\":" + NOW + ",\"end\":" + (NOW + 3 * 86400)) + ","
				+ entry("", "No id", "\"time\":" + (NOW + 60)) + ","
				+ entry("past", "Past", "\"time\":" + (NOW - 60)) + "]}";
	}

	private String saved() {
		// Empty when nothing is saved, which the removal test relies on after removeAll.
		return app.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE).getString("Notifications", "");
	}

	private List<String> scheduledTitles() {
		List<String> titles = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Titles come from the Intent held by each alarm's PendingIntent, which tells which
			// entry an alarm belongs to.
			titles.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("Title"));
		}
		return titles;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void setLocalNotificationSchedulesAndSavesValidEntries() {
		LocalNotificationUnityBridge.setLocalNotification(sample());

		List<String> titles = scheduledTitles();
		// One alarm for the one-shot and three for the repeating entry over three days. The
		// empty-id and past entries add none.
		assertEquals(4, titles.size());
		assertEquals(1, Collections.frequency(titles, "Once"));
		assertEquals(3, Collections.frequency(titles, "Daily"));
		assertTrue(saved().contains("\"id\":\"once\""));
		assertTrue(saved().contains("\"id\":\"daily\""));
		assertEquals(-1, saved().indexOf("Past"));
		assertEquals(-1, saved().indexOf("No id"));
	}

	@Test
	public void theUpperLimitCapsTheRepeatingDates() {
		LocalNotificationUnityBridge.init(2);
		LocalNotificationUnityBridge.setLocalNotification(sample());
		// Example: limit 2 gives two daily alarms plus the one-shot, 3 in all.
		assertEquals(3, alarms.getScheduledAlarms().size());
	}

	@Test
	public void settingAnIdAgainReplacesItsAlarms() {
		LocalNotificationUnityBridge.setLocalNotification(sample());
		LocalNotificationUnityBridge.setLocalNotification("{\"localNotifications\":[" + entry("once", "Moved", "\"time\":" + (NOW + 7200)) + "]}");
		List<String> titles = scheduledTitles();
		// The count is still four, so the new "once" replaced the old alarm rather than adding a
		// fifth, and the daily alarms stay.
		assertEquals(4, titles.size());
		assertTrue(titles.contains("Moved"));
		assertTrue(!titles.contains("Once"));
	}

	@Test
	public void removeCancelsOneEntryAndRemoveAllTheRest() {
		LocalNotificationUnityBridge.setLocalNotification(sample());

		LocalNotificationUnityBridge.removeLocalNotification("once");
		// Removing "once" leaves the three daily alarms.
		assertEquals(3, alarms.getScheduledAlarms().size());
		assertTrue(!scheduledTitles().contains("Once"));
		assertEquals(-1, saved().indexOf("\"id\":\"once\""));

		LocalNotificationUnityBridge.removeAllLocalNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("", saved());
	}

	@Test
	public void aFiredAlarmPostsTheEntrysNotification() throws Exception {
		LocalNotificationUnityBridge.setLocalNotification("{\"localNotifications\":[" + entry("once", "Once", "\"time\":" + (NOW + 3600)) + "]}");
		// Sending the PendingIntent and idling the main looper delivers the broadcast, so the
		// receiver posts before the assertions run.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		List<Notification> posted = notifications();
		assertEquals(1, posted.size());
		assertEquals("Once", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Once body", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
		// The entry time in seconds becomes the notification's when in milliseconds.
		assertEquals((NOW + 3600) * 1000, posted.get(0).when);
	}

	@Test
	public void twoIdsAtTheSameSecondKeepTheirOwnAlarmsAndNotifications() throws Exception {
		ComponentName game = new ComponentName(app, Activity.class);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
		LocalNotificationUnityBridge.setLocalNotification("{\"localNotifications\":[" + entry("a", "A", "\"time\":" + (NOW + 3600)) + ","
				+ entry("b", "B", "\"time\":" + (NOW + 3600)) + "]}");
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarm.operation.send();
		}
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = notifications();
		assertEquals(2, posted.size());
		// Both content intents stay uncanceled, so posting the second notification at the same
		// second did not cancel the first one's PendingIntent.
		assertFalse(shadowOf(posted.get(0).contentIntent).isCanceled());
		assertFalse(shadowOf(posted.get(1).contentIntent).isCanceled());

		LocalNotificationUnityBridge.removeLocalNotification("a");
		assertEquals(Collections.singletonList("B"), scheduledTitles());
		// After removing "a", the first notification left is B's.
		assertEquals("B", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void aNotificationWithoutIconOrSoundPostsWithTheAppIcon() throws Exception {
		app.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
		LocalNotificationUnityBridge.setLocalNotification("{\"localNotifications\":[{\"id\":\"plain\",\"title\":\"Plain\",\"time\":" + (NOW + 3600) + "}]}");
		alarms.getNextScheduledAlarm().operation.send();
		// A hand-made broadcast carrying only a title and a fire date, with no sound or icon,
		// reaches the receiver directly alongside the plain entry's alarm.
		app.sendBroadcast(new Intent(LocalNotificationUtil.getActionName(app)).setClass(app, LocalNotificationReceiver.class)
				.putExtra("Title", "No sound").putExtra("FireDate", (NOW + 60) * 1000));
		shadowOf(Looper.getMainLooper()).idle();

		List<Notification> posted = notifications();
		assertEquals(2, posted.size());
		for (Notification notification : posted) {
			// Each of the two notifications must carry a small icon, with the app icon set above.
			assertNotNull(notification.getSmallIcon());
		}
	}

	@Test
	public void bootCompletedSchedulesTheSavedEntriesAgain() throws Exception {
		LocalNotificationUnityBridge.setLocalNotification(sample());
		String before = saved();
		// Clearing the shadow alarms and the singleton leaves only the saved preferences, so the
		// boot broadcast must rebuild all four alarms from them.
		ShadowAlarmManager.reset();
		newProcess();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(4, alarms.getScheduledAlarms().size());
		// Equal length shows that boot rescheduling neither dropped nor added saved text.
		assertEquals(before.length(), saved().length());
	}
}
