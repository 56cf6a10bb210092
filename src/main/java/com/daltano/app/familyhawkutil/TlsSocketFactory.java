/*
 * Apache HttpClient socket factory that creates its TLS sockets from an SSLContext the caller
 * supplies. The context from the field initializer is replaced in the constructor. Both
 * createSocket overrides go through that context's socket factory, so its protocol and key and
 * trust setup govern every connection made with this factory.
 */
package com.daltano.app.familyhawkutil;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
    /**
     * This default is built during construction and then replaced. Its getInstance call is one
     * reason the constructor declares NoSuchAlgorithmException.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(SSLContext sslContext) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        super((KeyStore) null);
        this.sslContext = sslContext;
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the one underneath.
        return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Returns an unconnected socket for the HTTP client to connect itself.
        return this.sslContext.getSocketFactory().createSocket();
    }
}
