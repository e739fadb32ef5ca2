/*
 * Hosts a UnityPlayer in a Robolectric activity and starts the verification server at the same URL
 * resource that VerifyPurchaseUtil reads. It registers the two product ids that are later given to
 * InAppPurchaseAgent, then makes the start-up calls. Finally it runs the main looper's queued
 * work, so callbacks that billing and verification post back to the main thread have run before
 * the output is printed.
 */
package example;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.unity3d.player.R;
import com.unity3d.player.SplashViewAgent;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.inapppurchase.InAppPurchaseAgent;
import com.zenbevio.maxsdk.MAXSdkAgent;
import com.zenbevio.utils.SdkUtils;
import com.zenbevio.yifan.YFDataAgentInvoker;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import verifyserver.VerifyServerStandIn;

/**
 * The start: does the Unity engine's part under Robolectric (an Activity, the UnityPlayer, the
 * store's products) and calls the plug-in's entry points as the game does, then prints every
 * UnitySendMessage that reaches the engine. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer player = new UnityPlayer(activity);
        activity.setContentView(player);
        UnityPlayer.currentActivity = activity;
        // Started before Initialize, because building verification there may post stored pending
        // orders to this URL at once.
        VerifyServerStandIn.start(activity.getString(R.string.verify_server_url));
        // The store must list these products before Initialize connects, because setup queries the
        // details of the same ids and caches only what the store returns.
        BillingStandIn.addProduct("coins_100", BillingClient.ProductType.INAPP, 990000, "USD");
        BillingStandIn.addProduct("no_ads", BillingClient.ProductType.INAPP, 2990000, "USD");

        SplashViewAgent.showSplashView(player, activity);
        SdkUtils.onCreate();
        YFDataAgentInvoker.onCreate(activity);
        MAXSdkAgent.Initialize(activity);
        InAppPurchaseAgent.Initialize(activity, "IAPListener", new String[] {"coins_100", "no_ads"});
        // Runs main-looper tasks due within the next second, giving the connection, the details
        // query and any verification result posted to the main thread a chance to arrive.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SplashViewAgent.closeSplashView();
        // Runs whatever closing the splash and the earlier steps still left queued.
        ShadowLooper.idleMainLooper();
        VerifyServerStandIn.stop();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
            System.out.println("UnitySendMessage " + item.msg);
        }
    }
}
