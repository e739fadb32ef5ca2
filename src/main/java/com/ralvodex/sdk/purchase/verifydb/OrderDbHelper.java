/*
 * Keeps one shared SQLiteOpenHelper for a version-1 database with a single table of purchases
 * awaiting verification. getInstance stores the application context first, then reads the holder
 * class, whose static initializer builds the only helper from that stored context. The first call
 * must pass a non-null context, because the holder is initialized once, on first access.
 */
package com.ralvodex.sdk.purchase.verifydb;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class OrderDbHelper extends SQLiteOpenHelper {
  private static Context appContext;

  private OrderDbHelper(Context context) {
    super(context, "yifan_gp_ver", null, 1);
  }

  public static OrderDbHelper getInstance(Context context) {
    if (OrderDbHelper.appContext == null) {
      // Only the first call sets the context. Later contexts are ignored, and a null context here
      // throws NullPointerException.
      OrderDbHelper.appContext = context.getApplicationContext();
    }

    return OrderDbHelperHolder.instance;
  }

  public void onCreate(SQLiteDatabase db) {
    try {
      db.execSQL(
          "CREATE TABLE verorder_table (__id INTEGER PRIMARY KEY AUTOINCREMENT,__orderid TEXT, __purchasetoken TEXT, __creattime INTEGER NOT NULL, __ver_status INTEGER NOT NULL,  __state INTEGER NOT NULL,  __purchaseState INTEGER NOT NULL,  __skutype TEXT,  __purchase TEXT )");
    } catch (SQLException e) {
      e.printStackTrace();
    }

  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any version change drops every stored row before the table is recreated empty.
    db.execSQL("DROP TABLE IF EXISTS verorder_table");
    db.execSQL(
        "CREATE TABLE verorder_table (__id INTEGER PRIMARY KEY AUTOINCREMENT,__orderid TEXT, __purchasetoken TEXT, __creattime INTEGER NOT NULL, __ver_status INTEGER NOT NULL,  __state INTEGER NOT NULL,  __purchaseState INTEGER NOT NULL,  __skutype TEXT,  __purchase TEXT )");
  }

  public static abstract class OrderDbHelperHolder {

    /**
     * Runs once, when the holder is first accessed, and reads appContext at that moment.
     */
    private static final OrderDbHelper instance = new OrderDbHelper(appContext);
  }
}
