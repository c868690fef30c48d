package com.norlenex.nubo.data.model;

import app.camera.core.data.model.network.NetworkState;

/**
 * A camera's Wi-Fi as the cloud gives it: either the camera's state with the network it is
 * connected to, or one network that the camera sees or knows.
 */
public class WifiStatus {

    /** How well the camera receives the network. */
    public enum SignalStrength {
        High, Medium, Low, Unknown
    }

    /** The network's own id (its access point's address), compared without regard to case. */
    private String networkId;
    private String ssid;
    private boolean wifiEnabled;
    private NetworkState connectionState;
    private boolean secured;
    /** Whether the camera has a network set up that it joins. */
    private boolean configured;
    /** 1: a new network, 2: a known network out of reach, 3: a known network in reach. */
    private int networkType;
    private SignalStrength signalStrength = SignalStrength.Unknown;
    /** The network the camera is on. */
    private boolean highlighted;

    public String getNetworkId() {
        return networkId;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public NetworkState getConnectionState() {
        return connectionState;
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isConfigured() {
        return configured;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public SignalStrength getSignalStrength() {
        return signalStrength;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isSameNetwork(WifiStatus other) {
        return networkId != null && networkId.equalsIgnoreCase(other.networkId);
    }

    @Override
    public String toString() {
        return ssid + " (" + networkId + ", type " + networkType + ", " + connectionState + ")";
    }
}
