/*
 * The account's camera slot quota: total slots and slots used;
 * ConnectionConfiguration.areSlotsAvailable allows another camera only while used is below slots.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

public class CameraSlotsConfiguration {

    @SerializedName("slots")
    private int _slots;

    @SerializedName("used")
    private int _used;

    public int getSlots() {
        return _slots;
    }

    public int getUsed() {
        return _used;
    }

    @Override
    public String toString() {
        return "{" + "_slots=" + _slots + ", _used=" + _used + '}';
    }
}
