/*
 * Stand-in for the Unity engine's player view (the host program, not rebuilt here). It is the
 * FrameLayout the splash is put on, holds currentActivity, and logs each UnitySendMessage under the
 * tag "Unity" as "gameObject.method: message" so that what reaches the engine can be read.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String LOG_TAG = "Unity";
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(LOG_TAG, gameObject + "." + method + ": " + message);
    }
}
