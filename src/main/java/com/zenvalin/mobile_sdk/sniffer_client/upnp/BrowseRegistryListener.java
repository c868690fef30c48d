/*
 * Turns jUPnP registry events for local and remote devices into camera Device objects and passes
 * them to an optional UpnpSniffer listener. Local add, remote add, discovery start and update all
 * report onCameraAdded, while local removal, remote removal and failed discovery report
 * onCameraRemoved. Each event first runs prepareCameraDevice, which reads manufacturer, model
 * number, model name, presentation URI and MAC from the device details and throws
 * IllegalArgumentException when any is missing. The two dispatch methods catch that exception, log
 * it and skip the listener. The MAC comes from the serial number, or from the ARP cache keyed by
 * the URI host.
 */
package com.zenvalin.mobile_sdk.sniffer_client.upnp;

import android.text.TextUtils;

import com.zenvalin.mobile_sdk.camera_core.data.Address;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.data.DeviceModelInfo;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.sniffer_client.SnifferUtils;

import java.net.URI;

import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

public class BrowseRegistryListener extends DefaultRegistryListener {
    private static final String LOG_TAG = "BrowseRegistryListener";
    /**
     * May be null; the dispatch methods check it, so devices are still parsed and errors logged
     * even when nobody listens.
     */
    private UpnpSniffer.UpnpSnifferListener _upnpSnifferListener;

    public BrowseRegistryListener(UpnpSniffer.UpnpSnifferListener upnpSnifferListener) {
        _upnpSnifferListener = upnpSnifferListener;
    }

    @Override
    public void localDeviceAdded(Registry registry, LocalDevice device) {
        onDeviceAdded(device);
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        onDeviceRemoved(device);
    }

    public void onDeviceAdded(org.jupnp.model.meta.Device device) {
        try {
            // Runs before the listener check, so a device with incomplete details is logged and
            // dropped whether or not a listener is set.
            Device cameraDevice = prepareCameraDevice(device);
            if (_upnpSnifferListener != null) {
                _upnpSnifferListener.onCameraAdded(cameraDevice);
            }
        } catch (IllegalArgumentException exception) {
            Log.e(LOG_TAG, "Failed to process device: " + exception.getMessage());
        }
    }

    public void onDeviceRemoved(org.jupnp.model.meta.Device device) {
        try {
            // Builds a fresh Device the same way as an add instead of looking up one reported
            // earlier; if the details are now incomplete, the removal is only logged.
            Device cameraDevice = prepareCameraDevice(device);
            if (_upnpSnifferListener != null) {
                _upnpSnifferListener.onCameraRemoved(cameraDevice);
            }
        } catch (IllegalArgumentException exception) {
            Log.e(LOG_TAG, "Failed to process device: " + exception.getMessage());
        }
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        onDeviceAdded(device);
    }

    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
        // ex may be null; the message then falls back to fixed text, and the null is still passed
        // to Log.e as the throwable.
        Log.e(LOG_TAG, String.format("Discovery failed of device [%s]: %s",
                device.getDisplayString(),
                (ex != null ? ex.getMessage() : "Could not retrieve device/service descriptors")), ex);
        // Reported as a removal, so an add already sent from remoteDeviceDiscoveryStarted is
        // withdrawn.
        onDeviceRemoved(device);
    }

    @Override
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        // Details may still be incomplete at discovery start; the add is then only logged, and
        // later add or update events run the same path again. One device can therefore reach
        // onCameraAdded several times.
        onDeviceAdded(device);
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        onDeviceRemoved(device);
    }

    @Override
    public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
        onDeviceAdded(device);
    }

    /**
     * Construct a Device from provided device parameters
     *
     * @param deviceManufacturer the device manufacturer
     * @param deviceModelName    the device model name
     * @param deviceModelNumber  the device model number
     * @param localURI           the device local URI
     * @param macAddress         the device MAC address
     * @return the constructed Device
     */
    private Device prepareCameraDevice(String deviceManufacturer,
                                       String deviceModelName,
                                       String deviceModelNumber,
                                       String localURI,
                                       String macAddress) {

        Address address = new Address(localURI, "", macAddress);
        // Only manufacturer and model number are stored; the model name is checked and used for
        // the MAC rule but not kept.
        DeviceModelInfo model = new DeviceModelInfo(deviceManufacturer, deviceModelNumber);
        return new Device(address, model, 0);
    }

    private Device prepareCameraDevice(org.jupnp.model.meta.Device device) throws IllegalArgumentException {
        DeviceDetails details = device.getDetails();
        // Without details no field can be read, so the device is rejected before any lookup.
        if (details == null) {
            throw new IllegalArgumentException(String.format("Device details are unavailable for device [%s]", device.getDisplayString()));
        }

        // Grab the manufacturer
        String deviceManufacturer = details.getManufacturerDetails().getManufacturer();
        if (TextUtils.isEmpty(deviceManufacturer)) {
            throw new IllegalArgumentException(String.format("Manufacturer is unavailable for device [%s]", device.getDisplayString()));
        }

        // Next lets grab the model number
        String deviceModelNumber = details.getModelDetails().getModelNumber();
        if (TextUtils.isEmpty(deviceModelNumber)) {
            throw new IllegalArgumentException(String.format("Model number is unavailable for device [%s]", device.getDisplayString()));
        }

        // Next lets grab the model name
        String deviceModelName = details.getModelDetails().getModelName();
        if (TextUtils.isEmpty(deviceModelName)) {
            throw new IllegalArgumentException(String.format("Model name is unavailable for device [%s]", device.getDisplayString()));
        }

        // Next lets grab the local URI
        URI localURI = details.getPresentationURI();
        if (localURI == null) {
            throw new IllegalArgumentException(String.format("Local URI is unavailable for device [%s]", device.getDisplayString()));
        }

        // Next lets grab the MAC address
        String macAddress;
        // BL-C and BB-HC models always take the MAC address from the arp cache
        if (!deviceModelNumber.contains("BL-C")
                && !deviceModelName.contains("BL-C")
                && !deviceModelNumber.contains("BB-HC")
                && !deviceModelName.contains("BB-HC")) {
            // The serial number is taken as the MAC; its format is normalized further down.
            macAddress = details.getSerialNumber();
            if (TextUtils.isEmpty(macAddress)) {
                // Lets use ARP cache since it wasn't retrieved from device description
                Log.w(LOG_TAG, "Device details lacks MAC address, trying arp cache...");
                // Returns null when the host is null or no ARP row matches with a delimited MAC,
                // which the empty check below turns into an exception.
                macAddress = SnifferUtils.getMacFromArpCache(localURI.getHost());
            }
        } else {
            // These models skip the serial number entirely, even when it is present.
            macAddress = SnifferUtils.getMacFromArpCache(localURI.getHost());
        }

        if (TextUtils.isEmpty(macAddress)) {
            throw new IllegalArgumentException(String.format("MAC address is unavailable for device [%s]", device.getDisplayString()));
        }

        // Create a new URI as we may need to prepend the scheme
        URI uri;
        if (localURI.getScheme() == null) {
            uri = URI.create("http://" + localURI.toString());
        } else {
            uri = localURI;
        }

        // A serial of "163012345678" has no colon and even length, so it becomes
        // "16:30:12:34:56:78"; "aa-bb-cc-dd-ee-01" becomes "AA:BB:CC:DD:EE:01". An odd-length
        // value passes unchanged, while an even-length value that matches neither pattern throws
        // and the device is dropped.
        String newMacAddress = macAddress;
        // Example IP - 192.168.1.222, MAC - 163012345678
        if (!macAddress.contains(":") && macAddress.length() % 2 == 0) {
            newMacAddress = SnifferUtils.getFormattedMacAddress(macAddress, ":");
        }

        // Finally, lets create the Device from the above gathered parameters
        Device cameraDevice = prepareCameraDevice(
                deviceManufacturer,
                deviceModelName,
                deviceModelNumber,
                uri.toString(),
                newMacAddress);
        if (cameraDevice == null) {
            throw new IllegalArgumentException(String.format("Device [%s] is not Panasonic or Axis", device.getDisplayString()));
        }

        return cameraDevice;
    }
}
