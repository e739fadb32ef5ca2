/*
 * Stand-in for Google Play services' AdvertisingIdClient (not served here). It behaves as a device
 * without Play services, unless a test gives it an advertising id in standInAdvertisingId.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

public class AdvertisingIdClient {
    /** The advertising id this device has; null means no Play services. */
    public static String standInAdvertisingId;

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException {
        if (standInAdvertisingId == null) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        return new Info(standInAdvertisingId);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
