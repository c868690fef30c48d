/*
 * TLS variant of the TCP transport: openConnections creates the socket from the default
 * SSLSocketFactory, finishes the handshake and checks the hostname before wrapping the socket in
 * the inherited input and output streams. Posting and closing are inherited unchanged.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.network.CombinedDataInputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URI;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class RtspOverTcpSslClientConnection extends RtspOverTcpClientConnection {
    private static final String TAG = "RtspOverTcpSslClientCon";

    public RtspOverTcpSslClientConnection(URI url, String accessToken) {
        super(url, accessToken);
    }

    /**
     * Uses the platform default hostname verifier; the handshake must finish first so the session
     * holds the peer certificate to match against the host.
     */
    private static void verifyHostname(SSLSocket socket, String host) throws IOException {
        socket.startHandshake();

        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
            socket.close();
            throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
        }
    }

    @Override
    public void openConnections() throws IOException {
        if (!_isCreatingConnections.compareAndSet(false, true)) {
            throw new IOException("connections are being created or have already been created");
        }

        int port = _url.getPort();
        String ip = _url.getHost();

        // The default port is the same 554 that the plain TCP transport uses, not a separate TLS
        // port.
        if (port == -1) {
            port = RtspOverTcpClientConnection.DEFAULT_SOCKET_PORT;

            Log.w(
                    TAG,
                    "openConnections()::URL has no port specified - using default one");
        }

        SSLSocketFactory factory =
                (SSLSocketFactory) SSLSocketFactory.getDefault();

        Log.d(TAG, "openConnections()::About to open socket="
                + ip + ":" + port);

        _socket = factory.createSocket(_url.getHost(), port);
        // Verification runs before any stream is created, so on a mismatch the socket is closed
        // and the method throws with both streams still unset.
        verifyHostname((SSLSocket) _socket, _url.getHost());

        Log.d(TAG, "openConnections()::About to open input stream");

        _inputStream = new CombinedDataInputStream(_socket.getInputStream());

        Log.d(TAG, "openConnections()::About to open output stream");

        _outputStream = new BufferedOutputStream(_socket.getOutputStream());

        Log.d(TAG, "openConnections()::DONE");
    }
}
