/*
 * Static entry points for Unity: call initializeApplicationValues first to set the debug flag and
 * the preference file name, then getTTID reads or creates the stored ID through UuidManager, using
 * Unity's current activity.
 */
package jp.co.jalmevik.android.aries.idManager;

import com.unity3d.player.UnityPlayer;

public class IdManagerUnityBrigde {
	public static void initializeApplicationValues(boolean isDebug, String preferenceName) {
		AppValues.IS_DEBUG = isDebug;
		AppValues.SHARED_PREFERENCE_NAME_UUID = preferenceName;
	}

	public static String getTTID() {
		UuidManager uuidManager = new UuidManager(UnityPlayer.currentActivity, AppValues.SHARED_PREFERENCE_NAME_UUID);
		return uuidManager.getUuid();
	}
}
