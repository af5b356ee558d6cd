package md.cts.moldsign.transferobjects.models;

import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A certificate of the server: its DER bytes, the provider that holds it and whether that provider
 * holds its private key too.
 */
@XmlRootElement
public class CertificateModel {

    /**
     * Kept as raw bytes. getCertificate parses them again on every call and caches nothing.
     */
    private byte[] encoded;
    private String providerId;
    /**
     * A boolean, so it reads false when never set.
     */
    private boolean privateKeyPresent;

    public byte[] getEncoded() {
        return encoded;
    }

    public void setEncoded(final byte[] encoded) {
        this.encoded = encoded;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(final String providerId) {
        this.providerId = providerId;
    }

    public boolean isPrivateKeyPresent() {
        return privateKeyPresent;
    }

    public void setPrivateKeyPresent(final boolean privateKeyPresent) {
        this.privateKeyPresent = privateKeyPresent;
    }

    /**
     * Decoded from the DER bytes on each call; null when the bytes are not a certificate.
     */
    @XmlTransient
    public X509Certificate getCertificate() {
        // @XmlTransient keeps the decoded certificate out of the serialized form; only the bytes,
        // provider id and key flag are sent.
        try {
            return new X509Certificate(encoded);
        } catch (final CertificateException ex) {
            return null;
        }
    }

    @Override
    public String toString() {
        // Parses the bytes again each time, so every display of the model costs one parse.
        return getCertificate().getSubjectDN().getName();
    }
}
