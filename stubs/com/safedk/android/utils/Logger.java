/*
 * Stand-in for SafeDK's Logger, which the ad SDK's build tooling injects (not served here): logs to
 * Android's log under "SafeDK".
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
