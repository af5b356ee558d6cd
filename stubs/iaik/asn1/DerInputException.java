/*
 * Stand-in for the IAIK ASN.1 library, which no registry serves: the error of data that is not
 * the DER structure expected. Written from its callers only.
 */
package iaik.asn1;

import java.io.IOException;

public class DerInputException extends IOException {

    public DerInputException(final String message) {
        super(message);
    }
}
