/*
 * A single shared instance holds the listener, dao, server URL and retry budget. These are set
 * through setMaxVerifyTime, setOnVerifyPurchaseListener and build, and build must run before
 * verifyPurchase, which uses the dao. One background thread does every post, so orders go out one
 * at a time in the order they are queued. Results come back on the main looper, where the
 * in-flight mark is cleared and the listener is called. Only a successful verification stores the
 * order as verified and chains the next retry; an error goes only to the listener.
 */
package com.ralvodex.sdk.purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.utils.PurchaseLog;
import com.ralvodex.sdk.purchase.verifydb.OrderVerifyDao;
import com.unity3d.player.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies completed purchases with the verification server. Each order is stored pending in
 * OrderVerifyDao first, posted off the main thread, and marked verified once the server answers;
 * the listener is called on the main thread. Orders still pending are tried again, oldest first,
 * when it is built and after each finished verification, at most setMaxVerifyTime times.
 */
public class VerifyPurchaseUtil {
  /** onVerifyError code when the server cannot be reached. */
  public static final int VERIFY_NETWORK_ERROR = -1;
  /** onVerifyError code when the server's answer cannot be read; other codes are HTTP statuses. */
  public static final int VERIFY_DATA_ERROR = -2;
  private static final String TAG = "VerifyPurchaseUtil";
  /**
   * Created eagerly, so getInstance never returns null, but the instance is unusable until build
   * has run.
   */
  private static final VerifyPurchaseUtil instance = new VerifyPurchaseUtil();

  /**
   * A single thread, so a second order waits until the first post returns or times out.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Synchronized because ids are added on the caller's thread and removed on the main thread.
   */
  private final Set<String> verifying = Collections.synchronizedSet(new HashSet<String>());
  private OnVerifyPurchaseListener listener;
  private OrderVerifyDao dao;
  private String serverUrl;
  /**
   * Stays 0 until set, and with 0 the check in retryEarliestPendingOrder skips every retry.
   */
  private int maxVerifyTime;
  /**
   * Counts retries started since the last setMaxVerifyTime; direct verifyPurchase calls do not
   * count.
   */
  private int retries;

  public interface OnVerifyPurchaseListener {
    void onVerifyError(int verifyCode, GooglePurchase purchase);

    void onVerifyFinish(GooglePurchase purchase);
  }

  private VerifyPurchaseUtil() {
  }

  public static VerifyPurchaseUtil getInstance() {
    return instance;
  }

  /** How many times pending orders may be tried again from now on. */
  public VerifyPurchaseUtil setMaxVerifyTime(int maxVerifyTime) {
    this.maxVerifyTime = maxVerifyTime;
    // Resetting the counter gives a fresh budget. For example, setting 3 allows three more retries
    // no matter how many happened before.
    this.retries = 0;
    return this;
  }

  public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
    this.listener = listener;
    return this;
  }

  /**
   * Call setMaxVerifyTime before this, or the first retry below is already over budget.
   */
  public VerifyPurchaseUtil build(Context context) {
    dao = OrderVerifyDao.getInstance(context);
    serverUrl = context.getString(R.string.verify_server_url);
    retryEarliestPendingOrder();
    return this;
  }

  /** Stores a completed purchase as pending, unless it is stored already, and verifies it. */
  public void verifyPurchase(Purchase purchase, ProductDetails details, String skuType) {
    GooglePurchase order = new GooglePurchase(purchase, details, skuType);
    // An order that is already stored keeps its stored row, but it is still posted again.
    if (!dao.hasOrder(order.getOrderId())) {
      dao.insertOrder(order.getOrderId(), order.getLocalTime(), order);
    }
    verify(order);
  }

  private void retryEarliestPendingOrder() {
    JSONObject pending = dao.getEarliestFailedOrder();
    // "__orderid" and "__purchase" are the row keys used for the stored order. The retry is
    // skipped when nothing is pending, when the budget is spent, or when that order is already
    // being verified.
    if (pending == null || retries >= maxVerifyTime || verifying.contains(pending.optString("__orderid"))) {
      return;
    }
    // Counted before parsing, so a stored order that cannot be read still uses up one retry.
    retries++;
    try {
      verify(GooglePurchase.fromJson(pending.getString("__purchase")));
    } catch (JSONException e) {
      PurchaseLog.error(TAG, "stored order unreadable: " + e.getMessage());
    }
  }

  private void verify(final GooglePurchase order) {
    // Marked before it is queued, so a retry of the same order started meanwhile is skipped.
    verifying.add(order.getOrderId());
    executor.execute(new Runnable() {
      public void run() {
        int code;
        try {
          // An IOException maps to VERIFY_NETWORK_ERROR. A JSONException, from building the body
          // or reading the answer, maps to VERIFY_DATA_ERROR. Any other HTTP status is passed on
          // as it is.
          code = post(order);
        } catch (IOException e) {
          PurchaseLog.error(TAG, "verify " + order.getOrderId() + ": " + e);
          code = VERIFY_NETWORK_ERROR;
        } catch (JSONException e) {
          PurchaseLog.error(TAG, "verify " + order.getOrderId() + ": " + e);
          code = VERIFY_DATA_ERROR;
        }
        if (code == HttpURLConnection.HTTP_OK) {
          // Written on the background thread, after post has copied the server's answer into the
          // order.
          dao.updateVerifyStatus(order.getOrderId(), order);
        }
        final int verifyCode = code;
        mainHandler.post(new Runnable() {
          public void run() {
            // Cleared before the listener and the retry run, so the chained retry may pick this
            // same order if it is still the earliest pending one.
            verifying.remove(order.getOrderId());
            if (verifyCode == HttpURLConnection.HTTP_OK) {
              listener.onVerifyFinish(order);
              // Retries chain only after a success; an error starts no further retry.
              retryEarliestPendingOrder();
            } else {
              listener.onVerifyError(verifyCode, order);
            }
          }
        });
      }
    });
  }

  /** Posts the order and fills in the server's answer; returns the HTTP status. */
  private int post(GooglePurchase order) throws IOException, JSONException {
    // Only these five fields are sent; null values leave their keys out of the JSON.
    byte[] body = new JSONObject()
        .put("packageName", order.getPackageName())
        .put("productId", order.getProductId())
        .put("purchaseToken", order.getPurchaseToken())
        .put("orderId", order.getOrderId())
        .put("skuType", order.getSkuType())
        .toString().getBytes(StandardCharsets.UTF_8);
    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
    try {
      // Each timeout is 10 seconds; when one expires an IOException is thrown, which verify turns
      // into VERIFY_NETWORK_ERROR.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/json");
      // Closing the stream finishes the request body before the status is read.
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body);
      }
      int status = connection.getResponseCode();
      // A non-200 answer is returned without reading its body, so the order keeps its earlier
      // values.
      if (status != HttpURLConnection.HTTP_OK) {
        return status;
      }
      try (InputStream in = connection.getInputStream()) {
        JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        // purchaseState is required, and its absence throws JSONException, giving
        // VERIFY_DATA_ERROR. The next three keys default to 0 when absent.
        order.purchaseState = answer.getInt("purchaseState");
        order.consumptionState = answer.optInt("consumptionState");
        order.state = answer.optInt("state");
        order.serverTimeMillis = answer.optLong("serverTimeMillis");
        // These four keep the order's current value when the key is missing. For example, an
        // answer of {"purchaseState":0} leaves expiryTimeMillis unchanged but sets state to 0.
        order.expiryTimeMillis = answer.optLong("expiryTimeMillis", order.expiryTimeMillis);
        order.startTimeMillis = answer.optLong("startTimeMillis", order.startTimeMillis);
        order.subPaymentState = answer.optInt("paymentState", order.subPaymentState);
        order.autoRenewing = answer.optBoolean("autoRenewing", order.autoRenewing);
        // resultTime is the device clock at the time the answer was read, not a time sent by the
        // server.
        order.resultTime = System.currentTimeMillis();
      }
      return status;
    } finally {
      // Runs on every path, including an error or a non-200 return.
      connection.disconnect();
    }
  }
}
