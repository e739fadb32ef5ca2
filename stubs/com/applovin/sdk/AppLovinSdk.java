/*
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here). initialize calls back on the
 * main looper with a configuration whose country code and consent-flow geography are
 * standInCountryCode and standInGeography (a test may set them). It reads the terms and privacy
 * flow settings when initialize is called, as standInFlowAtInit; the mediation debugger only
 * counts its calls.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    public static String standInCountryCode = "US";
    public static AppLovinSdkConfiguration.ConsentFlowUserGeography standInGeography =
            AppLovinSdkConfiguration.ConsentFlowUserGeography.OTHER;
    public static int standInDebuggerShows;
    /** "privacy policy URI, terms of service URI" of the enabled flow at initialize, else null. */
    public static String standInFlowAtInit;

    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkConfiguration configuration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize(AppLovinSdkInitializationConfiguration initConfig,
                           SdkInitializationListener listener) {
        AppLovinSdkSettings.TermsAndPrivacyPolicyFlowSettings flow = settings.getTermsAndPrivacyPolicyFlowSettings();
        standInFlowAtInit = flow.enabled ? flow.privacyPolicyUri + ", " + flow.termsOfServiceUri : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            configuration = new AppLovinSdkConfiguration(standInCountryCode, standInGeography);
            listener.onSdkInitialized(configuration);
        });
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void showMediationDebugger() {
        standInDebuggerShows++;
    }
}
