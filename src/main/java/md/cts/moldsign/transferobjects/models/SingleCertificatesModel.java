package md.cts.moldsign.transferobjects.models;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A certificate list of one item, as JSON writes it: an object, not an array.
 */
@XmlRootElement
public class SingleCertificatesModel {

    /**
     * A single object rather than a list, so a one-certificate answer can still be read.
     */
    private CertificateModel certificateModel;

    public CertificateModel getCertificateModel() {
        return certificateModel;
    }

    public void setCertificateModel(final CertificateModel certificateModel) {
        this.certificateModel = certificateModel;
    }
}
