package jp.co.jalmevik.android.aries.idManager;

import com.unity3d.player.UnityPlayer;

public class IdManagerUnityBrigde {
	/**
	 * Call this before getTTID, which reads the preference name and debug flag set here.
	 */
	public static void initializeApplicationValues(boolean IS_DEBUG, String SHARED_PREFERENCE_NAME_UUID) {
		AppValues.IS_DEBUG = IS_DEBUG;
		AppValues.SHARED_PREFERENCE_NAME_UUID = SHARED_PREFERENCE_NAME_UUID;
	}

	public static String getTTID() {
		// Needs UnityPlayer.currentActivity to be set already.
		UuidManager uuidManager = new UuidManager(UnityPlayer.currentActivity, AppValues.SHARED_PREFERENCE_NAME_UUID);
		return uuidManager.getUuid();
	}
}
