package md.cts.moldsign.transferobjects.models.XAdES;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A file that a signature signs: its URI and its path.
 */
@XmlRootElement
public class SigningReferenceModel {

    /**
     * Both are null until set, and nothing here ties the reference to the path.
     */
    private String reference;
    private String path;

    public String getReference() {
        return reference;
    }

    public void setReference(final String reference) {
        this.reference = reference;
    }

    public String getPath() {
        return path;
    }

    public void setPath(final String path) {
        this.path = path;
    }
}
