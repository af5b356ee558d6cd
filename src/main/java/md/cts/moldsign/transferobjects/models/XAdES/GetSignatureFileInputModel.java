package md.cts.moldsign.transferobjects.models.XAdES;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Asks the server for the signatures of a signature file.
 */
@XmlRootElement
public class GetSignatureFileInputModel {

    /**
     * Path of the signature file whose signatures are asked for.
     */
    private String signatureFile;

    public String getSignatureFile() {
        return signatureFile;
    }

    public void setSignatureFile(final String signatureFile) {
        this.signatureFile = signatureFile;
    }
}
