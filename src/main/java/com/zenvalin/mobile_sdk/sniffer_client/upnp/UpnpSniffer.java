package com.zenvalin.mobile_sdk.sniffer_client.upnp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvalin.mobile_sdk.camera_core.data.Device;

import org.jupnp.android.AndroidUpnpService;

/**
 * Binds SnifferUpnpService and forwards registry changes to a BrowseRegistryListener built on
 * connection.
 */
public class UpnpSniffer {
    private Context _context;
    private UpnpSnifferListener _upnpSnifferListener;
    private boolean _isServiceBound = false;
    private AndroidUpnpService _upnpService;
    private BrowseRegistryListener _registryListener;
    private ServiceConnection _serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            _isServiceBound = true;
            _upnpService = (AndroidUpnpService) service;
            // The current sniffer listener is captured here. Calling setSnifferListener or
            // resetSnifferListener after connecting does not reach this registry listener.
            _registryListener = new BrowseRegistryListener(_upnpSnifferListener);
            // Add the registry listener for registry changes
            _upnpService.getRegistry().addListener(_registryListener);
            // Loop over the existing devices
            for(org.jupnp.model.meta.Device device : _upnpService.getRegistry().getDevices()) {
                // Devices already in the registry are replayed after the listener is added, so
                // none are missed. The search broadcast then follows.
                _registryListener.onDeviceAdded(device);
            }
            // Broadcast a search message for all devices
            _upnpService.getControlPoint().search();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            _isServiceBound = false;
            _upnpService = null;
            _registryListener = null;
        }
    };

    /**
     * A basic interface to notify camera added or removed
     */
    public interface UpnpSnifferListener {
        void onCameraAdded(Device device);
        void onCameraRemoved(Device device);
    }

    public UpnpSniffer(Context context) {
        _context = context;
    }

    /**
     * Refreshes the registry and broadcasts a new search for devices
     */
    public void forceRestart() {
        // No-op until the service has connected.
        if(_upnpService != null) {
            _upnpService.getRegistry().removeAllRemoteDevices();
            _upnpService.getControlPoint().search();
        }
    }

    /**
     * A simple method used to stop local listening to camera devices
     */
    public void resetSnifferListener() {
        _upnpSnifferListener = null;
    }

    /**
     * Method used to set the {@link UpnpSnifferListener} listener
     * @param upnpSnifferListener a reference to the sniffer listener
     */
    public void setSnifferListener(UpnpSnifferListener upnpSnifferListener) {
        _upnpSnifferListener = upnpSnifferListener;
    }

    /**
     * This method will attempt to sniff devices with SSDP
     */
    public void startSniffer() {
        // Lets bind the service and asynchronously receive device updates/changes
        Intent intent = new Intent(_context, SnifferUpnpService.class);
        _isServiceBound = _context.bindService(intent, _serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * This method will attempt to stop sniffing devices with SSDP
     */
    public void stopSniffer() {
        // If we haven't already stopped the sniffer, lets unregister the registry listener
        if(_upnpService != null) {
            // Unregistering before unbinding keeps callbacks from reaching the listener while the
            // service is released.
            _upnpService.getRegistry().removeListener(_registryListener);
        }
        // Lets disconnect from the service after unregistering from listeners
        if(_isServiceBound) {
            // Unbinds whenever a bind request is outstanding, even before onServiceConnected.
            _context.unbindService(_serviceConnection);
            _isServiceBound = false;
        }
    }
}
