/*
 * A JAXB bean wrapping a list of XAdESSignatureModel, so the list travels under one root element.
 */
package md.cts.moldsign.transferobjects.models.XAdES;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The signatures a signature file holds.
 */
@XmlRootElement
public class XadesSignatureModelContainer {

    /**
     * Starts empty, so the getter returns an empty list until set.
     */
    private List<XAdESSignatureModel> signatures = new ArrayList<>();

    public List<XAdESSignatureModel> getSignatures() {
        return signatures;
    }

    public void setSignatures(final List<XAdESSignatureModel> signatures) {
        this.signatures = signatures;
    }
}
