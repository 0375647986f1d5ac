/*
 * Declares the step that cleans a peer certificate chain for a host name, with the implementation
 * chosen by the TLS platform.
 */
package app.tls;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import platform.TlsPlatform;

public abstract class CertificateCleaner {

    /**
     * The concrete subclass comes from whichever platform TlsPlatform.get() returns.
     */
    public static CertificateCleaner of(X509TrustManager trustManager) {
        return TlsPlatform.get().buildCertificateCleaner(trustManager);
    }

    public abstract List<Certificate> clean(List<Certificate> chain, String hostName)
            throws SSLPeerUnverifiedException;
}
