/*
 * Runs purchase verification end to end under Robolectric and checks its results in two places.
 * The first is the messages written under UnityPlayer.LOG_TAG, which await polls while draining
 * the main looper. The second is the rows OrderVerifyDao.listOrders returns, which status parses
 * for the verified digit. setUp registers one product with BillingStandIn, empties the order
 * table, starts VerifyServerStandIn at the verify_server_url resource and only then calls
 * InAppPurchaseAgent.Initialize. The table is cleared before Initialize because Initialize retries
 * orders that are still pending.
 */
package com.ralvodex.sdk.purchase;

import static org.junit.Assert.*;

import android.app.Activity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.verifydb.OrderVerifyDao;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.inapppurchase.InAppPurchaseAgent;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import verifyserver.VerifyServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class VerifyPurchaseUtilTest {
  private static final String[] IDS = {"coins_100"};
  private static final String VERIFIED = "OnVerifyPurchaseCompletedEvent";
  private Activity activity;
  private String url;

  @Before
  public void setUp() throws Exception {
    BillingStandIn.reset();
    // 990000 is a price in micros, so the product costs 0.99 USD.
    BillingStandIn.addProduct("coins_100", BillingClient.ProductType.INAPP, 990000, "USD");
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    url = activity.getString(R.string.verify_server_url);
    OrderVerifyDao dao = OrderVerifyDao.getInstance(activity);
    dao.openDatabase().delete("verorder_table", null, null); // orders other test classes left pending
    dao.close();
    VerifyServerStandIn.start(url);
    InAppPurchaseAgent.Initialize(activity, "IAPListener", IDS);
    // Draining the main looper lets the setup work posted by Initialize finish before a test buys.
    ShadowLooper.idleMainLooper();
  }

  @After
  public void tearDown() {
    VerifyServerStandIn.stop();
  }

  /**
   * Each round idles the main looper so posted callbacks run, then scans the tag's log for an
   * entry containing every part, sleeping 20 ms between rounds. It returns the first match, or
   * null once ms has passed. The do-while still makes one pass when ms is 0, which is how
   * event(..., 0) checks without waiting.
   */
  private static String await(String tag, long ms, String... parts) throws InterruptedException {
    long end = System.currentTimeMillis() + ms;
    do {
      ShadowLooper.idleMainLooper();
      for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
        boolean all = true;
        for (String part : parts) all &= item.msg.contains(part);
        if (all) return item.msg;
      }
      Thread.sleep(20);
    } while (System.currentTimeMillis() < end);
    return null;
  }

  private static JSONObject event(String method, String orderId, long ms) throws Exception {
    // Requiring the order id as well as the method means messages for other orders already in the
    // log are not picked up. The JSON payload starts at the first brace.
    String msg = await(UnityPlayer.LOG_TAG, ms, "IAPListener." + method + ": ", "\"orderId\":\"" + orderId + "\"");
    return msg == null ? null : new JSONObject(msg.substring(msg.indexOf('{')));
  }

  private String buy() throws Exception {
    // OK has to be set before each Purchase; left unset, the flow is reported as cancelled.
    BillingStandIn.nextPurchaseResult = BillingClient.BillingResponseCode.OK;
    InAppPurchaseAgent.Purchase("coins_100");
    // This matches any completion message, because the order id is only known from its payload.
    String msg = await(UnityPlayer.LOG_TAG, 5000, "IAPListener.OnPurchaseCompletedEvent: ");
    return new JSONObject(msg.substring(msg.indexOf('{'))).getString("orderId");
  }

  /**
   * Finds the single row for orderId and returns the digit right after the verified marker; the +
   * 6 skips the six characters of that marker. A second matching row fails the assertion, and no
   * matching row throws a NullPointerException.
   */
  private int status(String orderId) {
    String row = null;
    for (Object line : OrderVerifyDao.getInstance(activity).listOrders()) {
      if (line.toString().contains(" 订单:" + orderId + " ")) {
        assertNull("one row per order", row);
        row = line.toString();
      }
    }
    return row.charAt(row.indexOf("【已验证】：") + 6) - '0';
  }

  @Test
  public void boughtPurchaseIsVerifiedValidAndMarked() throws Exception {
    String id = buy();
    JSONObject ev = event(VERIFIED, id, 5000);
    assertEquals(1, ev.getInt("valid"));
    assertEquals("coins_100", ev.getString("productId"));
    assertEquals(1, status(id));
  }

  @Test
  public void tokenTheStoreDidNotSellIsInvalidAndStoredOnce() throws Exception {
    String id = "forged-" + System.nanoTime();
    String json = new JSONObject().put("orderId", id).put("packageName", activity.getPackageName())
        .put("productIds", new JSONArray().put("coins_100")).put("productType", "inapp")
        .put("purchaseTime", 1).put("purchaseState", 1).put("purchaseToken", "token-" + id).toString();
    // Submitting the same purchase twice lets status check that only one row is stored.
    VerifyPurchaseUtil.getInstance().verifyPurchase(new Purchase(json, ""), null, "inapp");
    VerifyPurchaseUtil.getInstance().verifyPurchase(new Purchase(json, ""), null, "inapp");
    // Because BillingStandIn never sold this token, the event reports valid 0. The row still gets
    // verified 1, so the flag records that verification finished, not that it passed.
    assertEquals(0, event(VERIFIED, id, 5000).getInt("valid"));
    assertEquals(1, status(id));
  }

  @Test
  public void failedVerificationStaysPendingUntilRetriedOnNextStart() throws Exception {
    // With the server stopped the purchase cannot be verified, so no verified event arrives and
    // the row stays at 0.
    VerifyServerStandIn.stop();
    String id = buy();
    assertNotNull(await("InAppPurchaseAgent", 5000, "内购验证失败"));
    assertNull(event(VERIFIED, id, 0));
    assertEquals(0, status(id));

    VerifyServerStandIn.start(url);
    // build alone does not retry: a second later there is still no event and the row is still 0.
    VerifyPurchaseUtil.getInstance().setMaxVerifyTime(0).build(activity);
    assertNull(event(VERIFIED, id, 1000));
    assertEquals(0, status(id));

    // Initialize retries the pending order, after which the event arrives and the row flips to 1.
    InAppPurchaseAgent.Initialize(activity, "IAPListener", IDS);
    assertEquals(1, event(VERIFIED, id, 5000).getInt("valid"));
    assertEquals(1, status(id));
  }
}
