/*
 * Table model for a certificate chooser, with one row per certificate. Each row shows an icon
 * marking whether a private key is present, the subject and issuer names, the validity range and
 * the provider id. Names come from getNameFromDN and dates are formatted in the default locale.
 * setCerts replaces the rows and moves MSCSP certificates to the end.
 */
package md.cts.moldsign.msccm.models;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.security.Principal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import md.cts.moldsign.transferobjects.models.CertificateModel;

public class CustomCertificatePopupTableModel extends AbstractTableModel {

    private final String[] columnNames = {"", "Name", "Issuer", "Validity period", "Provider"};

    private List<CertificateModel> certs = null;

    public CustomCertificatePopupTableModel(final Collection<CertificateModel> certs) {
        // The constructor copies the collection but does not sort it; only setCerts applies the
        // provider ordering.
        this.certs = new ArrayList<>(certs);
    }

    /**
     * The principal must be an IAIK Name, since it is cast without a check. For "CN=Signer,
     * O=Dept" the result is "Signer (Dept)"; with no common name it is the organization alone, and
     * a null principal gives "".
     */
    public static String getNameFromDN(final Principal p){
        String name = "";
        final Name n = (Name) p;
        if(n != null){
            name = n.getRDN(ObjectID.commonName);
            if(name == null || "".equals(name)){
                name = n.getRDN(ObjectID.organization);
            }else if(n.getRDN(ObjectID.organization) != null){
                name = name + " (" + n.getRDN(ObjectID.organization) + ")";
            }
        }
        return name;
    }

    private String formatDate(final Date d) {
        // Medium date and time style in the default locale, which main sets from the properties
        // before any table is built.
        final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
        return df.format(d);
    }

    public void setCerts(final Collection<CertificateModel> certs) {
        this.certs.clear();
        this.certs.addAll(certs);
        // Certificates of the MSCSP provider go last
        Collections.sort(this.certs, new Comparator<CertificateModel>() {
            @Override
            public int compare(final CertificateModel o1, final CertificateModel o2) {
                if("MSCSP".equals(o1.getProviderId())){
                    // Two MSCSP certificates compare equal; an MSCSP certificate compared with one
                    // from another provider sorts after it.
                    return "MSCSP".equals(o2.getProviderId()) ? 0 : 1;
                }
                if("MSCSP".equals(o2.getProviderId())){
                    return -1;
                }
                return 0;
            }
            
        });
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return certs.size();
    }

    @Override
    public String getColumnName(final int col) {
        return columnNames[col];
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        final CertificateModel cert = certs.get(row);

        Object retVal = null;

        switch (col) {
            case 0:
                // A new icon is built on each call, that is, each time the cell is rendered.
                retVal = cert.isPrivateKeyPresent() ? new ImageIcon(CustomCertificatePopupTableModel.class.getResource("/icon_certificate.png")) : new ImageIcon(CustomCertificatePopupTableModel.class.getResource("/icon_certificate_no_key.png"));
                break;
            case 1:
                retVal = getNameFromDN(cert.getCertificate().getSubjectDN());
                break;
            case 2:
                retVal = getNameFromDN(cert.getCertificate().getIssuerDN());
                break;
            case 3:
                retVal = formatDate(cert.getCertificate().getNotBefore()) + " - " + formatDate(cert.getCertificate().getNotAfter());
                break;
            case 4:
                retVal = cert.getProviderId();
                break;
            default:
                break;
        }

        return retVal;
    }

    public CertificateModel getCertificateAt(final int selectedRow) {
        return certs.get(selectedRow);
    }

    public boolean isEmpty() {
        return certs.isEmpty();
    }
}
