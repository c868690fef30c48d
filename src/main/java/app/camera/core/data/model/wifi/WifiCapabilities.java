package app.camera.core.data.model.wifi;

/** What a camera's Wi-Fi can do, as the cloud gives it. */
public class WifiCapabilities {

    private boolean disableWifiSupported;
    private boolean multipleNetworksSupported;
    private boolean scanForAvailableWifi;

    /** The camera can turn its Wi-Fi off (and stay online over its mobile connection). */
    public boolean isDisableWifiSupported() {
        return disableWifiSupported;
    }

    /** The camera can know more than one network; otherwise a new one replaces the known one. */
    public boolean isMultipleNetworksSupported() {
        return multipleNetworksSupported;
    }

    /** The camera can scan for the networks around it. */
    public boolean isScanForAvailableWifi() {
        return scanForAvailableWifi;
    }
}
