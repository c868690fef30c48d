/*
 * Wraps another SSLSocketFactory. Each of the five createSocket forms asks the delegate for the
 * socket, then passes it through enableTls before returning it. The cipher suite lists come from
 * the delegate unchanged, so only the protocol setting differs from the delegate's sockets.
 */
package app.mobile.sdk.core.remote.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SSLSocketFactory that turns TLS 1.2 on for each socket it makes (older Android versions
 * support it but leave it off), and otherwise hands on to the given factory.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * setEnabledProtocols replaces the whole list, so sockets from this factory speak TLS 1.2
     * alone. Adding a version means adding it to this array.
     */
    private static final String[] PROTOCOLS = {"TLSv1.2"};

    /**
     * Makes every socket and answers the cipher suite queries. Any failure it throws passes
     * straight to the caller.
     */
    private final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket, for example one tunnelled through a proxy.
        // autoClose decides whether closing the TLS socket also closes that one.
        return enableTls(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTls(Socket socket) {
        // A delegate could return a plain Socket. That socket is returned untouched, since only
        // SSLSocket has protocols to set.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
        }
        return socket;
    }
}
