package stubs.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.Namespace;
import org.jupnp.model.message.Connection;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.profile.RemoteClientInfo;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.HttpExchangeUpnpStream;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;
import org.jupnp.transport.spi.StreamServerConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubs.cloud.CloudServer;

/**
 * Stand-in for a cloud camera on the LAN (API family "CloudCamera"), which is not available here.
 * On 127.0.0.1:80 it serves its UPnP device description (/description.xml) and its local HTTP API
 * (/cgi-bin: the credential check and the PnP settings, behind Basic authentication), and it
 * announces itself over UPnP (jupnp, on the loopback interface only, so no packet leaves the
 * machine). Like a camera fresh from the factory it reports its MAC to the cloud's PnP address when
 * it starts; once given PnP settings it reports to the address they name, as the camera and with
 * the key they give.
 */
public class CameraStandIn {

    public static final int PORT = 80;
    /** The MAC, which the camera also gives as its serial number. */
    public static final String MAC = "00:1A:2B:3C:4D:5E";
    public static final String MANUFACTURER = "Lumacam Ltd.";
    public static final String MODEL_NAME = "Lumacam LC-100";
    public static final String MODEL_NUMBER = "LC100";
    public static final String USERNAME = "admin";
    /** The camera's factory default password, the cloud's for its device type. */
    private static final String PASSWORD = "12345";

    /** The PnP settings the camera was given last, by name; null before any. */
    public volatile Map<String, String> pnpSettings;

    private final String _factoryCloudUrl;
    private HttpServer _server;
    private UpnpService _upnpService;
    private LocalDevice _device;

    /**
     * @param factoryCloudUrl the cloud's PnP address, where the camera reports when it starts
     */
    public CameraStandIn(String factoryCloudUrl) {
        _factoryCloudUrl = factoryCloudUrl;
    }

    public CameraStandIn start() throws Exception {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        _server.createContext("/description.xml", exchange -> reply(exchange, 200, "text/xml", description()));
        _server.createContext("/cgi-bin/device.cgi", exchange -> {
            if (authorized(exchange)) {
                reply(exchange, 200, "text/plain", "deviceType=" + MODEL_NUMBER);
            }
        });
        _server.createContext("/cgi-bin/pnp.cgi", this::setPnpSettings);
        _server.start();

        _upnpService = new UpnpServiceImpl(new LoopbackConfiguration());
        _upnpService.startup();
        _device = new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(MAC.getBytes(StandardCharsets.UTF_8)))),
                new UDADeviceType("Basic"),
                new DeviceDetails("Camera " + MAC, new ManufacturerDetails(MANUFACTURER),
                        new ModelDetails(MODEL_NAME, "Network camera", MODEL_NUMBER), MAC.replace(":", ""), null,
                        URI.create("http://127.0.0.1:" + PORT)),
                (LocalService[]) null);
        _upnpService.getRegistry().addDevice(_device);

        report(_factoryCloudUrl + "?mac=" + MAC);
        return this;
    }

    /** Leaves the network: says goodbye over UPnP and stops answering. */
    public void stop() {
        _upnpService.shutdown();
        _server.stop(0);
    }

    private String description() throws IOException {
        try {
            return _upnpService.getConfiguration().getDeviceDescriptorBinderUDA10()
                    .generate(_device, new RemoteClientInfo(), _upnpService.getConfiguration().getNamespace());
        } catch (Exception exception) {
            throw new IOException(exception);
        }
    }

    /** Keeps the settings, reports to the cloud address they name, and answers. */
    private void setPnpSettings(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        Map<String, String> settings = new HashMap<>();
        CloudServer.Request.decode(exchange.getRequestURI().getRawQuery(), settings);
        pnpSettings = settings;
        String port = "-1".equals(settings.get("port")) ? "" : ":" + settings.get("port");
        report(("1".equals(settings.get("httpMode")) ? "https" : "http") + "://" + settings.get("host") + port + settings.get("path")
                + "?mac=" + MAC + "&cameraId=" + settings.get("cameraId")
                + "&cameraKey=" + URLEncoder.encode(settings.get("cameraKey"), StandardCharsets.UTF_8));
        reply(exchange, 200, "text/plain", "OK");
    }

    /** Tells the cloud at url that a device is on line, as the devices on the LAN do. */
    public static void report(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.getResponseCode();
        connection.disconnect();
    }

    /** True for the camera's own credentials; otherwise answers 401 with a Basic challenge. */
    private boolean authorized(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = USERNAME + ":" + PASSWORD;
        if (authorization != null && authorization.startsWith("Basic ") && expected.equals(new String(
                Base64.getUrlDecoder().decode(authorization.substring(6).trim().replace('+', '-').replace('/', '_')),
                StandardCharsets.UTF_8))) {
            return true;
        }
        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
        reply(exchange, 401, "text/plain", "Unauthorized");
        return false;
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * jupnp on the loopback interface only, announcing every second, with its HTTP side (the
     * descriptors under /dev) served by the camera's own server.
     */
    private class LoopbackConfiguration extends DefaultUpnpServiceConfiguration {

        LoopbackConfiguration() {
            // The tests run on Robolectric, which jupnp takes for Android; this configuration is
            // meant for it all the same.
            super(PORT, 0, false);
        }

        @Override
        public int getAliveIntervalMillis() {
            return 1000;
        }

        /** The camera only answers; it sends no HTTP requests over UPnP. */
        @Override
        public StreamClient createStreamClient() {
            return null;
        }

        @Override
        protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
            return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
                @Override
                protected boolean isUsableNetworkInterface(NetworkInterface networkInterface) throws Exception {
                    return networkInterface.isLoopback() && networkInterface.isUp();
                }

                @Override
                protected boolean isUsableAddress(NetworkInterface networkInterface, InetAddress address) {
                    return address instanceof Inet4Address && address.isLoopbackAddress();
                }
            };
        }

        @Override
        public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
            return new StreamServer<StreamServerConfiguration>() {
                @Override
                public void init(InetAddress bindAddress, Router router) {
                    _server.createContext(Namespace.DEVICE, exchange -> new HttpExchangeUpnpStream(router.getProtocolFactory(), exchange) {
                        @Override
                        protected Connection createConnection() {
                            return new Connection() {
                                @Override
                                public boolean isOpen() {
                                    return true;
                                }

                                @Override
                                public InetAddress getRemoteAddress() {
                                    return exchange.getRemoteAddress().getAddress();
                                }

                                @Override
                                public InetAddress getLocalAddress() {
                                    return exchange.getLocalAddress().getAddress();
                                }
                            };
                        }
                    }.run());
                }

                @Override
                public int getPort() {
                    return PORT;
                }

                @Override
                public void stop() {
                    _server.removeContext(Namespace.DEVICE);
                }

                @Override
                public StreamServerConfiguration getConfiguration() {
                    return () -> PORT;
                }

                @Override
                public void run() {
                }
            };
        }
    }
}
