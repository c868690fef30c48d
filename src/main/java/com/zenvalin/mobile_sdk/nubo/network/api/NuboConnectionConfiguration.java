/*
 * Extends the shared connection configuration with a carrier table and two secrets, all handed in
 * once through the constructor and read back through getters. The carrier table also backs an APN
 * lookup that matches a SIM's carrier against the table. When no entry matches, the lookup falls
 * back to the SIM's own APN list.
 */
package com.zenvalin.mobile_sdk.nubo.network.api;

import com.zenvalin.mobile_sdk.api.server.model.CameraSlotsConfiguration;
import com.zenvalin.mobile_sdk.api.server.model.ConnectionConfiguration;
import com.zenvalin.mobile_sdk.api.server.model.DeviceType;
import com.zenvalin.mobile_sdk.api.server.model.SubscriptionCapabilities;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.AccessPointName;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;

import java.util.List;

/**
 * Nubo specific version of the connection configuration to initialize and build the network provider.
 */
public class NuboConnectionConfiguration
    extends ConnectionConfiguration
{
    public Carrier[] _carriers = null;
    public String    _cameraSecret = null;
    public String    _clientSecret = null;

    public NuboConnectionConfiguration(List<DeviceType> deviceTypes, CameraSlotsConfiguration cameraSlotsConfiguration,
                                       SubscriptionCapabilities capabilities, Carrier[] carriers,
                                       String cameraSecret, String clientSecret)
    {
        super(deviceTypes, cameraSlotsConfiguration, capabilities);
        _carriers = carriers;
        _cameraSecret = cameraSecret;
        _clientSecret = clientSecret;
    }

    /**
     * A table entry matches only when name, country ISO, MCC and MNC all agree, each compared
     * ignoring case, and the first match in array order wins. For example, a SIM with mcc 310 and
     * mnc 260 whose name differs only in letter case still matches, while one with mnc 261 falls
     * through to its own list.
     */
    public AccessPointName[] getAccessPointNames(Carrier sim)
    {
        for (Carrier carrier : _carriers)
        {
            if (carrier.getName().equalsIgnoreCase(sim.getName()) &&
                carrier.getCountryIso().equalsIgnoreCase(sim.getCountryIso()) &&
                carrier.getMcc().equalsIgnoreCase(sim.getMcc()) &&
                carrier.getMnc().equalsIgnoreCase(sim.getMnc()))
            {
                return carrier.getAccessPointNames();
            }
        }

        return sim.getAccessPointNames();
    }

    public String getCameraSecret()
    {
        return _cameraSecret;
    }

    public Carrier[] getCarriers()
    {
        return _carriers;
    }

    public String getClientSecret()
    {
        return _clientSecret;
    }
}
