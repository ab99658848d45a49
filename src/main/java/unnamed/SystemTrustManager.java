/*
 * X509TrustManager for bq that hands client and server chain checks to the platform's default
 * trust manager, looked up afresh on each call. platformTrustManager initialises a
 * TrustManagerFactory for the default algorithm and returns its first X509TrustManager. A setup
 * failure, or no such manager, surfaces as a CertificateException, so the chain is rejected.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.fsn.cauly.Y.bq;

public class SystemTrustManager implements X509TrustManager {

    final bq owner;

    public SystemTrustManager(bq owner) {
        this.owner = owner;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // A CertificateException from the delegate rejects the chain, and a normal return accepts
        // it.
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    // The platform's default trust manager, which validates chains against the system trust store
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the platform's default trusted
            // certificates.
            factory.init((KeyStore) null);
            // getTrustManagers can return managers of several types, and the first X509 one is
            // used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException ex) {
            // Setup errors are wrapped as CertificateException so they fit the checked exception
            // the check methods declare.
            throw new CertificateException(ex);
        }
        // Reached only when the factory yields no X509TrustManager.
        throw new CertificateException("No default X509TrustManager available");
    }
}
