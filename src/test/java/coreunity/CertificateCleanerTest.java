/*
 * Builds a small certificate hierarchy with Bouncy Castle and trusts only its self-signed root
 * through a platform trust manager. It then checks that CertificateCleaner.clean rebuilds a chain
 * sent by a server. A chain of leaf plus an unrelated self-signed certificate comes back as leaf
 * followed by the trusted root. A chain holding only the unrelated certificate is refused with
 * SSLPeerUnverifiedException.
 */
package coreunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.tls.CertificateCleaner;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

@RunWith(RobolectricTestRunner.class)
public class CertificateCleanerTest {
    /**
     * Issues an X.509 v3 certificate for subject, signed with issuerKeys, and both names become
     * bare CN names. Passing the same name and key pair for subject and issuer therefore yields a
     * self-signed certificate. Validity runs from one minute ago to one hour ahead, so the
     * certificate is already valid when the test checks it.
     */
    private static X509Certificate certificate(String subject, KeyPair keys, String issuer, KeyPair issuerKeys,
                                               boolean ca) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // Masking the hash with 0xffff keeps the serial non-negative and below 65536, so even a
        // negative hash gives a usable serial.
        generator.setSerialNumber(BigInteger.valueOf(subject.hashCode() & 0xffff));
        generator.setSubjectDN(new X500Principal("CN=" + subject));
        generator.setIssuerDN(new X500Principal("CN=" + issuer));
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60_000));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3_600_000));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        if (ca) {
            // Only CA certificates get a critical BasicConstraints extension marking them as
            // authorities, which lets the root act as an issuer when the path is built.
            generator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
        }
        return generator.generate(issuerKeys.getPrivate());
    }

    @Test
    public void keepsThePathToATrustedRootAndRefusesAnUntrustedChain() throws Exception {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(1024);
        KeyPair rootKeys = keyPairGenerator.generateKeyPair();
        KeyPair leafKeys = keyPairGenerator.generateKeyPair();
        KeyPair strayKeys = keyPairGenerator.generateKeyPair();
        X509Certificate root = certificate("root", rootKeys, "root", rootKeys, true);
        X509Certificate leaf = certificate("leaf", leafKeys, "root", rootKeys, false);
        X509Certificate stray = certificate("stray", strayKeys, "stray", strayKeys, true);

        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream and a null password creates an empty key store, and a key
        // store must be loaded before entries can be set.
        store.load(null, null);
        store.setCertificateEntry("root", root);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        // The first trust manager of the default factory, seeded only with root, gives the cleaner
        // root as its only trust anchor.
        CertificateCleaner cleaner = CertificateCleaner.of((X509TrustManager) factory.getTrustManagers()[0]);

        // The stray certificate the server sent is dropped and the trusted root ends the chain.
        List<Certificate> cleaned = cleaner.clean(Arrays.<Certificate>asList(leaf, stray), "example.test");
        assertEquals(Arrays.<Certificate>asList(leaf, root), cleaned);

        try {
            cleaner.clean(Arrays.<Certificate>asList(stray), "example.test");
            fail();
        } catch (SSLPeerUnverifiedException expected) {
        }
    }
}
