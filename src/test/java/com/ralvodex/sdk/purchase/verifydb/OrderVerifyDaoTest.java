/*
 * Exercises OrderVerifyDao's pending-order queue directly. A real verification runs first only to
 * obtain a GooglePurchase from the listener, which then serves as the payload for hand-inserted
 * rows. Every id shares a nanoTime prefix, so rows left in the same database by other tests are
 * ignored.
 */
package com.ralvodex.sdk.purchase.verifydb;

import static org.junit.Assert.*;

import android.app.Activity;
import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.VerifyPurchaseUtil;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OrderVerifyDaoTest {
  /**
   * Returns the text between the verified marker and the following label, so a value longer than
   * one character would still be read whole.
   */
  private static String status(OrderVerifyDao dao, String orderId) {
    String row = null;
    for (Object line : dao.listOrders()) {
      if (line.toString().contains(" 订单:" + orderId + " ")) {
        assertNull("one row per order", row);
        row = line.toString();
      }
    }
    return row.substring(row.indexOf("【已验证】：") + 6, row.indexOf(" 验证结果"));
  }

  @Test
  public void pendingOrdersComeOldestFirstUntilVerified() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    String p = "dao-" + System.nanoTime() + "-";
    GooglePurchase[] got = new GooglePurchase[1];
    // Both callbacks store the purchase, so the wait below ends whether verification succeeds or
    // fails.
    VerifyPurchaseUtil.getInstance().setMaxVerifyTime(0).setOnVerifyPurchaseListener(new VerifyPurchaseUtil.OnVerifyPurchaseListener() {
      public void onVerifyError(int code, GooglePurchase purchase) { got[0] = purchase; }
      public void onVerifyFinish(GooglePurchase purchase) { got[0] = purchase; }
    }).build(activity);
    VerifyPurchaseUtil.getInstance().verifyPurchase(new Purchase("{\"orderId\":\"" + p + "0\",\"productIds\":[\"coins_100\"],\"purchaseToken\":\"" + p + "t\"}", ""), null, "inapp");
    // Waits up to 250 rounds of 20 ms, about 5 s, idling the looper each round so the listener can
    // fire.
    for (int i = 0; i < 250 && got[0] == null; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    OrderVerifyDao dao = OrderVerifyDao.getInstance(activity);
    assertFalse(dao.hasOrder(p + "absent"));
    // late is inserted first with second argument 2 and early afterwards with 1. Because early
    // comes out first, the order follows that argument, not insertion order.
    dao.insertOrder(p + "late", 2, got[0]);
    dao.insertOrder(p + "early", 1, got[0]);
    assertTrue(dao.hasOrder(p + "early"));
    assertEquals(p + "early", dao.getEarliestFailedOrder().getString("__orderid"));

    // Marking early verified takes it out of the pending queue, so late becomes the earliest.
    dao.updateVerifyStatus(p + "early", got[0]);
    assertEquals(p + "late", dao.getEarliestFailedOrder().getString("__orderid"));
    assertEquals("1", status(dao, p + "early"));
    assertEquals("0", status(dao, p + "late"));

    dao.updateVerifyStatus(p + "late", got[0]);
    dao.updateVerifyStatus(p + "0", got[0]);
    JSONObject left = dao.getEarliestFailedOrder();
    // Other tests' rows may still be pending, so the check only requires that none of this test's
    // rows is returned.
    assertTrue(left == null || !left.getString("__orderid").startsWith(p));
  }
}
