// Stand-in for the Unity engine, which no registry serves: only the members the plug-in calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** Set by UnityPlayerActivity when it is created, as the engine does. */
    public static Activity currentActivity;

    /** Shows what Unity received: one line under the tag "Unity". */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; in Unity this calls the object's method.
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
