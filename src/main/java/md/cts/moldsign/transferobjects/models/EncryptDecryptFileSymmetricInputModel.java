/*
 * A JAXB request bean that EncryptWithPasswordDialog fills with the trimmed path and the typed
 * password before posting it.
 */
package md.cts.moldsign.transferobjects.models;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A file to encrypt or decrypt with a password.
 */
@XmlRootElement
public class EncryptDecryptFileSymmetricInputModel {

    private String filePath;
    private String password;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
