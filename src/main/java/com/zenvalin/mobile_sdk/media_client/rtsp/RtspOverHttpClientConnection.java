/*
 * Tunnels RTSP through HTTP with two linked connections: a GET whose open response body becomes
 * the shared input stream, and a raw-socket POST whose open body carries outgoing RTSP messages as
 * Base64. createConnections runs first, makes the session cookie that both requests carry, and
 * then calls reopenPostConnection. post encodes each message and writes it through the inherited
 * TCP post onto the POST socket. An optional proxy routes both legs, and closing shuts the
 * inherited streams and then the POST socket.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp;

import android.util.Base64;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.network.CombinedDataInputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public class RtspOverHttpClientConnection extends RtspOverTcpClientConnection {
    private static final String LOG_TAG = "RtspOverHttpClientConn";

    /**
     * Set once per createConnections and sent again by every POST reopen.
     */
    private String _cookie;
    private final Proxy _proxy;
    /**
     * Socket carrying the POST leg; replaced on each reopen and closed in closeConnections.
     */
    private Socket _outgoingSocket;

    public RtspOverHttpClientConnection(URI urlRtspOverHttp, String accessToken) throws MobileSdkError {
        this(urlRtspOverHttp, null, accessToken);
    }

    public RtspOverHttpClientConnection(URI urlRtspOverHttp, Proxy proxy, String accessToken) throws MobileSdkError {
        super(urlRtspOverHttp, accessToken);

        _proxy = proxy;
        _cookie = null;
    }

    @Override
    public void closeConnections() {
        super.closeConnections();

        // The field is cleared only when close succeeds, so a failed close leaves the old socket
        // referenced.
        if (_outgoingSocket != null) {
            try {
                _outgoingSocket.close();
                _outgoingSocket = null;
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "closeConnections()::Failed to close socket", e);
            }
        }
    }

    public void createConnections(URI endpoint) throws IOException {
        // The guard is set before any network work and stays set if a later step throws, so a
        // failed attempt cannot be retried on this object.
        if (!_isCreatingConnections.compareAndSet(false, true)) {
            throw new IOException("Connection is being created or have already been created.");
        }

        // Session cookie ties the GET (incoming) and POST (outgoing) tunnel connections together
        _cookie = Integer.toString(new SecureRandom().nextInt(10000000));

        HttpURLConnection connection2;

        if (endpoint.toString().startsWith("http://")) {
            connection2 = (HttpURLConnection) ((_proxy == null)
                    ? endpoint.toURL().openConnection()
                    : endpoint.toURL().openConnection(_proxy));
        }
        else if (endpoint.toString().startsWith("https://")) {
            HttpsURLConnection connection2Https = (HttpsURLConnection) ((_proxy == null)
                    ? endpoint.toURL().openConnection()
                    : endpoint.toURL().openConnection(_proxy));

            connection2 = connection2Https;
        }
        else {
            throw new IOException("Protocol not supported: " + endpoint.toURL().getProtocol());
        }

        connection2.setUseCaches(false);
        // Both limits are 15000 ms; the read limit also applies to later reads of the tunnelled
        // GET stream.
        connection2.setConnectTimeout(15000);
        connection2.setReadTimeout(15000);

        connection2.setRequestProperty("x-sessioncookie", _cookie);
        connection2.addRequestProperty("Authorization", "Bearer " + _accessToken);
        connection2.addRequestProperty("Accept", "application/x-rtsp-tunnelled");

        Log.d(LOG_TAG, "createConnections()::Sending cookie");

        // getResponseCode sends the GET and waits for the headers; any status other than 200 drops
        // the connection and aborts before the POST leg exists.
        int responseCode = connection2.getResponseCode();
        if (responseCode != 200) {
            connection2.disconnect();
            throw new IOException(
                    "Server response code = "
                            + responseCode);
        }

        // The response body stays open and is the stream that all inherited read methods use for
        // RTSP replies and RTP data.
        _inputStream = new CombinedDataInputStream(connection2.getInputStream());
        Log.d(LOG_TAG, "createConnections()::GET connection established");

        // The POST leg opens only after the GET succeeded, so it reuses the cookie just generated.
        reopenPostConnection();
    }

    /**
     * The handshake runs first so the session holds the peer certificate the verifier checks; on a
     * mismatch the socket is closed before throwing.
     */
    private static void verifyHostname(SSLSocket socket, String host, HostnameVerifier verifier)
            throws IOException {
        socket.startHandshake();

        if (!verifier.verify(host, socket.getSession())) {
            socket.close();
            throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
        }
    }

    public String getPostConnectionPath(URI url) {
        return ((_proxy == null) ? url.getPath() : url.toString());
    }

    @Override
    public void openConnections() throws IOException {
        createConnections(_url);
    }

    @Override
    public void post(String data) throws IOException {
        Log.d(LOG_TAG, "post()::Data = " + data);
        // NO_WRAP keeps the Base64 text on one line, and the TCP post then writes and flushes it
        // on the POST socket.
        super.post(new String(Base64.encode(data.getBytes(), Base64.NO_WRAP)));
    }

    @Override
    public void reopenPostConnection() throws IOException {
        reopenPostConnection(_url);
    }

    public void reopenPostConnection(URI endpoint) throws IOException {
        // Closing the old buffered stream also closes the socket under it.
        if (_outputStream != null) {
            try {
                _outputStream.close();
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "reopenPostConnection()::Failed to close output stream");
            }
        }

        // This connection is never connected here; it only tells HTTP from HTTPS and supplies the
        // SSL socket factory and hostname verifier.
        final HttpURLConnection connection = (HttpURLConnection) ((_proxy == null)
                ? endpoint.toURL().openConnection()
                : endpoint.toURL().openConnection(_proxy));
        final String header = "Bearer " + _accessToken;

        Log.d(LOG_TAG, "reopenPostConnection()::Proxy = " + _proxy);

        // With a proxy, a plain socket goes to the proxy's own address and port, and the
        // absolute-URI request line names the real target.
        if (_proxy != null) {
            String address
                    = ((InetSocketAddress) _proxy.address()).getAddress().getHostAddress();

            int port = ((InetSocketAddress) _proxy.address()).getPort();

            _outgoingSocket = new Socket(address, port);
        }
        else {
            int port = endpoint.getPort();

            // A URI without an explicit port falls back to the scheme default, e.g. 443 for https.
            if (port == -1) {
                port = endpoint.toURL().getDefaultPort();
            }

            if (connection instanceof HttpsURLConnection) {
                Log.d(LOG_TAG, "reopenPostConnection()::About to create socket for HTTPS");

                HttpsURLConnection connectionHttps = (HttpsURLConnection) connection;

                _outgoingSocket
                        = connectionHttps.getSSLSocketFactory().createSocket(endpoint.getHost(), port);
                verifyHostname((SSLSocket) _outgoingSocket, endpoint.getHost(),
                        connectionHttps.getHostnameVerifier());
            }
            else {
                Log.d(LOG_TAG, "reopenPostConnection()::About to create socket for HTTP");

                _outgoingSocket = new Socket(endpoint.getHost(), port);
            }
        }

        _outputStream = new BufferedOutputStream(_outgoingSocket.getOutputStream());

        String requestPath = getPostConnectionPath(endpoint);
        // Only the header block is sent: Content-Length is fixed at 32767, while later post calls
        // keep appending Base64 messages to this same open body.
        String request
                = "POST " + requestPath + " HTTP/1.0\r\n"
                        + "Authorization: " + header + "\r\n"
                        + "x-sessioncookie: " + _cookie + "\r\n"
                        + "Content-Length: " + 32767 + "\r\n"
                        + "Content-Type: application/x-rtsp-tunnelled\r\n\r\n";

        _outputStream.write(request.getBytes());
        _outputStream.flush();

        Log.d(LOG_TAG, "reopenPostConnection()::POST connection established");
    }
}
