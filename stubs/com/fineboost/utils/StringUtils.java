/*
 * Stand-in for fineboost's StringUtils (not served here): the one check the code calls.
 */
package com.fineboost.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
