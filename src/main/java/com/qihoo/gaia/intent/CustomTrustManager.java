/*
 * X509 trust manager that passes every check to a platform trust manager chosen in the
 * constructor. When a JKS keystore can be created, it loads the keystore file "trustedCerts" from
 * the working directory with a fixed password and builds a SunX509 factory from the SunJSSE
 * provider. Otherwise it uses the default algorithm with the system trust store.
 */
package com.qihoo.gaia.intent;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomTrustManager implements X509TrustManager{

    X509TrustManager defaultTrustManager;

	/**
	 * Throws when the keystore file cannot be opened or loaded, when the named provider or
	 * algorithm is missing, or when no X509TrustManager is produced.
	 */
	CustomTrustManager() throws Exception {
        KeyStore ks = null;
        try {
        	// Failure here is swallowed and leaves ks null, which selects the system default
        	// branch below.
        	ks = KeyStore.getInstance("JKS");
        } catch (Exception ignored) {}
        
        TrustManager[] tms = null;
        
        if (ks != null) {
            // get user-provided keystore file
            FileInputStream fis = null;
            try {
                fis = new FileInputStream("trustedCerts");
                ks.load(fis, "passphrase".toCharArray());
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
                tmf.init(ks);
                tms = tmf.getTrustManagers();
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }    	
        } else {   
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            tms = tmf.getTrustManagers();

        }
        
        // The first X509TrustManager in the array becomes the delegate.
        for (int i = 0; i < tms.length; i++) {
            if (tms[i] instanceof X509TrustManager) {
                defaultTrustManager = (X509TrustManager) tms[i];
                return;
            }
        }
        throw new Exception("Couldn't initialize");
	}
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager.checkServerTrusted(chain, authType);
	}
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }

}
