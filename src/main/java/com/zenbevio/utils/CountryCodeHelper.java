/*
 * Works out a two-letter country code for the device and keeps it in private shared preferences
 * for seven days. getCountryCode reads the cache first. On a miss, detectCountryCode tries the
 * network or SIM operator, then the default locale, then the default time zone, and takes the
 * first answer that is in the fixed set of accepted codes. A detected code is stored with a source
 * tag and timestamp, but the fallback "US" is returned without being stored.
 * setUserSelectedCountryCode writes the same cache entry, and clearCache drops it so the next
 * lookup detects again. Two helpers turn an accepted code into an English or localized country
 * name.
 */
package com.zenbevio.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * 国家码获取工具类
 * 通过多种方式获取用户国家码
 */
public class CountryCodeHelper {
    /**
     * One preferences file holds the code, its source tag and the "cache_time" timestamp, and
     * clearCache wipes the whole file.
     */
    private static final String PREFS_NAME = "country_code_prefs";
    private static final String KEY_CACHED_CODE = "cached_country_code";
    private static final String KEY_CACHED_SOURCE = "cached_country_source";

    // 缓存有效期（7天）
    private static final long CACHE_EXPIRY_MS = 7 * 24 * 60 * 60 * 1000L;

    // 支持的国家码列表（ISO 3166-1 alpha-2）
    private static final Set<String> VALID_COUNTRY_CODES = new HashSet<String>() {
        {
            // 主要国家/地区
            add("CN"); add("US"); add("GB"); add("FR"); add("DE");
            add("JP"); add("KR"); add("RU"); add("IN"); add("BR");
            add("AU"); add("CA"); add("MX"); add("ES"); add("IT");
            add("NL"); add("SE"); add("NO"); add("DK"); add("FI");
            add("CH"); add("AT"); add("BE"); add("PT"); add("IE");
            add("PL"); add("CZ"); add("HU"); add("SK"); add("SI");
            add("GR"); add("TR"); add("SA"); add("AE"); add("IL");
            add("SG"); add("MY"); add("TH"); add("VN"); add("ID");
            add("PH"); add("NZ"); add("ZA"); add("EG"); add("NG");
            add("KE"); add("AR"); add("CL"); add("CO"); add("PE");
        }
    };

    /**
     * 获取国家码（带缓存）
     * @param activity 上下文
     * @return 国家码字符串，如 "CN", "US" 等
     */
    public static String getCountryCode(Context activity) {
        // 1. 首先检查缓存
        String cachedCode = getCachedCountryCode(activity);
        // A cached hit skips detection entirely, so a stored code, whether auto-detected or
        // user-selected, wins until it is older than seven days or cleared.
        if (cachedCode != null) {
            return cachedCode;
        }

        // 2. 尝试自动检测国家码
        String detectedCode = detectCountryCode(activity);
        // Only a real detection is cached. When every source fails, the "US" fallback below is
        // returned without being stored, so each later call runs detection again until one
        // succeeds.
        if (detectedCode != null) {
            cacheCountryCode(activity, detectedCode, "auto_detected");
        }

        // 3. 返回检测结果或默认值
        return detectedCode != null ? detectedCode : "US"; // 默认返回US
    }

    /**
     * 检测国家码（多种方式组合）
     * @param activity 上下文
     * @return 国家码或null
     */
    private static String detectCountryCode(Context activity) {
        // 方式1：尝试通过网络运营商获取
        String operatorCode = getCountryCodeFromTelephony(activity);
        // Each source's result must pass isValidCountryCode, or the next source is tried. A device
        // whose operator reports "jp" under an en_US locale therefore gives JP.
        if (isValidCountryCode(operatorCode)) {
            return operatorCode;
        }

        // 方式2：尝试通过locale获取
        String localeCode = getCountryCodeFromLocale();
        // getCountryCodeFromLocale accepts any two-letter country, so this check filters it to the
        // supported set. A locale of en_ZW gives ZW, which is rejected here, and the time zone is
        // tried next.
        if (isValidCountryCode(localeCode)) {
            return localeCode;
        }

        // 方式3：尝试通过时区推断
        String timeZoneCode = getCountryCodeFromTimeZone();
        if (isValidCountryCode(timeZoneCode)) {
            return timeZoneCode;
        }

        // All three sources failed or gave unsupported codes, so getCountryCode falls back to US.
        return null;
    }

    /**
     * 通过TelephonyManager获取国家码
     * @param activity 上下文
     * @return 国家码或null
     */
    public static String getCountryCodeFromTelephony(Context activity) {
        try {
            // 检查权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // 优先获取网络国家码（反映实际运营商所在国家）
                String networkCode = tm.getNetworkCountryIso();
                // TelephonyManager reports lowercase ISO codes such as "gb". The check compares
                // case-insensitively and the return is uppercased, giving "GB". A missing or
                // unsupported network code falls through to the SIM country.
                if (isValidCountryCode(networkCode)) {
                    return networkCode.toUpperCase(Locale.ROOT);
                }

                // 备用：获取SIM卡国家码
                String simCode = tm.getSimCountryIso();
                if (isValidCountryCode(simCode)) {
                    return simCode.toUpperCase(Locale.ROOT);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and turned into null, so detection continues with the
            // locale.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过系统locale获取国家码
     * @return 国家码或null
     */
    public static String getCountryCodeFromLocale() {
        try {
            Locale locale = Locale.getDefault();
            String country = locale.getCountry();
            // Only the length is checked here. Membership in the supported set is left to the
            // caller, and a locale with no country part returns null.
            if (country != null && country.length() == 2) {
                return country.toUpperCase(Locale.ROOT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过时区推断国家码
     * @return 国家码或null
     */
    public static String getCountryCodeFromTimeZone() {
        try {
            TimeZone timeZone = TimeZone.getDefault();
            // Matching is on the lowercased ID: "us/" IDs and the US's own "america/" zones map
            // to US; other zones of the Americas and unlisted zones give null.
            String id = timeZone.getID().toLowerCase(Locale.ROOT);

            // 常见时区到国家的映射
            if (id.contains("asia/shanghai") || id.contains("beijing")) {
                return "CN";
            } else if (id.contains("us/") || id.matches("america/(new_york|detroit|chicago|menominee|denver|boise|phoenix"
                    + "|los_angeles|anchorage|juneau|sitka|metlakatla|yakutat|nome|adak|indiana/.*|kentucky/.*|north_dakota/.*)")) {
                return "US";
            } else if (id.contains("europe/london")) {
                return "GB";
            } else if (id.contains("europe/paris")) {
                return "FR";
            } else if (id.contains("europe/berlin")) {
                return "DE";
            } else if (id.contains("asia/tokyo")) {
                return "JP";
            } else if (id.contains("asia/seoul")) {
                return "KR";
            } else if (id.contains("europe/moscow")) {
                return "RU";
            } else if (id.contains("asia/singapore")) {
                return "SG";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 验证国家码是否有效
     * @param code 待验证的国家码
     * @return 是否有效
     */
    public static boolean isValidCountryCode(String code) {
        // Null input and lengths other than two, such as "USA", are rejected before the set
        // lookup. "fr" passes because it is uppercased to "FR" first.
        if (code == null || code.length() != 2) {
            return false;
        }
        return VALID_COUNTRY_CODES.contains(code.toUpperCase(Locale.ROOT));
    }

    /**
     * 获取缓存的国家码
     * @param context 上下文
     * @return 缓存的国家码或null
     */
    private static String getCachedCountryCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // 检查缓存时间
        long cacheTime = prefs.getLong("cache_time", 0);
        // With no saved timestamp the default 0 makes the age equal to the current epoch time, far
        // above 604,800,000 ms, so a fresh install always misses. A code saved exactly seven days
        // ago still counts, since only a strictly larger age expires it.
        if (System.currentTimeMillis() - cacheTime > CACHE_EXPIRY_MS) {
            return null; // 缓存已过期
        }

        String cachedCode = prefs.getString(KEY_CACHED_CODE, null);
        // The stored value is validated again, so a cached code outside the supported set is
        // ignored rather than returned.
        if (isValidCountryCode(cachedCode)) {
            return cachedCode;
        }

        return null;
    }

    /**
     * 缓存国家码
     * @param context 上下文
     * @param countryCode 国家码
     * @param source 来源标识
     */
    private static void cacheCountryCode(Context context, String countryCode, String source) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a getCountryCode call made right after sees the new code. The source tag is stored, but
        // getCachedCountryCode reads back only the code and the timestamp.
        prefs.edit()
                .putString(KEY_CACHED_CODE, countryCode)
                .putString(KEY_CACHED_SOURCE, source)
                .putLong("cache_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * 清除缓存
     * @param context 上下文
     */
    public static void clearCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Removes every key, including the timestamp, so the next getCountryCode runs detection
        // again.
        prefs.edit().clear().apply();
    }

    /**
     * 手动设置国家码（用于应用内用户选择）
     * @param context 上下文
     * @param countryCode 手动选择的国家码
     */
    public static void setUserSelectedCountryCode(Context context, String countryCode) {
        // Invalid codes are ignored without notice. A user choice gets a fresh timestamp and the
        // same seven-day lifetime as a detected code, after which auto-detection replaces it.
        if (isValidCountryCode(countryCode)) {
            cacheCountryCode(context, countryCode.toUpperCase(Locale.ROOT), "user_selected");
        }
    }

    /**
     * 获取国家名称（英文）
     * @param countryCode 国家码
     * @return 国家名称或null
     */
    public static String getCountryName(String countryCode) {
        if (!isValidCountryCode(countryCode)) {
            return null;
        }

        try {
            // An empty language plus the country gives a country-only locale, whose English
            // display name is returned. For example, "DE" gives "Germany".
            Locale locale = new Locale("", countryCode);
            return locale.getDisplayCountry(Locale.ENGLISH);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取本地化的国家名称
     * @param countryCode 国家码
     * @param displayLocale 显示语言
     * @return 本地化的国家名称
     */
    public static String getLocalizedCountryName(String countryCode, Locale displayLocale) {
        if (!isValidCountryCode(countryCode)) {
            return null;
        }

        try {
            Locale locale = new Locale("", countryCode);
            // Same lookup as getCountryName but named in displayLocale. For example, "DE" with
            // Locale.GERMAN gives "Deutschland".
            return locale.getDisplayCountry(displayLocale);
        } catch (Exception e) {
            return null;
        }
    }
}
