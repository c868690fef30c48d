package com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.util.ListMap;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Data Container for FMTP Field of SDP Announcement.
 */
public class FmtpData {

    private final static String LOG_TAG = "FmtpData";

    private ListMap<String, String> _dataTree;

    /**
     * Constructor taking fmtp field.
     *
     * @param fmtp fmtp field
     */
    public FmtpData(String fmtp) {
        Log.d(LOG_TAG, "FmtpData()::FMTP=" + fmtp);
        // create data tree
        _dataTree = new ListMap<>(30, 10);
        // find parameters
        if (fmtp.startsWith("a=fmtp")) {
            fmtp = fmtp.substring(fmtp.indexOf(" "));
        }
        String[] parts = fmtp.split(";");
        for (String part : parts) {
            part = part.trim();
            int index = part.indexOf("=");
            if (index < 0) {
                continue;
            }
            String key = part.substring(0, index);
            String value = part.substring(index + 1);
            add(key, value);
        }
        printDataTree();
    }

    private void printDataTree() {
        Set<Map.Entry<String, List<String>>> entries = _dataTree.entrySet();
        for (Map.Entry<String, List<String>> entry : entries) {
            Log.d(LOG_TAG, entry.getKey() + ": " + entry.getValue());
        }
    }

    /**
     * Add an entry to the map of entries.
     *
     * @param key   entry name
     * @param value entry value
     */
    public void add(String key, String value) {
        _dataTree.put(key.toLowerCase(), value);
    }

    /**
     * Does this map contain any entries with the given key
     *
     * @param key name to check
     * @return true if contains key else false
     */
    public boolean containsKey(String key) {
        return _dataTree.containsKey(key.toLowerCase());
    }

    /**
     * Get the list for the entry with given key.
     *
     * @param key entry name
     * @return list for entry name
     */
    public List<String> get(String key) {
        return _dataTree.get(key.toLowerCase());
    }

    /**
     * Get the first entry of {@link FmtpData#get(String)}
     *
     * @param key entry name
     * @return a String or null
     */
    public String getFirst(String key) {
        List<String> list = _dataTree.get(key.toLowerCase(Locale.US));
        if (list == null || list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Set an entry with the specified name and value.
     *
     * @param key   name
     * @param value value
     */
    public void set(String key, String value) {
        _dataTree.set(key.toLowerCase(), value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : _dataTree.entrySet()) {
            for (String value : entry.getValue()) {
                builder.append(entry.getKey()).append(": ").append(value).append("\r\n");
            }
        }
        return builder.toString();
    }
}
