/*
 * A JAXB bean wrapping one list, so the list travels under a single root element.
 */
package md.cts.moldsign.transferobjects.models;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The certificates the server lists.
 */
@XmlRootElement
public class CertificatesModel {

    /**
     * Starts empty, so the getter returns an empty list rather than null until set.
     */
    private List<CertificateModel> certificateModel = new ArrayList<>();

    public List<CertificateModel> getCertificateModel() {
        return certificateModel;
    }

    public void setCertificateModel(final List<CertificateModel> certificateModel) {
        this.certificateModel = certificateModel;
    }
}
