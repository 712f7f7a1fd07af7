/*
 * Apache HttpClient SSLSocketFactory whose sockets come from its own TLS SSLContext, set up with a
 * CustomTrustManager. The truststore is passed to super, but both createSocket overrides take
 * sockets from sslContext instead of the parent's factory.
 */
package com.qihoo.gaia.intent;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSslSocketFactory extends SSLSocketFactory {
    /**
     * This initializer runs after super(truststore) returns and before the try block. A
     * getInstance failure leaves the constructor as a NoSuchAlgorithmException.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        try {
            CustomTrustManager trustManager = new CustomTrustManager();
            // A failure here is only printed, which leaves sslContext uninitialised. Later
            // createSocket calls then throw from getSocketFactory.
            sslContext.init(null, new TrustManager[] { trustManager }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        // Wraps an already-connected socket for host:port. autoClose decides whether closing the
        // SSL socket also closes the underlying one.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
