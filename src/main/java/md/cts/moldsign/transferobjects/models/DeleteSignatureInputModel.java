/*
 * A JAXB request bean of two strings, the path of the signature file and the id of the signature
 * to remove; nothing here checks either value.
 */
package md.cts.moldsign.transferobjects.models;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Removes the signature with the given id from a signature file.
 */
@XmlRootElement
public class DeleteSignatureInputModel {

    private String signatureFile;
    private String signatureId;

    public String getSignatureFile() {
        return signatureFile;
    }

    public void setSignatureFile(final String signatureFile) {
        this.signatureFile = signatureFile;
    }

    public String getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(final String signatureId) {
        this.signatureId = signatureId;
    }
}
