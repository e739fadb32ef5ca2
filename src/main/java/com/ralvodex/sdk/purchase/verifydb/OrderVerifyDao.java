/*
 * Keeps a local SQLite record of purchases awaiting server verification. insertOrder stores a row
 * with verification status 0 and the purchase serialized as JSON. updateVerifyStatus sets the
 * status to 1 and refreshes the stored fields, getEarliestFailedOrder fetches the oldest row still
 * at 0, and hasOrder and listOrders read rows back. Every query goes through openDatabase and ends
 * with close, sharing one reference-counted database handle. Failures are logged and turned into
 * false, null or an empty list rather than thrown.
 */
package com.ralvodex.sdk.purchase.verifydb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.utils.PurchaseLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderVerifyDao {
  /**
   * Replaced on every getInstance call with a non-null context. If it is never set, openDatabase
   * throws NullPointerException, which each caller catches.
   */
  private static SQLiteOpenHelper dbHelper;

  /**
   * 所有调用共享同一个SQLiteDatabase对象，由引用计数控制打开和关闭
   */
  public SQLiteDatabase database;
  /**
   * Number of openDatabase calls not yet matched by close. Reaching 1 on increment means the
   * handle must be fetched again.
   */
  private AtomicInteger openCount = new AtomicInteger();

  private OrderVerifyDao() {

  }

  public static OrderVerifyDao getInstance(Context context) {
    if (context != null) {
      dbHelper = OrderDbHelper.getInstance(context);
    }

    return OrderVerifyDaoHolder.instance;
  }

  /**
   * The keys mirror the getter names and are what describeOrder reads back. JSONObject.put removes
   * a key whose value is null, so missing fields are simply absent. A JSONException stops the
   * remaining puts, but the keys added so far are still returned.
   */
  private String purchaseToJson(GooglePurchase purchase) {
    JSONObject json = new JSONObject();

    try {
      json.put("ProductId", purchase.getProductId());
      json.put("PurchaseState", purchase.getPurchaseState());
      json.put("PurchaseTime", purchase.getPurchaseTime());
      json.put("PurchaseToken", purchase.getPurchaseToken());
      json.put("PurchaseType", purchase.getPurchaseType());
      json.put("OrderId", purchase.getOrderId());
      json.put("ExpiryTimeMillis", purchase.getExpiryTimeMillis());
      json.put("SubPaymentState", purchase.getSubPaymentState());
      json.put("ServerTimeMillis", purchase.getServerTimeMillis());
      json.put("StartTimeMillis", purchase.getStartTimeMillis());
      json.put("PriceCurrencyCode", purchase.getPriceCurrencyCode());
      json.put("Price", purchase.getPrice());
      json.put("ConsumptionState", purchase.getConsumptionState());
      json.put("State", purchase.getState());
      json.put("BillingResponse", purchase.getBillingResponse());
      json.put("SkuType", purchase.getSkuType());
      json.put("PackageName", purchase.getPackageName());
      json.put("LocalTime", purchase.getLocalTime());
      json.put("Notes", purchase.getNotes());
      json.put("PriceAmountMicros", purchase.getPriceAmountMicros());
      json.put("RequestToken", purchase.getRequestToken());
      json.put("ResultTime", purchase.getResultTime());
      json.put("AutoRenewing", purchase.isAutoRenewing());
      json.put("MmpCondition", purchase.getMmpCondition());
      json.put("CallbackConfig", purchase.getCallbackConfig());
      json.put("Signature", purchase.getSignature());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return json.toString();
  }

  /**
   * Returns ProductId followed by the PriceAmountMicros text; getString turns a numeric value into
   * its text. A missing ProductId gives null. A missing micros value gives ProductId alone,
   * because the first assignment has already happened.
   */
  private String describeOrder(String purchaseStr) {
    log(purchaseStr);
    String skuid = null;

    try {
      JSONObject purchase = new JSONObject(purchaseStr);
      skuid = purchase.getString("ProductId");
      skuid = skuid + " 当前单位：" + purchase.getString("PriceAmountMicros");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return skuid;
  }

  private void log(String message) {
    PurchaseLog.info("SDK_YiFans_DBAdapter", message);
  }

  private void logError(String message) {
    PurchaseLog.error("SDK_YiFans_DBAdapter", message);
  }

  /**
   * long转换成日期
   */
  public static String formatTime(String nowTime) {
    // parseLong throws NumberFormatException for null or non-digit input, and that exception is
    // not caught here.
    Long time = Long.parseLong(nowTime);
    String times;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      // Formatting, parsing and formatting again yields the same text as a single format, in the
      // device's default time zone. For example, "0" gives "1970-01-01 00:00:00" when that zone is
      // UTC.
      times = sdf.format(sdf.parse(sdf.format(time)));
    } catch (ParseException e) {
      e.printStackTrace();
      times = null;
    }

    return times;
  }

  /**
   * Each call must follow an earlier openDatabase. Only the call that brings the count to zero
   * closes the shared handle, so other users still holding it keep working. Any exception, such as
   * one from a null handle, is discarded.
   */
  public synchronized void close() {
    try {
      if (this.openCount.decrementAndGet() == 0) {
        this.database.close();
        log("真的进行了 close");
      } else {
        log("atomicInteger!=0 close 没有处理");
      }
    } catch (Exception e) {
    }
  }

  /**
   * Returns true when at least one row has this order id; the loop only logs the matches. Any
   * failure returns false.
   */
  public boolean hasOrder(String orderId) {
    log("查询本地数据库是否存在订单-开始");
    boolean result_ok = false;

    try {
      SQLiteDatabase db = this.openDatabase();
      String whereClause = "__orderid=?";
      log("selectOneStartPucrchase whereClause:" + whereClause);
      Cursor cursor = db.query("verorder_table", new String[]{"__orderid"}, whereClause,
          new String[]{orderId}, null, null, null, null);
      boolean found = false;
      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          log("查询本地数据库存在订单 orderid:" + cursor.getString(cursor.getColumnIndex("__orderid")));
          found = true;
        }
      }

      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e) {
          log("cursor.close error:" + e.getLocalizedMessage());
        }
      }

      // Releases the reference taken by openDatabase, after the cursor is closed.
      this.close();
      log("查询本地数据库是否存在订单-结束");
      result_ok = found;
    } catch (Exception e) {
      log("select error:" + e.getLocalizedMessage());
    }

    return result_ok;
  }

  /**
   * Inserts without checking for an existing row, and the table has no unique constraint on
   * __orderid, so a second call with the same id adds a second row.
   */
  public boolean insertOrder(String orderId, long createtime, GooglePurchase purchase) {
    log("插入一条待验证订单-开始");
    boolean result = false;

    try {
      SQLiteDatabase db = this.openDatabase();
      String purchaseToken = purchase.getPurchaseToken();
      String purchaseJson = this.purchaseToJson(purchase);
      int state = purchase.getState();
      int purchaseState = purchase.getPurchaseState();
      log("saveVerifyData insert orderid:" + orderId + " create_time:" + createtime + " state:"
          + state + " purchaseState:" + purchaseState + "purchase:" + purchaseJson);
      ContentValues values = new ContentValues();
      values.put("__creattime", createtime);
      values.put("__orderid", orderId);
      values.put("__purchasetoken", purchaseToken);
      // A value of 0 marks the row as unverified. getEarliestFailedOrder selects rows still at 0,
      // and updateVerifyStatus sets 1.
      values.put("__ver_status", 0);
      values.put("__state", state);
      values.put("__skutype", purchase.getSkuType());
      values.put("__purchaseState", purchaseState);
      values.put("__purchase", purchaseJson);
      db.insert("verorder_table", null, values);
      this.close();
      // True only means no exception was thrown. The row id returned by insert is not checked.
      result = true;
      log("插入一条待验证订单-完成");
    } catch (Exception e) {
      this.logError("saveVerifyData insert error:" + e.getMessage());
    }

    return result;
  }

  /**
   * Updates every row with this order id, marking it verified and overwriting token, state,
   * purchase state and JSON, while __creattime and __skutype are kept. It returns true even when
   * no row matched, because the update count is not read.
   */
  public boolean updateVerifyStatus(String orderId, GooglePurchase purchase) {
    log("更新订单验证状态-开始");
    boolean result = false;

    try {
      String purchaseToken = purchase.getPurchaseToken();
      String purchaseJson = this.purchaseToJson(purchase);
      int state = purchase.getState();
      int purchaseState = purchase.getPurchaseState();
      log("updateVerStatus orderid:" + orderId + " state:" + state + " purchaseState:"
          + purchaseState + "purchase:" + purchaseJson);
      SQLiteDatabase db = this.openDatabase();
      ContentValues values = new ContentValues();
      values.put("__ver_status", 1);
      values.put("__state", state);
      values.put("__purchasetoken", purchaseToken);
      values.put("__purchaseState", purchaseState);
      values.put("__purchase", purchaseJson);
      String whereClause = "__orderid=?";
      log("updateVerStatus whereClause:" + whereClause);
      db.update("verorder_table", values, whereClause, new String[]{orderId});
      this.close();
      result = true;
      log("更新订单验证状态-结束");
    } catch (Exception e) {
      this.logError("updateVerStatus error:" + e.getMessage());
    }

    return result;
  }

  /**
   * Synchronized together with close so that a count change and its fetch or close of the handle
   * cannot interleave. The first caller after the count reaches zero gets a fresh writable
   * database, and later callers share it.
   */
  public synchronized SQLiteDatabase openDatabase() {
    if (this.openCount.incrementAndGet() == 1) {
      this.database = dbHelper.getWritableDatabase();
      log("atomicInteger==1 获取写入对象");
    } else {
      log("atomicInteger！=1 直接返回对象");
    }

    return this.database;
  }

  /**
   * Builds one readable line per row and also logs it. The list is empty when the table is empty.
   * If a row fails partway, for example in formatTime, the lines added before it are still
   * returned.
   */
  public ArrayList<String> listOrders() {
    ArrayList<String> result = new ArrayList<>();

    try {
      SQLiteDatabase db = this.openDatabase();
      Cursor cursor = db.query("verorder_table", null, null, null, null, null, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        String info = "";

        while (cursor.moveToNext()) {
          int index = cursor.getInt(cursor.getColumnIndex("__id"));
          int verstatus = cursor.getInt(cursor.getColumnIndex("__ver_status"));
          int state = cursor.getInt(cursor.getColumnIndex("__state"));
          int pstate = cursor.getInt(cursor.getColumnIndex("__purchaseState"));
          String orderid = cursor.getString(cursor.getColumnIndex("__orderid"));
          String purchase = cursor.getString(cursor.getColumnIndex("__purchase"));
          // The INTEGER creation time is read as its decimal text so that formatTime can parse it.
          String create = cursor.getString(cursor.getColumnIndex("__creattime"));
          String skutype = cursor.getString(cursor.getColumnIndex("__skutype"));
          String sku = "";
          if (purchase != null) {
            sku = describeOrder(purchase);
          }

          info = "编号:" + index + "创建时间：" + formatTime(create) + " sku:" + sku + " 订单:"
              + orderid + " 类型:" + skutype + " 验证状态 1【已验证】：" + verstatus + " 验证结果：" + state
              + " 内购结果：" + pstate;
          log(info);
          result.add(info);
        }
      }

      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e) {
          log("cursor.close error:" + e.getLocalizedMessage());
        }
      }

      this.close();
    } catch (Exception e) {
      e.printStackTrace();
      log("select error:" + e.getLocalizedMessage());
    }

    return result;
  }

  /**
   * Picks the row with the smallest __creattime among those with status 0. With the limit of "1",
   * the loop runs at most once. The result holds the string values __creattime, __orderid and
   * __purchase, and is null when no row matches or the query fails.
   */
  public JSONObject getEarliestFailedOrder() {
    log("查询最早验证失败订单-开始");
    JSONObject result = null;

    try {
      SQLiteDatabase db = this.openDatabase();
      // SQLite applies the column's integer affinity to the text '0', so rows stored with 0 match.
      String whereClause = "__ver_status='0'";
      log("selectOneStartPucrchase whereClause:" + whereClause);
      String orderBy = "__creattime asc";
      log("selectOneStartPucrchase orderBy:" + orderBy);
      Cursor cursor = db.query("verorder_table",
          new String[]{"__orderid", "__purchase", "__creattime"}, whereClause, null, null, null, orderBy,
          "1");
      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          String orderid = cursor.getString(cursor.getColumnIndex("__orderid"));
          String purchase = cursor.getString(cursor.getColumnIndex("__purchase"));
          String create = cursor.getString(cursor.getColumnIndex("__creattime"));

          try {
            JSONObject order = new JSONObject();
            result = order;
            // putOpt skips null values, so a null column leaves its key out.
            order.putOpt("__creattime", create);
            order.putOpt("__orderid", orderid);
            order.putOpt("__purchase", purchase);
            log("当前查询最早验证失败订单,创建时间：" + create + " 订单id:" + orderid + " 谷歌信息：" + purchase);
            log("当前查询最早验证失败订单 json:" + order.toString());
          } catch (Exception e) {
            log("cursor error:" + e.getLocalizedMessage());
          }
        }
      }

      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e) {
          log("cursor.close error:" + e.getLocalizedMessage());
        }
      }

      this.close();
      log("查询最早验证失败订单-结束");
    } catch (Exception e) {
      log("select error:" + e.getLocalizedMessage());
    }

    return result;
  }

  /**
   * Initialized on the first getInstance call, so only one instance is created, and only when
   * first needed.
   */
  abstract static class OrderVerifyDaoHolder {

    private static final OrderVerifyDao instance = new OrderVerifyDao();
  }
}
