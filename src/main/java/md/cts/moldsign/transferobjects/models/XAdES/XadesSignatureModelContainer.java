package md.cts.moldsign.transferobjects.models.XAdES;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The signatures a signature file holds.
 */
@XmlRootElement
public class XadesSignatureModelContainer {

    private String signatureFile;
    private List<XAdESSignatureModel> signatures = new ArrayList<>();

    public XadesSignatureModelContainer() {
    }

    public String getSignatureFile() {
        return signatureFile;
    }

    public void setSignatureFile(final String signatureFile) {
        this.signatureFile = signatureFile;
    }

    public List<XAdESSignatureModel> getSignatures() {
        return signatures;
    }

    public void setSignatures(final List<XAdESSignatureModel> signatures) {
        this.signatures = signatures;
    }
}
