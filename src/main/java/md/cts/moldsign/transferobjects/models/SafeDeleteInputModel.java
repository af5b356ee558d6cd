/*
 * A JAXB request bean of a path, an algorithm name and a retry count, each passed on as set.
 */
package md.cts.moldsign.transferobjects.models;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A file to overwrite and delete with the given algorithm.
 */
@XmlRootElement
public class SafeDeleteInputModel {

    private String file;
    private String algorithm;
    /**
     * An int, so an unset count is 0 rather than null.
     */
    private int nrRetries;

    public String getFile() {
        return file;
    }

    public void setFile(final String file) {
        this.file = file;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(final String algorithm) {
        this.algorithm = algorithm;
    }

    public int getNrRetries() {
        return nrRetries;
    }

    public void setNrRetries(final int nrRetries) {
        this.nrRetries = nrRetries;
    }
}
