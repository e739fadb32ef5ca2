package com.ralvodex.sdk.purchase.utils;

import android.util.Log;

/**
 * The purchase SDK's log, written to Android's log under the caller's tag.
 */
public class PurchaseLog {
  public static void info(String tag, String message) {
    Log.i(tag, message);
  }

  public static void error(String tag, String message) {
    Log.e(tag, message);
  }
}
