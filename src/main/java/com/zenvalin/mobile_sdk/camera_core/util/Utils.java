/*
 * Static helpers for query strings, hex text, argument checks and timestamp text. Query lookup and
 * append both use indexOfQueryKey, so a key only counts when it begins a parameter and is followed
 * by '='. Timestamps use one pattern with millisecond and numeric zone fields. msToUtc and utcToMs
 * share one static UTC formatter, while msToLocal builds a fresh formatter in the default time
 * zone.
 */
package com.zenvalin.mobile_sdk.camera_core.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final SimpleDateFormat UTC_DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.US);

    static {
        UTC_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Value 0–15 of one hex digit in either case, or -1 for any other character, which
     * parseHexBinary rejects as illegal.
     */
    private static int hexToBin(char c) {
        if ('0' <= c && c <= '9') {
            return c - '0';
        }
        if ('A' <= c && c <= 'F') {
            return (c - 'A') + 10;
        }
        if ('a' <= c && c <= 'f') {
            return (c - 'a') + 10;
        }
        return -1;
    }

    /**
     * Index of key where it starts a query parameter, i.e. at the start or after "?" or "&", and
     * is followed by "=". Gives -1 if there is no such parameter.
     */
    private static int indexOfQueryKey(String url, String key) {
        int idx = url.indexOf(key);
        while (idx >= 0) {
            int after = idx + key.length();
            // A key that is the tail of a longer name is not a match: in 'x?ab=1&b=2' with key
            // 'b', the hit at 3 follows 'a' and is skipped, and 7 is returned.
            boolean starts = idx == 0 || url.charAt(idx - 1) == '?' || url.charAt(idx - 1) == '&';
            if (starts && after < url.length() && url.charAt(after) == '=') {
                return idx;
            }
            idx = url.indexOf(key, idx + 1);
        }
        return -1;
    }

    public static String appendUrlQuery(String base_url, String key, String value) {
        // An existing parameter with this key leaves the URL unchanged even if its value differs;
        // a new value is inserted as given, without encoding.
        if (indexOfQueryKey(base_url, key) >= 0) {
            return base_url;
        }
        return String.format("%s%s=%s", new Object[]{base_url + (base_url.contains("?") ? "&" : "?"), key, value});
    }

    public static void checkStringArg(String str, String str_name) throws IllegalArgumentException {
        if (TextUtils.isEmpty(str)) {
            if (str_name == null) {
                str_name = "Argument";
            }
            throw new IllegalArgumentException(String.format("%s cannot be null or empty", new Object[]{str_name}));
        }
    }

    /**
     * Reads the bytes as UTF-8 text, not as hex digits; null only if UTF-8 were unsupported.
     */
    public static String decodeHexBytes(byte[] hex_bytes) {
        try {
            return new String(hex_bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String extractUrlQueryValue(String url, String key) {
        int query_param_start = indexOfQueryKey(url, key);
        if (query_param_start < 0) {
            return null;
        }
        // The value starts just past 'key=' and ends at the first '&' after the key or at the end:
        // in 'x?a=1&b=2', key 'a' gives '1' and key 'b' gives '2'; 'a=' with nothing after gives
        // an empty string.
        int query_tag_end = query_param_start + (key.length() + 1);
        int end_range = url.indexOf("&", query_param_start);
        if (end_range < 0) {
            end_range = url.length();
        }
        return url.substring(query_tag_end, end_range);
    }

    public static String msToLocal(long milliseconds) {
        // Formats in the device's default time zone, with a new formatter for each call.
        return new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.US).format(new Date(milliseconds));
    }

    public static String msToUtc(long milliseconds) {
        return UTC_DATE_FORMAT.format(new Date(milliseconds));
    }

    public static byte[] parseHexBinary(String hex) throws IllegalArgumentException {
        int len = hex.length();
        // Each byte needs two digits, so odd lengths are rejected before any work; a null string
        // throws NullPointerException here.
        if (len % 2 != 0) {
            throw new IllegalArgumentException("hexBinary needs to be even-length: " + hex);
        }
        byte[] out = new byte[(len / 2)];
        int i = 0;
        while (i < len) {
            int h = hexToBin(hex.charAt(i));
            int l = hexToBin(hex.charAt(i + 1));
            if (h == -1 || l == -1) {
                throw new IllegalArgumentException("contains illegal character for hexBinary: " + hex);
            }
            // High digit times 16 plus low digit, cast to a signed byte: '0aFF' gives {10, -1}.
            out[i / 2] = (byte) ((h * 16) + l);
            i += 2;
        }
        return out;
    }

    public static long utcToMs(String utc_time) throws ParseException {
        // Text must match the pattern, including a numeric offset such as +0000, or ParseException
        // is thrown; the offset in the text decides the instant.
        return UTC_DATE_FORMAT.parse(utc_time).getTime();
    }
}
