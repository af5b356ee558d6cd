/*
 * A JAXB bean, where each getter and setter pair becomes an element named after its property, so
 * renaming one changes the form the server and client exchange.
 */
package md.cts.moldsign.transferobjects.models;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One row of a certificate's details: its name, value and a longer description.
 */
@XmlRootElement
public class CertificateDetailsModel {

    private String keyName;
    private String value;
    private String description;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(final String keyName) {
        this.keyName = keyName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }
}
