/*
 * Static bridge that turns JSON strings into maps and forwards them to the YFDataAgent tracking
 * calls. onCreate turns on logging and starts initialization. Only after initialization succeeds
 * does it read the Adjust attribution and record its network and tracker name once. Input that
 * fails to parse becomes a null map, and the tracking call is then skipped, with only a log line.
 */
package com.zenbevio.yifan;

import android.content.Context;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionReadListener;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class YFDataAgentInvoker {
    /**
     * Copies every top-level key with its raw JSON value; nested objects and arrays stay as
     * JSONObject or JSONArray. Any parse error returns null.
     */
    private static Map<String, Object> JsonDataToMap(String jsonData) {
        try {
            Map<String, Object> resultMap = new HashMap<>();
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator<String> iterator = jsonObject.keys();

            while(iterator.hasNext()) {
                String key = iterator.next();
                if (jsonObject.has(key)) {
                    resultMap.put(key, jsonObject.get(key));
                }
            }

            return resultMap;
        } catch (Exception e) {
            Log.e("EASProAgent", "StringDataToMap失败->" + e.getMessage());
            return null;
        }
    }

    /**
     * Parses "k=v" pairs separated by commas. For example, "level=3,mode" gives {level="3",
     * mode=""}, and "k=a=b" keeps only "a". An empty string gives one entry with an empty key and
     * an empty value.
     */
    private static Map<String, Object> StringDataToMap(String jsonData) {
        try {
            Map<String, Object> resultMap = new HashMap<>();
            String[] pairs = jsonData.split(",");
            int count = pairs.length;

            for(int i = 0; i < count; ++i) {
                String splitStr = pairs[i];
                String[] parts = splitStr.split("=");
                String key;
                String value;
                if (parts.length > 1) {
                    key = parts[0];
                    value = parts[1];
                } else {
                    key = parts[0];
                    value = "";
                }

                resultMap.put(key, value);
            }

            return resultMap;
        } catch (Exception e) {
            Log.e("easpro_track", "StringDataToMap失败->" + e.getMessage());
            return null;
        }
    }

    public static void onCreate(Context context) {
        YFDataAgent.setLogSwitch(true);
        YFDataAgent.init(context, new AcquInitCallBack() {
            public void onInitFailed(String message) {
                Log.e("EASProAgent", ">>> MyMainActivity_onInitFailed");
            }

            public void onInitSuccess() {
                Log.i("EASProAgent", ">>> MyMainActivity_onInitSuccess");
                // Requested only after successful initialization, so the attribution is recorded
                // through an initialized agent.
                Adjust.getAttribution(new OnAttributionReadListener() {
                    @Override
                    public void onAttributionRead(AdjustAttribution adjustAttribution) {
                        Log.d("YFDataAgent", "当前获取到的归因数据 onAttributionRead");
                        // The attribution can be null, in which case nothing is recorded and only
                        // the empty result is logged.
                        if (adjustAttribution != null) {
                            // 执行归因成功后的逻辑
                            YFDataAgent.trackAttributionUserOnce(adjustAttribution.network, adjustAttribution.trackerName);
                            Log.d("YFDataAgent", "归因成功 network - " + adjustAttribution.network +
                                    ", trackerName - " + adjustAttribution.trackerName);
                        } else {
                            Log.d("YFDataAgent", "onAttributionRead 当前获取到的归因数据为空");
                        }
                    }
                });
            }
        });
    }

    /**
     * Logs the raw input before parsing, so events dropped for bad JSON still appear in the log.
     */
    public static void trackEvent(String eventID, String jsonData) {
        Log.i("EASProAgent", "trackEvent->" + eventID + " -> " + jsonData);
        Map<String, Object> param = JsonDataToMap(jsonData);
        if (param != null) {
            YFDataAgent.trackEvents(eventID, param);
        }

    }

    /**
     * Like the other track methods, this skips the agent call when the JSON cannot be parsed.
     */
    public static void trackUserAdd(String jsonData) {
        Map<String, Object> param = JsonDataToMap(jsonData);
        if (param != null) {
            YFDataAgent.trackUserAdd(param);
        }

    }

    public static void trackUserSet(String jsonData) {
        Map<String, Object> param = JsonDataToMap(jsonData);
        if (param != null) {
            YFDataAgent.trackUserSet(param);
        }

    }

    public static void trackUserSetOnce(String jsonData) {
        Map<String, Object> param = JsonDataToMap(jsonData);
        if (param != null) {
            YFDataAgent.trackUserSetOnce(param);
        }

    }
}
