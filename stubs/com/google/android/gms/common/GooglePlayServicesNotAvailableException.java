/*
 * Stand-in for Google Play services' exception (not served here), thrown by the AdvertisingIdClient
 * stand-in on a device without Play services.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
