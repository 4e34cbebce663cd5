/*
 * Supplies the two TLS pieces an HTTP client needs, both tied to the platform's default trust.
 * Checked security exceptions become IllegalStateException, so callers get an unchecked failure at
 * setup.
 */
package network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS parts of the HTTP clients: the platform's X.509 trust manager (its installed CA
 * certificates) and a TLS socket factory that checks servers with a given trust manager.
 */
public final class HttpClientFactory {

    private HttpClientFactory() {
    }

    /** The platform's default X.509 trust manager. */
    public static X509TrustManager createTrustManager() {
        try {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            // The first X.509 manager found is used, and other manager types are skipped.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            throw new IllegalStateException("no X509TrustManager among the platform's trust managers");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A TLS socket factory whose connections check the server's certificate with trustManager. */
    public static SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager) {
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; a null random source
            // uses the default one.
            context.init(null, new TrustManager[]{trustManager}, null);
            // The factory checks servers with exactly the trust manager given, so a caller that
            // also needs the manager should pass the same instance.
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
