/*
 * Wraps another SSLSocketFactory so that each socket it creates gets TLSv1.1 and TLSv1.2 added to
 * its enabled protocols. Every createSocket overload passes its arguments unchanged to the
 * delegate and runs the result through enableTlsProtocols. Cipher suite queries go straight to the
 * delegate.
 */
package com.valvavo.network3;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Creates and connects the sockets; this class only adjusts them afterwards.
     */
    final SSLSocketFactory delegate;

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
        // Layered variant that wraps an already connected socket; autoClose is passed through, so
        // closing the result may close the underlying socket.
        Socket sockets = delegate.createSocket(socket, host, port, autoClose);
        return enableTlsProtocols(sockets);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket sockets = delegate.createSocket(host, port);
        return enableTlsProtocols(sockets);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException, UnknownHostException {
        Socket sockets = delegate.createSocket(host, port, localAddress, localPort);
        return enableTlsProtocols(sockets);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int port) throws IOException {
        Socket sockets = delegate.createSocket(inetAddress, port);
        return enableTlsProtocols(sockets);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int port, InetAddress localAddress, int localPort)
            throws IOException {
        Socket sockets = delegate.createSocket(inetAddress, port, localAddress, localPort);
        return enableTlsProtocols(sockets);
    }

    /**
     * Non-SSL sockets are returned untouched. Example: enabled {SSLv3, TLSv1} becomes {SSLv3,
     * TLSv1, TLSv1.1, TLSv1.2}, while {TLSv1, TLSv1.2} only gains TLSv1.1, so nothing is
     * duplicated and existing order is kept.
     */
    private Socket enableTlsProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            String[] protocols = sslSocket.getEnabledProtocols();
            ArrayList<String> list = new ArrayList<>((protocols.length + 1));
            // Each flag stays true only while its protocol is absent from the enabled list
            // (compared ignoring case), meaning it still has to be appended.
            boolean tls11Supported = true;
            boolean tls12Supported = true;

            for (String protocol : protocols) {
                list.add(protocol);

                if ("TLSv1.1".equalsIgnoreCase(protocol)) {
                    tls11Supported = false;
                }

                if ("TLSv1.2".equalsIgnoreCase(protocol)) {
                    tls12Supported = false;
                }
            }

            if (tls11Supported) {
                list.add("TLSv1.1");
            }

            if (tls12Supported) {
                list.add("TLSv1.2");
            }

            // setEnabledProtocols rejects names the socket does not support, and that
            // IllegalArgumentException would propagate out of createSocket.
            sslSocket.setEnabledProtocols(list.toArray(new String[0]));
        }

        return socket;
    }
}
