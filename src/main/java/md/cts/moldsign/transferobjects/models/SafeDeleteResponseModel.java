/*
 * A JAXB response bean holding the path of one file.
 */
package md.cts.moldsign.transferobjects.models;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The file the server deleted.
 */
@XmlRootElement
public class SafeDeleteResponseModel {

    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(final String file) {
        this.file = file;
    }
}
