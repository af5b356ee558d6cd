/*
 * Stand-in for the IAIK ASN.1 library, which no registry serves: the attribute object identifiers
 * that the client reads from certificate names. Written from its callers only.
 */
package iaik.asn1;

public final class ObjectID {

    public static final ObjectID commonName = new ObjectID("2.5.4.3");
    public static final ObjectID organization = new ObjectID("2.5.4.10");

    private final String id;

    public ObjectID(final String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
