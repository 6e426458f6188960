/*
 * Stand-in for Unity's player, which the Unity engine itself provides to a plug-in at run time.
 * It keeps only what the plug-ins call: the current activity, and UnitySendMessage, which logs
 * each message under the tag "Unity" so that a caller can read what was sent.
 * It is compiled for the build and the tests and left out of the jar.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	/** Unityが表示しているアクティビティ */
	public static Activity currentActivity;

	/**
	 * Unityのゲームオブジェクトへメッセージを送る(ここではログに出すだけ)
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
