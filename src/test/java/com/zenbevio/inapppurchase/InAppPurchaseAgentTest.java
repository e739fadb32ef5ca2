/*
 * Drives InAppPurchaseAgent against BillingStandIn and VerifyServerStandIn. It checks the messages
 * the agent sends to Unity, read from the log under UnityPlayer.LOG_TAG with the IAPListener
 * prefix. storeSellsCoinsOutsideApp buys through a separate BillingClient, leaving an owned
 * purchase the agent did not handle. The setup, unconsumed and history queries are then expected
 * to find that purchase. Every call that posts work is followed by idling the main looper.
 */
package com.zenbevio.inapppurchase;

import static org.junit.Assert.*;

import android.app.Activity;
import com.android.billingclient.api.*;
import com.ralvodex.sdk.purchase.GoogleBillingUtil;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import verifyserver.VerifyServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseAgentTest {
    /**
     * gone is never added to BillingStandIn, so it exercises the unknown-product path.
     */
    private static final String[] IDS = {"coins", "no_ads", "gone"};
    private Activity a;

    @Before
    public void setUp() throws Exception {
        BillingStandIn.reset();
        BillingStandIn.addProduct("coins", BillingClient.ProductType.INAPP, 1990000, "USD");
        BillingStandIn.addProduct("no_ads", BillingClient.ProductType.INAPP, 2990000, "USD");
        a = Robolectric.buildActivity(Activity.class).setup().get();
        VerifyServerStandIn.start(a.getString(R.string.verify_server_url));
    }

    @After
    public void tearDown() {
        VerifyServerStandIn.stop();
    }

    private void init() {
        InAppPurchaseAgent.Initialize(a, "IAPListener", IDS);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the payload of the last message for method, or null if none was sent, so a later
     * message overrides an earlier one.
     */
    private String unity(String method) {
        String last = null;
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
            String p = "IAPListener." + method + ": ";
            if (i.msg.startsWith(p)) last = i.msg.substring(p.length());
        }
        return last;
    }

    private JSONObject json(String method) throws Exception {
        return new JSONObject(unity(method));
    }

    private void buy(String id) {
        BillingStandIn.nextPurchaseResult = BillingClient.BillingResponseCode.OK;
        InAppPurchaseAgent.Purchase(id);
    }

    /**
     * Connects its own client and launches a flow for the first product from getAllSkuDetails,
     * which is coins here. The purchase reaches only this client's listener. got.get(0) throws if
     * the flow produced nothing.
     */
    private Purchase storeSellsCoinsOutsideApp() {
        List<Purchase> got = new ArrayList<>();
        BillingClient c = BillingClient.newBuilder(a).setListener((r, l) -> got.addAll(l)).build();
        c.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult r) {}
            public void onBillingServiceDisconnected() {}
        });
        ShadowLooper.idleMainLooper();
        BillingStandIn.nextPurchaseResult = BillingClient.BillingResponseCode.OK;
        c.launchBillingFlow(a, BillingFlowParams.newBuilder().setProductDetailsParamsList(List.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(InAppPurchaseAgent.getAllSkuDetails()[0]).build())).build());
        ShadowLooper.idleMainLooper();
        return got.get(0);
    }

    @Test
    public void setupSendsFinishedAndProductDetails() throws Exception {
        init();
        // The setup-finished message carries an empty payload.
        assertEquals("", unity("OnSetupFinishedEvent"));
        JSONObject all = json("OnUpdateProductDetailEvent");
        // Only the two registered ids appear. Each value is itself a JSON string, so it is parsed
        // a second time.
        assertEquals(2, all.length());
        JSONObject coins = new JSONObject(all.getString("coins"));
        assertEquals("coins", coins.getString("productId"));
        assertEquals("USD", coins.getString("priceCurrencyCode"));
        // 1990000 micros gives price 1.99 and display $1.99.
        assertEquals("$1.99", coins.getString("priceDisplay"));
        assertEquals("1.99", coins.getString("price"));
        assertEquals("2.99", new JSONObject(all.getString("no_ads")).getString("price"));
    }

    @Test
    public void boughtPurchaseIsConsumedAndCompleted() throws Exception {
        init();
        buy("coins");
        InAppPurchaseAgent.QueryUnConsumeOrders();
        ShadowLooper.idleMainLooper();
        JSONObject done = json("OnPurchaseCompletedEvent");
        // An empty error string marks success.
        assertEquals("", done.getString("error"));
        assertEquals("coins", done.getString("productId"));
        assertEquals("$1.99", done.getString("priceDisplay"));
        assertEquals("1.99", done.getString("price"));
        // The unconsumed query still lists coins; its order id matches the completion, and
        // BillingStandIn records the token as consumed.
        JSONObject owned = new JSONObject(json("onQueryUnConsumeCompleted").getString("coins"));
        assertEquals(owned.getString("orderId"), done.getString("orderId"));
        assertTrue(BillingStandIn.consumed(owned.getString("purchaseToken")));
    }

    @Test
    public void cancelledPurchaseSendsCanceled() {
        init();
        // nextPurchaseResult is left unset, and the flow is then reported as cancelled.
        InAppPurchaseAgent.Purchase("coins");
        ShadowLooper.idleMainLooper();
        assertEquals("", unity("OnPurchaseCanceledEvent"));
        assertNull(unity("OnPurchaseCompletedEvent"));
    }

    @Test
    public void failedOrUnknownPurchaseCompletesWithError() throws Exception {
        init();
        BillingStandIn.nextPurchaseResult = BillingClient.BillingResponseCode.ERROR;
        InAppPurchaseAgent.Purchase("coins");
        ShadowLooper.idleMainLooper();
        JSONObject failed = json("OnPurchaseCompletedEvent");
        // A failed flow sends the billing result's debug message as error and omits productId. An
        // unknown id sends an error naming the id.
        assertEquals("Fatal error during the API action", failed.getString("error"));
        assertFalse(failed.has("productId"));
        InAppPurchaseAgent.Purchase("gone");
        ShadowLooper.idleMainLooper();
        assertTrue(json("OnPurchaseCompletedEvent").getString("error").contains("gone"));
    }

    @Test
    public void ownedPurchaseFoundAtSetupIsConsumedThenSent() throws Exception {
        init();
        Purchase p = storeSellsCoinsOutsideApp();
        // The outside sale is not reported until setup runs again.
        assertNull(unity("OnQueryPurchasesAsyncCallbackEvent"));
        // The second Initialize finds the owned purchase, consumes it and then sends it.
        init();
        assertTrue(BillingStandIn.consumed(p.getPurchaseToken()));
        JSONObject sent = json("OnQueryPurchasesAsyncCallbackEvent").getJSONArray("purchaseDetail").getJSONObject(0);
        assertEquals("coins", sent.getString("productId"));
        assertEquals(p.getOrderId(), sent.getString("orderId"));
    }

    @Test
    public void unConsumedOrdersQuerySendsOwnedByProduct() throws Exception {
        init();
        Purchase p = storeSellsCoinsOutsideApp();
        InAppPurchaseAgent.QueryUnConsumeOrders();
        ShadowLooper.idleMainLooper();
        JSONObject all = json("onQueryUnConsumeCompleted");
        assertEquals(1, all.length());
        JSONObject coins = new JSONObject(all.getString("coins"));
        assertEquals(p.getOrderId(), coins.getString("orderId"));
        assertEquals(p.getPurchaseToken(), coins.getString("purchaseToken"));
        assertEquals("coins", coins.getString("productId"));
        assertEquals("USD", coins.getString("priceCurrencyCode"));
        // The unconsumed query only lists the purchase; it does not consume it.
        assertFalse(BillingStandIn.consumed(p.getPurchaseToken()));
    }

    @Test
    public void historyAndSubscriptionQueriesReachTheListener() {
        init();
        Purchase p = storeSellsCoinsOutsideApp();
        InAppPurchaseAgent.QueryPurchaseHistory();
        InAppPurchaseAgent.QuerySubValid("vip");
        ShadowLooper.idleMainLooper();
        String log = ShadowLog.getLogsForTag("InAppPurchaseAgent").toString();
        // The history response is checked through the agent's own log tag, not through Unity. The
        // subscription query for vip fails with the store's not-owned message.
        assertTrue(log.contains("onPurchaseHistoryResponse3->{\"skuType\":\"inapp\",\"purchaseDetail\":[{\"productId\":\"coins\",\"purchaseToken \":\"" + p.getPurchaseToken()));
        assertTrue(log.contains("onQuerySubValidFail responseMsg:Failure to consume since item is not owned"));
    }

    @Test
    public void repeatedConsumeIsReportedAndConsumedOnce() {
        init();
        String t = storeSellsCoinsOutsideApp().getPurchaseToken();
        List<String> got = new ArrayList<>();
        GoogleBillingUtil u = new GoogleBillingUtil(a, IDS).setOnConsumeFinishedListener(
                new GoogleBillingUtil.OnConsumeFinishedListener() {
                    public void onConsumeSuccess(String x) { got.add("ok"); }
                    public void onConsumeFail(int c, String x) { got.add("fail" + c); }
                    public void onRepeatConsume(String x) { got.add("repeat"); }
                });
        // Both calls are made before the looper runs. The second is reported as repeat at once,
        // while the first completes as ok when the looper drains, hence repeat comes before ok.
        u.consumeAsync(t);
        u.consumeAsync(t);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("repeat", "ok"), got);
        assertTrue(BillingStandIn.consumed(t));
        // Consuming an already consumed token fails with code 8,
        // BillingResponseCode.ITEM_NOT_OWNED.
        u.consumeAsync(t);
        ShadowLooper.idleMainLooper();
        assertEquals("fail8", got.get(2));
    }
}
