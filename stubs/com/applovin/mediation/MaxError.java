/*
 * Stand-in for AppLovin MAX's error (see MaxAd).
 */
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
