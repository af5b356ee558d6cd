/*
 * A JAXB request bean holding a list of paths.
 */
package md.cts.moldsign.transferobjects.models;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The signature files to verify.
 */
@XmlRootElement
public class VerifySignedFileInputModel {

    /**
     * Starts empty, so paths can be added through the getter.
     */
    private List<String> signedFiles = new ArrayList<>();

    public List<String> getSignedFiles() {
        return signedFiles;
    }

    public void setSignedFiles(final List<String> signedFiles) {
        this.signedFiles = signedFiles;
    }
}
