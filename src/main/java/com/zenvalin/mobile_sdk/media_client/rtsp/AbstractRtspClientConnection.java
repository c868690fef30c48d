/*
 * Base for RTSP client transports: subclasses open and close sockets and implement post, while
 * this class holds the target URI, bearer token and a shared CombinedDataInputStream and forwards
 * every read helper to that stream. A subclass open method must run before any read, since that is
 * where the stream gets assigned; after that, callers mix text-line and binary reads on the one
 * stream in the order the protocol needs.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp;

import com.zenvalin.mobile_sdk.media_client.network.CombinedDataInputStream;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractRtspClientConnection {
    public static final int PORT_HTTP = 80;
    public static final int PORT_HTTPS = 443;
    public static final int PORT_RTSP = 554;

    public static final String PROTOCOL_HTTP = "http://";
    public static final String PROTOCOL_HTTPS = "https://";
    public static final String PROTOCOL_RTSP = "rtsp://";
    public static final String PROTOCOL_RTSP_HTTP = "rtspHttp://";
    public static final String PROTOCOL_RTSP_HTTPS = "rtspHttps://";
    public static final String PROTOCOL_RTSP_SSL = "rtspSsl://";

    /**
     * Bearer token that the HTTP tunnel puts in its Authorization headers; the plain TCP and TLS
     * transports only store it.
     */
    public String _accessToken;
    /**
     * Null until a subclass opens its connections; every read helper dereferences it without a
     * check.
     */
    public CombinedDataInputStream _inputStream;
    public URI _url;
    /**
     * Starts false; each open method flips it with compareAndSet, so a second open on the same
     * object throws IOException.
     */
    public AtomicBoolean _isCreatingConnections;

    public AbstractRtspClientConnection () {
        _isCreatingConnections = new AtomicBoolean();
    }

    public abstract void closeConnections();

    public CombinedDataInputStream getInputStream() {
        return _inputStream;
    }

    /**
     * Reading the counter also zeroes it, so each call returns the bytes received since the
     * previous call.
     */
    public long getReceivedBytesMonitoredAndReset() {
        return _inputStream.getBytesMonitoredAndReset();
    }

    public URI getUrl() {
        return _url;
    }

    /**
     * The byte is sign-extended into the int, so 0xFF comes back as -1 and the range is -128 to
     * 127.
     */
    public int readByte() throws IOException {
        return readFully(1)[0];
    }

    public byte[] readFully(int packetLength) throws IOException {
        return _inputStream.readFully(packetLength);
    }

    public int readInt() throws IOException {
        return _inputStream.readInt();
    }

    public String readNextLine() throws IOException {
        return _inputStream.readNextLine();
    }

    /**
     * Joins two bytes via toInt2, and the cast keeps only the low 16 bits as a signed short.
     */
    public short readShort() throws IOException {
        return (short) ByteOperations.toInt2(_inputStream.readFully(2));
    }

    public long readTimestamp() throws IOException {
        return _inputStream.readTimestamp();
    }

    public void skipReally(int skipCount) throws IOException {
        _inputStream.skipReally(skipCount);
    }

    public void readFully(byte[] data) throws IOException {
        _inputStream.readFully(data);
    }

    public void readFully(byte[] data, int off, int length) throws IOException {
        _inputStream.readFully(data, off, length);
    }

    public abstract void openConnections() throws IOException;
    public abstract void post(String data) throws IOException;
    public abstract void reopenPostConnection() throws IOException;
}
