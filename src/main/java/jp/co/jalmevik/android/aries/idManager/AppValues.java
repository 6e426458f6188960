package jp.co.jalmevik.android.aries.idManager;

/**
 * アプリケーション共通の設定値
 * IdManagerUnityBrigde.initializeApplicationValuesで設定する
 */
public class AppValues {
	/** デバッグフラグ(trueの時だけLogUtilのd,vを出力する) */
	public static boolean IS_DEBUG = false;

	/** UUIDを保存するSharedPreferencesの名前 */
	public static String SHARED_PREFERENCE_NAME_UUID;
}
