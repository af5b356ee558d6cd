/*
 * A JAXB response bean of one path string, returned for a PDF signing request.
 */
package md.cts.moldsign.transferobjects.models;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The PDF the server signed.
 */
@XmlRootElement
public class SignPdfResponseModel {

    private String signedFile;

    public String getSignedFile() {
        return signedFile;
    }

    public void setSignedFile(final String signedFile) {
        this.signedFile = signedFile;
    }
}
