/*
 * Stand-in for the IAIK X.509 library, which no registry serves: a certificate decoded from DER
 * bytes by the JDK, whose names are IAIK Name objects. Written from its callers only.
 */
package iaik.x509;

import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;

/**
 * Unlike IAIK's class, this does not extend the JDK's X509Certificate.
 */
public class X509Certificate {

    private final java.security.cert.X509Certificate certificate;

    public X509Certificate(final byte[] encoded) throws CertificateException {
        certificate = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
    }

    public Name getSubjectDN() {
        return new Name(certificate.getSubjectX500Principal());
    }

    public Name getIssuerDN() {
        return new Name(certificate.getIssuerX500Principal());
    }

    public Date getNotBefore() {
        return certificate.getNotBefore();
    }

    public Date getNotAfter() {
        return certificate.getNotAfter();
    }
}
