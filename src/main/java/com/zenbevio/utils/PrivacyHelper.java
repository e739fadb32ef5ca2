/*
 * Shows a one-time consent dialog that cannot be dismissed, and remembers acceptance in the "data"
 * preferences file. ShowPrivacyPolicyIfNeed returns at once when the flag is already set.
 * Otherwise it builds the dialog: the Accept button stores the flag and notifies the listener, and
 * two link buttons open policy pages through OpenUrl and the null-checked startActivity without
 * closing the dialog.
 */
package com.zenbevio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

public class PrivacyHelper
{
    private static void OpenUrl(String url, Context context)
    {
        // 创建一个Intent
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 设置Intent的数据
        intent.setData(Uri.parse(url));
        // 启动Activity
        startActivity(context, intent);
    }

    public static void ShowPrivacyPolicyIfNeed(final Context context, final IPrivacyResultListener privacyResultListener)
    {
        final SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        boolean isAccept = preferences.getBoolean("isAcceptPrivacyPolicyKey", false);
        // Already accepted, so the method returns without calling the listener. The callback fires
        // only in the session where Accept is pressed.
        if(isAccept)
        {
           return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        TextView dialogTitle = new TextView(context);
        dialogTitle.setText("Notice");
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextSize(22);
        dialogTitle.setPadding(10, 20, 10, 10);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.getPaint().setFakeBoldText(true);
        // Because the dialog is not cancelable and the link buttons keep it open, Accept is the
        // only way to close it.
        alertDialog.setCancelable(false);
        alertDialog.setCustomTitle(dialogTitle);


        alertDialog.setMessage("To continue playing,you need to confirm that agree our Terms of Service  and have read our Privacy Policy." + "\n");

        // The neutral button keeps the dialog's default dismiss-on-click behaviour, so pressing
        // Accept closes the dialog after this handler runs.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Accept",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.i("privacypolicy","Accept");

                        SharedPreferences.Editor editor = preferences.edit();
                        // The flag is written before the listener runs. apply() updates memory at
                        // once, so a ShowPrivacyPolicyIfNeed call made from inside the listener
                        // already sees consent.
                        editor.putBoolean("isAcceptPrivacyPolicyKey", true);
                        editor.apply();

                        if(privacyResultListener != null)
                        {
                            privacyResultListener.OnResult(true);
                        }
                    }
                });
        // Null listeners here only create the buttons, and their real click handlers are attached
        // in onShow.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Terms of Service",(DialogInterface.OnClickListener) null);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Privacy Policy",(DialogInterface.OnClickListener) null);
        //重设两个链接按钮的点击事件，点击后对话框不关闭
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setTextColor(Color.BLUE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String urlbase = "https://policies.example/view/";
                        final String page = "privacypolicy";
                        OpenUrl(urlbase + page, context);
                        Log.i("privacypolicy", "Privacy Policy");
                    }
                });

                b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(Color.BLUE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String urlbase = "https://policies.example/view/";
                        final String page = "termsofservice/";
                        OpenUrl(urlbase + page, context);
                        Log.i("privacypolicy","Terms of Service");
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * A null intent is ignored. Any other intent is started on the given context, which here is
     * the one passed to ShowPrivacyPolicyIfNeed.
     */
    public static void startActivity(Context context, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(intent == null)
        {
            return;
        }
        context.startActivity(intent);
    }
}
