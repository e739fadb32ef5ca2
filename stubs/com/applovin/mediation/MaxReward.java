/*
 * Stand-in for AppLovin MAX's reward (see MaxAd).
 */
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
