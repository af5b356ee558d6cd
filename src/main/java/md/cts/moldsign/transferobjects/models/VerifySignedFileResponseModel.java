package md.cts.moldsign.transferobjects.models;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The ids of the signatures that verified; any other signature did not.
 */
@XmlRootElement
public class VerifySignedFileResponseModel {

    /**
     * Starts empty, so when the field is absent from the answer, the result reads as no valid
     * signature.
     */
    private List<String> validSignatures = new ArrayList<>();

    public List<String> getValidSignatures() {
        return validSignatures;
    }

    public void setValidSignatures(final List<String> validSignatures) {
        this.validSignatures = validSignatures;
    }
}
