/*
 * Extends the server's connection configuration with two username/password pairs for a doorbell, a
 * cloud pair and a default pair. Values start null, are set through the setters or the public
 * fields, and are returned as stored by the getters, with no checks.
 */
package com.zenvalin.mobile_sdk.doorbell.network;

import com.zenvalin.mobile_sdk.api.server.model.CameraSlotsConfiguration;
import com.zenvalin.mobile_sdk.api.server.model.ConnectionConfiguration;
import com.zenvalin.mobile_sdk.api.server.model.DeviceType;
import com.zenvalin.mobile_sdk.api.server.model.SubscriptionCapabilities;

import java.util.List;

public class DoorbellConnectionConfiguration extends ConnectionConfiguration {
    /**
     * Public, so callers can bypass the setters; both routes change the same value.
     */
    public String _cloudPassword;
    public String _cloudUsername;
    public String _defaultPassword;
    public String _defaultUsername;

    /**
     * Passes the device types, slot and subscription settings to the superclass; credentials must
     * be set afterwards.
     */
    public DoorbellConnectionConfiguration(List<DeviceType> deviceTypes,
                                           CameraSlotsConfiguration cameraSlotsConfiguration,
                                           SubscriptionCapabilities subscriptionCapabilities) {
        super(deviceTypes, cameraSlotsConfiguration, subscriptionCapabilities);
    }

    public String getCloudPassword() {
        return _cloudPassword;
    }

    public String getCloudUsername() {
        return _cloudUsername;
    }

    public String getDefaultPassword() {
        return _defaultPassword;
    }

    public String getDefaultUsername() {
        return _defaultUsername;
    }

    public void setCloudPassword(String cloudPassword) {
        _cloudPassword = cloudPassword;
    }

    public void setCloudUsername(String cloudUsername) {
        _cloudUsername = cloudUsername;
    }

    public void setDefaultPassword(String defaultPassword) {
        _defaultPassword = defaultPassword;
    }

    public void setDefaultUsername(String defaultUsername) {
        _defaultUsername = defaultUsername;
    }
}
