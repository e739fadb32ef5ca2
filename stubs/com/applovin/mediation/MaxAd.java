/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): an ad as the code reads it.
 */
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getCreativeId();

    String getPlacement();

    String getDspId();

    double getRevenue();

    String getRevenuePrecision();
}
