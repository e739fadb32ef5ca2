/*
 * Stand-in for the AppLovin SDK's configuration (see AppLovinSdk).
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography { UNKNOWN, GDPR, OTHER }

    private final String countryCode;
    private final ConsentFlowUserGeography geography;

    AppLovinSdkConfiguration(String countryCode, ConsentFlowUserGeography geography) {
        this.countryCode = countryCode;
        this.geography = geography;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return geography;
    }
}
