/*
 * Checks certificate chains and host names by handing each call to the platform's own defaults,
 * adding only optional debug logging. Both certificate checks get a new default X509TrustManager
 * from defaultTrustManager, and host name checks go to the verifier read at class load. No state
 * changes between calls.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PlatformTrustManager implements HostnameVerifier, TrustManager, X509TrustManager {

    // Captured at class load, before any instance can be installed as the default verifier
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * A null KeyStore makes the factory use the platform's default trust store. The first
     * X509TrustManager found is returned, and any setup failure becomes CertificateException, the
     * only checked exception callers may throw.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if(DebugFlags.debugEnabled) Log.i("SSLTrustManager", "inside checkServerT");
        // A rejected chain and a failed lookup both throw CertificateException, so the handshake
        // fails.
        defaultTrustManager().checkServerTrusted(chain, authType);
    }



    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
        if(DebugFlags.debugEnabled) Log.i("SSLTrustManager", "inside checkClientTrusted");
        defaultTrustManager().checkClientTrusted(arg0, arg1);
    }

    @Override
    public boolean verify(String urlHostName, SSLSession session) {
        if(DebugFlags.debugEnabled) Log.i("SSLTrustManager", "inside verify, urlHostName: "+urlHostName);
        // The static copy keeps this call from reaching this object again if it is installed as
        // the default verifier.
        return DEFAULT_HOSTNAME_VERIFIER.verify(urlHostName, session);
    }

}
