/*
 * A JAXB request bean whose properties are passed on unchecked; the certificate is a nested
 * CertificateModel with its encoded bytes, provider id and private key flag.
 */
package md.cts.moldsign.transferobjects.models;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Asks the server for a XAdES signature over the files to sign.
 */
@XmlRootElement
public class SignFileInputModel {

    /**
     * Unlike the list fields of the other models, this one has no initial list, so it stays null
     * until set.
     */
    private List<String> filesToSign;
    private String destinationFile;
    private String signatureFile;
    private CertificateModel certificate;
    /**
     * signFormat, type and signAlgorithm are free strings; no allowed values are listed or checked
     * here.
     */
    private String signFormat;
    private String type;
    private String signAlgorithm;

    public List<String> getFilesToSign() {
        return filesToSign;
    }

    public void setFilesToSign(final List<String> filesToSign) {
        this.filesToSign = filesToSign;
    }

    public String getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(final String destinationFile) {
        this.destinationFile = destinationFile;
    }

    public String getSignatureFile() {
        return signatureFile;
    }

    public void setSignatureFile(final String signatureFile) {
        this.signatureFile = signatureFile;
    }

    public CertificateModel getCertificate() {
        return certificate;
    }

    public void setCertificate(final CertificateModel certificate) {
        this.certificate = certificate;
    }

    public String getSignFormat() {
        return signFormat;
    }

    public void setSignFormat(final String signFormat) {
        this.signFormat = signFormat;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getSignAlgorithm() {
        return signAlgorithm;
    }

    public void setSignAlgorithm(final String signAlgorithm) {
        this.signAlgorithm = signAlgorithm;
    }
}
