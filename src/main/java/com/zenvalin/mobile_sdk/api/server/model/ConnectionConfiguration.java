/*
 * Holds the three server answers needed before adding a camera (device types, slot quota,
 * subscription capabilities) and answers questions from them. Slot and capability checks throw
 * IllegalStateException when their input was not supplied. isAddNuboAllowed and isAddPnpAllowed
 * combine the slot check with one capability flag. Device lookups walk the device type list in
 * order, take the first match, and return -1, null or false when nothing matches.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.zenvalin.mobile_sdk.camera_core.data.Device;

import java.util.List;

public class ConnectionConfiguration {

    public CameraSlotsConfiguration _cameraSlotsConfiguration;

    public List<DeviceType> _deviceTypes;

    public SubscriptionCapabilities _subscriptionCapabilities;

    public ConnectionConfiguration(List<DeviceType> deviceTypes, CameraSlotsConfiguration cameraSlotsConfiguration, SubscriptionCapabilities subscriptionCapabilities) {
        _deviceTypes = deviceTypes;
        _cameraSlotsConfiguration = cameraSlotsConfiguration;
        _subscriptionCapabilities = subscriptionCapabilities;
    }

    /**
     * Matches on deviceTypeId; when no type matches the result is null, and
     * isCameraConfigurationRequired then returns false.
     */
    private String getApiFamilyId(Device device) {
        for (DeviceType d : _deviceTypes) {
            if (d.deviceTypeId == device.getTypeId()) {
                return d.localConnection.apiFamilyId;
            }
        }
        return null;
    }

    public boolean areSlotsAvailable() throws IllegalStateException {
        if (_cameraSlotsConfiguration == null) {
            throw new IllegalStateException("CameraSlotsConfiguration is null");
        }
        // Example: 3 slots with 2 used gives true; 3 used gives false.
        return _cameraSlotsConfiguration.getUsed() < _cameraSlotsConfiguration.getSlots();
    }

    public boolean canAddNubo() throws IllegalStateException {
        if(_subscriptionCapabilities == null) {
            throw new IllegalStateException("SubscriptionCapabilities is null");
        }
        return _subscriptionCapabilities.canAddNubo();
    }

    /**
     * Returns the id of the first doorbell type in list order, or -1 when none exists.
     */
    public int getDoorbellDeviceTypeId() throws IllegalStateException {
        if (_deviceTypes == null) {
            throw new IllegalStateException("_deviceTypes is null");
        }

        for (DeviceType deviceType : _deviceTypes) {
            if (deviceType.isDoorbell()) {
                return deviceType.deviceTypeId;
            }
        }
        return -1;
    }

    /**
     * region is compared case-sensitively with each Nubo type's getRegion, so it should be one of
     * the DeviceType REGION constants; a Nubo type with an unrecognized model has region "".
     */
    public int getNuboDeviceTypeId(String region) throws IllegalStateException {
        if (_deviceTypes == null) {
            throw new IllegalStateException("DeviceTypes is null");
        }

        for (DeviceType deviceType : _deviceTypes) {
            if (deviceType.isNubo()) {
                if (deviceType.getRegion().equals(region)) {
                    return deviceType.deviceTypeId;
                }
            }
        }
        return -1;
    }

    /**
     * True when any type has the device's display model and brand, both compared case-sensitively,
     * and also has addByMacMandatory set.
     */
    public boolean isAddByMacMandatory(Device device) {

        for (DeviceType d : _deviceTypes) {
            if (d.display.model.equals(device.getDeviceModelInfo().getModel()) &&
                    d.display.brand.equals(device.getDeviceModelInfo().getBrand()) && d.addByMacMandatory) {
                return true;
            }
        }
        return false;
    }

    /**
     * The capability null check runs first, then areSlotsAvailable, so a missing slot
     * configuration still throws when capabilities are present.
     */
    public boolean isAddNuboAllowed() throws IllegalStateException {
        if(_subscriptionCapabilities == null) {
            throw new IllegalStateException("SubscriptionCapabilities is null");
        }
        return areSlotsAvailable() && canAddNubo();
    }

    /**
     * After the same slot check, reads canAddPnp straight from the capabilities rather than
     * through a helper like canAddNubo.
     */
    public boolean isAddPnpAllowed() throws IllegalStateException {
        if(_subscriptionCapabilities == null) {
            throw new IllegalStateException("SubscriptionCapabilities is null");
        }
        return areSlotsAvailable() && _subscriptionCapabilities.canAddPnp();
    }

    public boolean isCameraConfigurationRequired(Device device) {
        String apiFamilyId = getApiFamilyId(device);

        // The constant is on the left of equals, so a null family id yields false instead of
        // throwing.
        return "CloudCamera".equals(apiFamilyId);
    }

}
