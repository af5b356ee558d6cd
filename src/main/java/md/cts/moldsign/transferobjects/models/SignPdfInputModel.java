/*
 * A JAXB request bean naming the PDF to read, the file to write and the certificate to sign with,
 * plus format and algorithm as free strings.
 */
package md.cts.moldsign.transferobjects.models;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Asks the server for a PAdES signature of one PDF.
 */
@XmlRootElement
public class SignPdfInputModel {

    private String originalFile;
    private String signedFile;
    private CertificateModel certificate;
    private String format;
    private String algorithm;

    public String getOriginalFile() {
        return originalFile;
    }

    public void setOriginalFile(final String originalFile) {
        this.originalFile = originalFile;
    }

    public String getSignedFile() {
        return signedFile;
    }

    public void setSignedFile(final String signedFile) {
        this.signedFile = signedFile;
    }

    public CertificateModel getCertificate() {
        return certificate;
    }

    public void setCertificate(final CertificateModel certificate) {
        this.certificate = certificate;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(final String format) {
        this.format = format;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(final String algorithm) {
        this.algorithm = algorithm;
    }
}
