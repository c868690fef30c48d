package com.zenvalin.mobile_sdk.sniffer_client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Pattern;

/**
 * Static helpers for Wi‑Fi state and MAC address handling. The class holds no state.
 */
public class SnifferUtils {
    private static final String TAG = "SnifferUtils";
    // Example MAC address - AA:BB:CC:DD:EE:01
    private static final String REGEX_DELIMITED_MAC = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$";
    // Example MAC address - AABBCCDDEE01
    private static final String REGEX_STRIPPED_MAC = "^([0-9A-Fa-f]{12})$";

    /**
     * The annotation carries no runtime data. It only groups the two delimiter strings used when
     * reformatting MAC addresses.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Delimiter {
        String Semicolon = ":";
        String Dash = "-";
    }

    public static boolean checkIfWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        // Queries the Wi‑Fi network type only. The result is true only when that network reports
        // connected.
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * Get a formatted MAC address by the provided MAC address and delimiter
     *
     * @param macAddress MAC address
     * @param delimiter  delimiter to use
     * @return formatted MAC address
     */
    public static String getFormattedMacAddress(@NonNull String macAddress, @NonNull String delimiter) {
        // Empty input is returned unchanged. Any other input that matches neither pattern throws.
        if (macAddress.length() == 0) {
            return macAddress;
        }

        if (Pattern.matches(REGEX_STRIPPED_MAC, macAddress)) {
            StringBuilder builder = new StringBuilder();
            int start = 0;
            // For a 12-digit input, i runs 2, 4, …, 12 and the delimiter goes only between pairs.
            // For example, "aabbccddee01" with ":" gives "AA:BB:CC:DD:EE:01".
            for (int i = 2; i < macAddress.length() + 2; i += 2) {
                builder.append(macAddress.substring(start, i));
                if (i < macAddress.length()) {
                    builder.append(delimiter);
                }

                start += 2;
            }

            return builder.toString().toUpperCase();
        } else if (Pattern.matches(REGEX_DELIMITED_MAC, macAddress)) {
            // Both delimiter kinds are replaced, so mixed input such as "aa-bb:cc-dd:ee-01"
            // becomes uniformly delimited and upper case.
            return macAddress.replace(Delimiter.Dash, delimiter).replace(Delimiter.Semicolon, delimiter).toUpperCase();
        } else {
            throw new IllegalArgumentException("Malformed MAC: " + macAddress);
        }
    }

    /**
     * Get a stripped MAC address by the provided MAC address
     *
     * @param macAddress MAC address
     * @return stripped MAC address
     */
    public static String getStrippedMacAddress(@NonNull String macAddress) {
        // There is no validation: any string is accepted, and only ':' and '-' are removed. For
        // example, "aa:bb-cc" gives "AABBCC".
        return macAddress
                .replace(Delimiter.Dash, "")
                .replace(Delimiter.Semicolon, "").toUpperCase();
    }

    /**
     * Get MAC address from the system arp cache (/proc/net/arp)
     *
     * @param deviceIpAddress device's IP address
     * @return MAC address
     */
    public static String getMacFromArpCache(String deviceIpAddress) {
        if (deviceIpAddress == null) {
            return null;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));

            String line;
            while ((line = reader.readLine()) != null) {
                // Column definitions are - IP address HW type Flags HW address Mask Device
                String[] outputColumns = line.split(" +");
                // The header row and short or blank rows never reach the IP comparison, because
                // column 0 must equal the IP and rows need four columns.
                if (outputColumns.length < 4) {
                    continue;
                }

                // Compare IP addresses
                if (deviceIpAddress.equals(outputColumns[0])) {
                    String macAddress = outputColumns[3];
                    // Only a six-octet value delimited by ':' or '-' is returned. Otherwise
                    // scanning continues with later rows.
                    if (Pattern.matches(REGEX_DELIMITED_MAC, macAddress)) {
                        return macAddress;
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "getMacFromArpCache()::Failed to read arp cache: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.w(TAG, "getMacFromArpCache()::Failed to close reader: " + e.getMessage());
                }
            }
        }

        // Null means the IP was not found or the file could not be read. Callers must treat null
        // as "no MAC".
        return null;
    }
}
