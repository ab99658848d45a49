package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.fsn.cauly.Y.bq;

public class SystemHostnameVerifier implements HostnameVerifier {

    final bq owner;

    // captured on creation so that a verifier installed later as the process default is never asked
    final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public SystemHostnameVerifier(bq owner) {
        this.owner = owner;
    }

    @Override
    public boolean verify(String hostname, SSLSession sslsession) {
        return defaultVerifier.verify(hostname, sslsession);
    }
}
