package jp.co.jalmevik.android.aries.localNotification;

/**
 * ローカル通知の共通設定値
 */
public class CommonValues {
	/** OSに登録可能な通知数上限値(LocalNotificationUnityBridge.initで設定する) */
	public static int NOTIFICATION_UPPER_LIMIT = 0;
}
