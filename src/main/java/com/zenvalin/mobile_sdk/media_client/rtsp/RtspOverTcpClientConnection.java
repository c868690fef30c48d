/*
 * Plain TCP transport: openConnections opens one socket to the URI's host, using port 554 when
 * none is given, and wraps it in the shared input stream and a buffered output stream. post writes
 * each message straight to that socket and flushes, and closeConnections shuts the output stream
 * and then the socket. The TLS and HTTP-tunnel transports extend this class and reuse its output
 * stream and post.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.network.CombinedDataInputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;

public class RtspOverTcpClientConnection extends AbstractRtspClientConnection {
    public static final int DEFAULT_SOCKET_PORT = 554;

    private static final String LOG_TAG = "RtspOverTcpClientConn";

    /**
     * Set by the open methods here and in subclasses; while it is null, post drops the message and
     * logs a warning.
     */
    public BufferedOutputStream _outputStream;
    public Socket _socket;

    public RtspOverTcpClientConnection(URI rtspUri, String accessToken) {
        _url = rtspUri;
        _accessToken = accessToken;

        // A missing port is only logged here; openConnections in this class later substitutes 554.
        if (rtspUri.getPort() == -1) {
            Log.w(LOG_TAG, "camera URL has no port specified: " + getUrl().getHost()
                    + getUrl().getPath() + " port:" + getUrl().getPort());
        }
    }

    @Override
    public void closeConnections() {
        // Each close is tried on its own, so a failure on the stream still lets the socket close;
        // fields are nulled only on success.
        if (_outputStream != null) {
            try {
                _outputStream.close();
                _outputStream = null;
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "Failed to close output stream: " + e.getMessage());
            }
        }

        if (_socket != null) {
            try {
                _socket.close();
                _socket = null;
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "Failed to close socket: " + e.getMessage());
            }
        }
    }

    @Override
    public void openConnections() throws IOException {
        // A second call on the same object fails here even after closeConnections, because this
        // class never resets the flag.
        if (!_isCreatingConnections.compareAndSet(false, true)) {
            throw new IOException("connections are being created or have already been created");
        }

        int port = _url.getPort();
        String ip = _url.getHost();

        if (port == -1) {
            port = DEFAULT_SOCKET_PORT;

            Log.w(
                    LOG_TAG,
                    "openConnections()::URL has no port specified - using default one");
        }

        Log.d(LOG_TAG, "openConnections()::About to open socket="
                        + ip + ":" + port);

        _socket = new Socket(ip, port);

        Log.d(LOG_TAG, "openConnections()::About to open input stream");

        _inputStream = new CombinedDataInputStream(_socket.getInputStream());

        Log.d(LOG_TAG, "openConnections()::About to open output stream");

        _outputStream = new BufferedOutputStream(_socket.getOutputStream());

        Log.d(LOG_TAG, "openConnections()::DONE");
    }

    @Override
    public void post(String data) throws IOException {
        if (_outputStream != null) {
            // getBytes uses the platform default charset, and flush sends the buffered bytes out
            // at once.
            _outputStream.write(data.getBytes());
            _outputStream.flush();
        }
        else {
            Log.w(LOG_TAG, "post()::Trying to send data while the stream is closed.");
        }
    }

    @Override
    public void reopenPostConnection() throws IOException {
        // One socket carries both directions, so there is no separate POST leg to reopen.
        throw new IOException("Unsupported for this type of connection");
    }
}
