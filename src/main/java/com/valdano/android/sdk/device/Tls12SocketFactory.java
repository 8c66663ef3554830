/*
 * Gives HTTP clients an SSLSocketFactory whose sockets negotiate only TLS 1.2. Each createSocket
 * overload delegates to a factory from a default-initialized TLS SSLContext. The overload then
 * passes the result through enableTls12, which restricts the enabled protocols before the caller
 * connects or starts the handshake.
 */
package com.valdano.android.sdk.device;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {

    private SSLSocketFactory socketFactory;

    public Tls12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the platform
        // defaults, so certificate checking is unchanged from a default TLS context.
        sslContext.init(null, null, null);
        socketFactory = sslContext.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return socketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return socketFactory.getSupportedCipherSuites();
    }

    /**
     * The socket returned here is not yet connected. Setting the protocols now still takes effect
     * because the handshake happens later.
     */
    @Override
    public Socket createSocket() throws IOException {
        return enableTls12(socketFactory.createSocket());
    }

    /**
     * Layers TLS over an existing socket for host s and port i, and b says whether closing the TLS
     * socket also closes the underlying one. The protocol restriction still applies to the new
     * layer.
     */
    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException{
        return enableTls12(socketFactory.createSocket(socket,s,i,b));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls12(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException, UnknownHostException {
        return enableTls12(socketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(
                socketFactory.createSocket(address, port, localAddress, localPort));
    }

    /**
     * setEnabledProtocols replaces the whole list, so older TLS versions and any newer ones are
     * turned off for this socket. Null or non-SSL sockets are returned unchanged.
     */
    private Socket enableTls12(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }

}
