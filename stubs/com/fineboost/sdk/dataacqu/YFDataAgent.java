/*
 * Stand-in for fineboost's YFDataAgent analytics SDK (not served here): init calls back success,
 * and every tracked call is kept in TRACKED as "call name -> arguments" so that it can be read.
 */
package com.fineboost.sdk.dataacqu;

import android.content.Context;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class YFDataAgent {
    public static final List<Object[]> TRACKED = new ArrayList<>();
    public static boolean logSwitch;

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }

    public static void init(Context context, AcquInitCallBack callBack) {
        callBack.onInitSuccess();
    }

    public static void trackAttributionUserOnce(String network, String trackerName) {
        track("trackAttributionUserOnce", network, trackerName);
    }

    public static void trackEvents(String eventId, Map<String, Object> params) {
        track("trackEvents", eventId, params);
    }

    public static void trackUserAdd(Map<String, Object> params) {
        track("trackUserAdd", params);
    }

    public static void trackUserSet(Map<String, Object> params) {
        track("trackUserSet", params);
    }

    public static void trackUserSetOnce(Map<String, Object> params) {
        track("trackUserSetOnce", params);
    }

    private static void track(Object... call) {
        TRACKED.add(call);
    }
}
