/*
 * A JAXB request bean holding one path and a list of certificates.
 */
package md.cts.moldsign.transferobjects.models;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A file to encrypt for the given certificates.
 */
@XmlRootElement
public class EncryptFileAsymmetricInputModel {

    private String filePath;
    /**
     * Starts as an empty list, so certificates can be added through the getter without calling the
     * setter first.
     */
    private List<CertificateModel> certificates = new ArrayList<>();

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }

    public List<CertificateModel> getCertificates() {
        return certificates;
    }

    public void setCertificates(final List<CertificateModel> certificates) {
        this.certificates = certificates;
    }
}
