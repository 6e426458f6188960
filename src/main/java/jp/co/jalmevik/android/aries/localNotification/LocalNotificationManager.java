/*
 * Keeps one process-wide table of local notifications keyed by ID and stores it in shared
 * preferences as JSON. Each entry's fire times become AlarmManager alarms that broadcast to
 * LocalNotificationReceiver. getInstance builds the single instance once; it loads the stored
 * table unless told the device rebooted, in which case it wipes the stored copy and starts empty.
 * Registering an ID first cancels that ID's alarms and shown notifications, then schedules its
 * future times, and every add or remove rewrites the stored table. Scheduling and cancelling both
 * build their PendingIntent through getPendingIntent, so a cancel matches the alarm that was set.
 */
package jp.co.jalmevik.android.aries.localNotification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.jalmevik.android.aries.localNotification.receiver.LocalNotificationReceiver;
import jp.co.jalmevik.android.aries.localNotification.utils.LocalNotificationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ローカル通知メネージャークラス
 */
public class LocalNotificationManager {
	/** @brief シングルトンオブジェクト */
	private static LocalNotificationManager mLocalNotificationManager = null;

	/** @brief コンテキスト */
	private Context mContext = null;

	/** @brief アラームマネージャー */
	private AlarmManager mAlarmManager = null;

	/** ノーティフィケーションマネージャー */
	private NotificationManager mNotificationManager = null;

	/** @brief ローカル通知情報マップ */
	private HashMap<String, LocalNotificationInfo> mLocalNotificationMap = null;

	/** @brief 削除対象のローカル通知のIDリスト */
	private ArrayList<String> removeLocalNotificationKeyList = null;

	/**
	 * @brief コンストラクタ
	 *
	 * @param[in] context ローカル通知登録コンテキスト
	 * @param[in] isReBoot 端末再起動フラグ
	 */
	private LocalNotificationManager(Context context, boolean isReBoot) {
		mContext = context;
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// createLocalNotificationMap reads mContext, so the context must be assigned before this
		// call.
		mLocalNotificationMap = createLocalNotificationMap(isReBoot);
	}

	/**
	 * @brief シングルトンオブジェクトの取得
	 *
	 * @param[in] context ローカル通知登録コンテキスト
	 * @param[in] isReBoot 端末再起動フラグ
	 * @retval mLocalNotificationManager シングルトンオブジェクト
	 */
	public static synchronized LocalNotificationManager getInstance(Context context, boolean isReBoot) {
		// Only the first call's context and isReBoot are used; later calls get the existing
		// instance whatever they pass, so the reboot flag matters only on the call that creates
		// it.
		if (mLocalNotificationManager == null) {
			mLocalNotificationManager = new LocalNotificationManager(context, isReBoot);
		}

		return mLocalNotificationManager;
	}

	/**
	 * @brief ローカル通知の登録
	 *
	 * @param[in] localNotificationData 通知登録情報
	 */
	public void setLocalNotification(String localNotificationData) {
		try {
			JSONObject jsonObject = new JSONObject(localNotificationData);
			// The input must be an object holding a "localNotifications" array; if that key is
			// missing, null or not an array, the array is empty and nothing is registered.
			JSONArray localNotifications = getJSONArrayFromJSONObject(jsonObject, "localNotifications");

			for (int i = 0; i < localNotifications.length(); i++) {
				LocalNotificationInfo info = new LocalNotificationInfo(localNotifications.getJSONObject(i));

				if (info.isValid()) {
					// Clearing the old alarms for the same ID first makes re-registering an ID
					// replace its schedule rather than add to it. A JSONException partway through
					// ends the loop, but entries already handled stay registered.
					removeLocalNotificationAlarm(info.getId());
					setLocalNotificationAlarm(info);
				}
			}
		} catch (JSONException e) {
			Log.e(LocalNotificationManager.class.getSimpleName(), "setLocalNotification Exception : " + e.getMessage());
		}
	}

	/**
	 * @brief ローカル通知の削除
	 *
	 * @param[in] notificationId ローカル通知ID
	 */
	public void removeLocalNotification(String notificationId) {
		// An ID not in the table is ignored.
		removeLocalNotificationAlarm(notificationId);
	}

	/**
	 * @brief 全てのローカル通知の削除
	 */
	public void removeAllLocalNotifications() {
		// IDs are copied to a separate list first because each removal deletes from
		// mLocalNotificationMap, and deleting while iterating its keySet would throw
		// ConcurrentModificationException.
		removeLocalNotificationKeyList = new ArrayList<String>();

		for (String notificationId : mLocalNotificationMap.keySet()) {
			createRemoveLocalNotificationList(notificationId);
		}

		for (String notificationId : removeLocalNotificationKeyList) {
			removeLocalNotification(notificationId);
		}
	}

	/**
	 * @brief 削除対象のローカル通知リストの作成
	 *
	 * @param notificationId ローカル通知ID
	 */
	private void createRemoveLocalNotificationList(String notificationId) {
		// Adds the ID only while it is still a key of the table.
		if (mLocalNotificationMap.containsKey(notificationId)) {
			removeLocalNotificationKeyList.add(notificationId);
		}
	}

	/**
	 * @brief ローカル通知マップの作成
	 *
	 * @param[in] isReboot 端末再起動フラグ
	 */
	private HashMap<String, LocalNotificationInfo> createLocalNotificationMap(boolean isReboot) {
		HashMap<String, LocalNotificationInfo> map = new HashMap<String, LocalNotificationInfo>();

		try {
			SharedPreferences preferences = mContext.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
			String notifications = preferences.getString("Notifications", "");

			// An empty string means nothing is stored; saveNotificationToPreference writes "" once
			// the table becomes empty.
			if (TextUtils.isEmpty(notifications) == false) {
				// After a reboot the stored entries are discarded, and the returned map stays
				// empty.
				if (isReboot) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("Notifications", "");
					editor.commit();
				} else {
					JSONObject jsonObject = new JSONObject(notifications);
					JSONArray localNotifications = getJSONArrayFromJSONObject(jsonObject, "localNotifications");

					for (int i = 0; i < localNotifications.length(); i++) {
						LocalNotificationInfo info = new LocalNotificationInfo(localNotifications.getJSONObject(i));
						// A later entry with a duplicate ID overwrites the earlier one; a JSON
						// error keeps the entries put so far.
						map.put(info.getId(), info);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(LocalNotificationManager.class.getSimpleName(), "createLocalNotificationMap Exception : " + e.getMessage());
		}

		return map;
	}

	/**
	 * @brief JSONArrayの取得
	 *
	 * @param[in] jsonObject
	 * @param[in] key
	 */
	private JSONArray getJSONArrayFromJSONObject(JSONObject jsonObject, String key) {
		try {
			// A missing key or JSON null gives an empty array. A value that is not an array
			// throws, is logged, and also gives an empty array, so callers loop zero times.
			if (jsonObject.isNull(key) == false) {
				return jsonObject.getJSONArray(key);
			}
		} catch (JSONException e) {
			Log.e(LocalNotificationManager.class.getSimpleName(), "getJSONArrayFromJSONObject Exception : " + e.getMessage());
		}

		return new JSONArray();
	}

	/**
	 * @brief ローカル通知アラームを削除
	 *
	 * @param[in] notificationId ノーティフィケーションID
	 */
	private void removeLocalNotificationAlarm(String notificationId) {
		if (mLocalNotificationMap.containsKey(notificationId)) {
			LocalNotificationInfo info = mLocalNotificationMap.get(notificationId);

			// getPendingIntent rebuilds an intent with the same action, data and request code used
			// when scheduling, which is what lets AlarmManager.cancel find the alarm. Past fire
			// times that were never scheduled go through this loop too, and for them cancel finds
			// no alarm.
			for (Long fireDate : info.getFireDateList()) {
				PendingIntent sender = getPendingIntent(info, fireDate, true);
				mAlarmManager.cancel(sender);
				sender.cancel();

				// ステータスバーに表示されている通知の削除
				Long fireDateSeconds = TimeUnit.MILLISECONDS.toSeconds(fireDate);
				// The shown notification is tagged with the entry's ID, and its ID is the fire time in
				// seconds cast to int, the same value used as the PendingIntent request code.
				mNotificationManager.cancel(info.getId(), fireDateSeconds.intValue());
			}
			// The entry leaves the table and the stored copy only after all of its fire times have
			// been cancelled.
			mLocalNotificationMap.remove(notificationId);
			saveNotificationToPreference();
		}
	}

	/**
	 * @brief ローカル通知のアラームを設定
	 *
	 * @param[in] info ローカル通知情報
	 */
	private void setLocalNotificationAlarm(LocalNotificationInfo info) {
		for (Long fireDate : info.getFireDateList()) {
			// Fire times at or before now are not scheduled, but the entry is still stored with
			// its full list.
			if (System.currentTimeMillis() < fireDate) {
				PendingIntent sender = getPendingIntent(info, fireDate, false);

				// RTC_WAKEUP treats fireDate as wall-clock milliseconds and wakes the device when
				// it fires.
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, fireDate, sender);
			}
		}
		// put replaces any earlier info for the same ID, and each registration rewrites the whole
		// stored table.
		mLocalNotificationMap.put(info.getId(), info);
		saveNotificationToPreference();
	}

	/**
	 * @brief PendingIntentを取得
	 *
	 * @param[in] info ローカル通知情報
	 * @param[in] fireDate ローカル通知発生日時
	 * @param[in] isRemove 削除フラグ
	 */
	private PendingIntent getPendingIntent(LocalNotificationInfo info, Long fireDate, boolean isRemove) {

		Intent intent = new Intent(mContext, LocalNotificationReceiver.class);
		intent.setAction(LocalNotificationUtil.getActionName(mContext));
		// The entry's ID in the data keeps entries that fire in the same second apart.
		intent.setData(Uri.fromParts("notification", info.getId(), null));

		// Extras are not compared when PendingIntents are matched; they carry the content the
		// receiver gets when the alarm fires.
		Bundle bundle = new Bundle();
		bundle.putString("Id", info.getId());
		bundle.putString("Title", info.getTitle());
		bundle.putString("Body", info.getBody());
		bundle.putString("Sound", info.getSound());
		bundle.putString("SmallIcon", info.getSmallIcon());
		bundle.putString("LargeIcon", info.getLargeIcon());
		bundle.putLong("FireDate", fireDate);

		intent.putExtras(bundle);

		/* ローカル通知のIDを秒から生成する */
		Long fireDateSeconds = TimeUnit.MILLISECONDS.toSeconds(fireDate);

		PendingIntent sender;

		// The request code is the fire time in whole seconds cast to int; for example, fireDate
		// 90,500 ms gives 90. On removal FLAG_CANCEL_CURRENT replaces any matching PendingIntent,
		// which is then cancelled. On scheduling FLAG_UPDATE_CURRENT reuses a matching one and
		// overwrites its extras.
		if (isRemove) {
			sender = PendingIntent.getBroadcast(mContext, fireDateSeconds.intValue(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		} else {
			sender = PendingIntent.getBroadcast(mContext, fireDateSeconds.intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		return sender;
	}

	/**
	 * @brief 通知情報の保存
	 */
	private void saveNotificationToPreference() {
		try {
			SharedPreferences preferences = mContext.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			// The whole table is serialised on every call; an empty table is stored as "" so the
			// constructor's emptiness check sees no data.
			if (!mLocalNotificationMap.isEmpty()) {
				JSONArray jsonArray = new JSONArray();
				for (Map.Entry<String, LocalNotificationInfo> entry : mLocalNotificationMap.entrySet()) {
					LocalNotificationInfo info = entry.getValue();
					JSONObject infoJsonObject = createLocalNotificationInfoJSONObject(info);
					// An entry whose JSON could not be built is left out of the stored copy.
					if (infoJsonObject != null) {
						jsonArray.put(infoJsonObject);
					}
				}
				JSONObject jsonObject = new JSONObject();
				// The wrapper key is the same "localNotifications" that createLocalNotificationMap
				// reads back.
				jsonObject.put("localNotifications", jsonArray);

				editor.putString("Notifications", jsonObject.toString());
			} else {
				editor.putString("Notifications", "");
			}
			// commit writes synchronously, so the stored copy is updated before this method
			// returns.
			editor.commit();
		} catch (JSONException e) {
			Log.e(LocalNotificationManager.class.getSimpleName(), "saveNotificationToPreference Exception : " + e.getMessage());
		}
	}

	/**
	 * @brief ローカル通知情報JSONObjectを生成
	 *
	 * @param[in] info ローカル通知情報
	 *
	 * @retval ローカル通知情報JSONObject
	 */
	private JSONObject createLocalNotificationInfoJSONObject(LocalNotificationInfo info) {
		// These keys differ from the Bundle keys in getPendingIntent. fireDateList is written only
		// when it is non-empty, and any JSONException makes this return null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", info.getId());
			jsonObject.put("title", info.getTitle());
			jsonObject.put("body", info.getBody());
			jsonObject.put("sound", info.getSound());
			jsonObject.put("action", info.getAction());
			jsonObject.put("s_icon", info.getSmallIcon());
			jsonObject.put("l_icon", info.getLargeIcon());
			jsonObject.put("time", info.getTime());
			jsonObject.put("repeat", info.getRepeat());
			jsonObject.put("start", info.getStart());
			jsonObject.put("end", info.getEnd());

			JSONArray jsonArray = new JSONArray();
			for (long fireDate : info.getFireDateList()) {
				jsonArray.put(fireDate);
			}
			if (jsonArray.length() != 0) {
				jsonObject.put("fireDateList", jsonArray);
			}

		} catch (JSONException e) {
			jsonObject = null;
			Log.e(LocalNotificationManager.class.getSimpleName(), "createLocalNotificationInfoJSONObject Exception : " + e.getMessage());
		}

		return jsonObject;
	}
}
