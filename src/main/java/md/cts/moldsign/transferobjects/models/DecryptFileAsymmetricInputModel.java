/*
 * A JAXB request bean of two properties: the file as a path string and the certificate as a nested
 * CertificateModel carrying its encoded bytes.
 */
package md.cts.moldsign.transferobjects.models;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A file to decrypt with the key of the given certificate.
 */
@XmlRootElement
public class DecryptFileAsymmetricInputModel {

    private String filePath;
    private CertificateModel certificate;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }

    public CertificateModel getCertificate() {
        return certificate;
    }

    public void setCertificate(final CertificateModel certificate) {
        this.certificate = certificate;
    }
}
