/*
 * Stand-in for the Adjust SDK (an attribution service, not rebuilt here). It keeps what is tracked
 * in the lists below; the attribution and the adid are what a test gives it in standInAttribution
 * and standInAdid, else none, and then, as the real SDK waits for them, the read never calls back.
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static AdjustAttribution standInAttribution;
    public static String standInAdid;
    public static final List<AdjustEvent> TRACKED_EVENTS = new ArrayList<>();
    public static final List<AdjustAdRevenue> TRACKED_AD_REVENUES = new ArrayList<>();
    public static final List<AdjustThirdPartySharing> TRACKED_SHARINGS = new ArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        TRACKED_EVENTS.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        TRACKED_AD_REVENUES.add(adRevenue);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        TRACKED_SHARINGS.add(sharing);
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        if (standInAttribution != null) {
            listener.onAttributionRead(standInAttribution);
        }
    }

    public static void getAdid(OnAdidReadListener listener) {
        if (standInAdid != null) {
            listener.onAdidRead(standInAdid);
        }
    }
}
