/*
 * A JAXB response bean; EncryptWithPasswordDialog shows its outputFile in the success message.
 */
package md.cts.moldsign.transferobjects.models;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The file the server wrote.
 */
@XmlRootElement
public class EncryptDecryptFileResponseModel {

    private String outputFile;

    public String getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(final String outputFile) {
        this.outputFile = outputFile;
    }
}
