/* Stand-in for Unity's own com.unity3d.player.UnityPlayer, which only the Unity host has.
 * It holds the members that the plug-in calls; UnitySendMessage logs what Unity would get. */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity = null;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
	}
}
