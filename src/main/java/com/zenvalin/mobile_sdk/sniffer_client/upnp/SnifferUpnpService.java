package com.zenvalin.mobile_sdk.sniffer_client.upnp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.jetty.JettyStreamClientImpl;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Runs the UPnP stack (a jupnp UpnpService) while it is bound, and hands the bound client its
 * registry and control point. The stack searches the phone's networks and reads the descriptions of
 * the devices that answer; it serves nothing, so it runs no HTTP server.
 * <p>
 * jupnp's own setting (system property) {@code org.jupnp.network.useInterfaces} names the network
 * interfaces to use; here it may also name a loopback interface, which jupnp alone never uses, so
 * that runs and tests ("lo") keep every packet on the machine.
 */
public class SnifferUpnpService extends Service {
    private static final String TAG = "SnifferUpnpService";

    private final IBinder _binder = new SnifferBinder();
    private UpnpService _upnpService;
    private WifiManager.MulticastLock _multicastLock;

    @Override
    public void onCreate() {
        super.onCreate();
        // Android drops multicast (the devices' announcements) unless a lock is held.
        _multicastLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createMulticastLock(TAG);
        _multicastLock.acquire();
        _upnpService = new UpnpServiceImpl(new SnifferUpnpServiceConfiguration());
        _upnpService.startup();
    }

    @Override
    public void onDestroy() {
        _upnpService.shutdown();
        _multicastLock.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    private class SnifferBinder extends Binder implements AndroidUpnpService {

        @Override
        public Registry getRegistry() {
            return _upnpService.getRegistry();
        }

        @Override
        public ControlPoint getControlPoint() {
            return _upnpService.getControlPoint();
        }
    }

    private static class SnifferUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

        SnifferUpnpServiceConfiguration() {
            // jupnp refuses to start on Android unless told that this configuration is meant for it.
            super(false);
        }

        /**
         * The HTTP client that reads the descriptions, with its default timeouts (jupnp's own
         * default configuration leaves them unset).
         */
        @Override
        public StreamClient createStreamClient() {
            return new JettyStreamClientImpl(new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
        }

        @Override
        public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
            return null;
        }

        @Override
        protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
            return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
                @Override
                protected boolean isUsableNetworkInterface(NetworkInterface networkInterface) throws Exception {
                    return networkInterface.isLoopback()
                            ? networkInterface.isUp() && useInterfaces.contains(networkInterface.getName())
                            : super.isUsableNetworkInterface(networkInterface);
                }

                @Override
                protected boolean isUsableAddress(NetworkInterface networkInterface, InetAddress address) {
                    return address.isLoopbackAddress()
                            ? address instanceof Inet4Address && useInterfaces.contains(networkInterface.getName())
                            : super.isUsableAddress(networkInterface, address);
                }
            };
        }
    }
}
