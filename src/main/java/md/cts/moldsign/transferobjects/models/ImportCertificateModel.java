/*
 * A JAXB request bean holding one path string.
 */
package md.cts.moldsign.transferobjects.models;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Asks the server to import a certificate file (DER or PEM).
 */
@XmlRootElement
public class ImportCertificateModel {

    private String certificateFile;

    /**
     * JAXB needs this no-argument constructor to create the bean when reading it.
     */
    public ImportCertificateModel() {
    }

    public ImportCertificateModel(final String certificateFile) {
        this.certificateFile = certificateFile;
    }

    public String getCertificateFile() {
        return certificateFile;
    }

    public void setCertificateFile(final String certificateFile) {
        this.certificateFile = certificateFile;
    }
}
