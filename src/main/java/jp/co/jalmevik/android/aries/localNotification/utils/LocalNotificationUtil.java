/*
 * Helpers for local notifications: one reaches the application context through Unity's current
 * activity, and the other builds the alarm action name from the package name.
 */
package jp.co.jalmevik.android.aries.localNotification.utils;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * ローカル通知のユーティリティ
 */
public final class LocalNotificationUtil {
	/**
	 * Unityのアクティビティからアプリケーションコンテキストを取得する
	 *
	 * @return アプリケーションコンテキスト
	 */
	public static Context getApplicationContext() {
		// UnityPlayer.currentActivity must be set before any call.
		return UnityPlayer.currentActivity.getApplicationContext();
	}

	/**
	 * ローカル通知のアラームを表すアクション名を取得する
	 * 登録時と受信時で同じ値になるようパッケージ名から生成する
	 *
	 * @param context コンテキスト
	 * @return アクション名
	 */
	public static String getActionName(Context context) {
		return context.getPackageName() + ".LOCAL_NOTIFICATION";
	}
}
