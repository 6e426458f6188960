/*
 * Static entry points for Unity. init stores the OS notification limit in CommonValues. Each other
 * call forwards to the LocalNotificationManager singleton with the application context and the
 * reboot flag false, so a bridge call that creates the instance loads the stored notifications.
 */
package jp.co.jalmevik.android.aries.localNotification;

import jp.co.jalmevik.android.aries.localNotification.utils.LocalNotificationUtil;

/**
 * UnityBridgeクラス
 */
public final class LocalNotificationUnityBridge {
	/**
	 * 初期化処理
	 *
	 * @param[in] notificationUpperLimit OSに登録可能な通知数上限値
	 */
	@SuppressWarnings("unused")
	public static void init(int notificationUpperLimit) {
		CommonValues.NOTIFICATION_UPPER_LIMIT = notificationUpperLimit;
	}

	/**
	 * ローカル通知登録
	 *
	 * @param localNotificationData 通知登録情報
	 */
	@SuppressWarnings("unused")
	public static void setLocalNotification(String localNotificationData) {
		// Passing false means this call never clears the stored table, even on the first use after
		// a reboot.
		LocalNotificationManager.getInstance(LocalNotificationUtil.getApplicationContext(), false).setLocalNotification(
			localNotificationData);
	}

	/**
	 * ローカル通知削除
	 *
	 * @param notificationId 通知ID
	 */
	@SuppressWarnings("unused")
	public static void removeLocalNotification(String notificationId) {
		LocalNotificationManager.getInstance(LocalNotificationUtil.getApplicationContext(), false).removeLocalNotification(
			notificationId);
	}

	/**
	 * ローカル通知全削除
	 */
	@SuppressWarnings("unused")
	public static void removeAllLocalNotifications() {
		LocalNotificationManager.getInstance(LocalNotificationUtil.getApplicationContext(), false).
			removeAllLocalNotifications();
	}
}
