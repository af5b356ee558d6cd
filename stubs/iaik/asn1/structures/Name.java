/*
 * Stand-in for the IAIK ASN.1 library, which no registry serves: a certificate's distinguished
 * name, read with BouncyCastle. Written from its callers only.
 */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.security.Principal;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;

public class Name implements Principal {

    private final X500Principal principal;

    public Name(final X500Principal principal) {
        this.principal = principal;
    }

    /**
     * @return the value of the first attribute of that type, or null when the name has none
     */
    public String getRDN(final ObjectID type) {
        final RDN[] rdns = X500Name.getInstance(principal.getEncoded()).getRDNs(new ASN1ObjectIdentifier(type.getID()));
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    @Override
    public String getName() {
        return principal.toString();
    }
}
