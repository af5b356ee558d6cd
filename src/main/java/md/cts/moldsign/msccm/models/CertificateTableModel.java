/*
 * Table model showing certificate detail entries as key and value rows. It keeps its own list,
 * which setCerts refills in place and then announces to listening tables.
 */
package md.cts.moldsign.msccm.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import md.cts.moldsign.transferobjects.models.CertificateDetailsModel;

public class CertificateTableModel extends AbstractTableModel {

    private final String[] columnNames = {"Key", "Value"};

    private List<CertificateDetailsModel> certDetails = null;

    public CertificateTableModel( final Collection<CertificateDetailsModel> certs ) {
        // Copying means later changes to the caller's collection do not change the rows.
        certDetails = new ArrayList<>(certs);
    }

    public void setCerts( final Collection<CertificateDetailsModel> certs ) {
        certDetails.clear();
        certDetails.addAll(certs);
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return certDetails.size();
    }

    @Override
    public String getColumnName( final int col ) {
        return columnNames[col];
    }

    @Override
    public Object getValueAt( final int row, final int col ) {
        final CertificateDetailsModel cert = certDetails.get(row);

        Object retVal = null;

        // Any column other than 0 or 1 yields null.
        switch( col ) {
            case 0:
                retVal = cert.getKeyName();
                break;
            case 1:
                retVal = cert.getValue();
                break;
        }

        return retVal;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getRowCount()-1, e.g. the -1 a
     * JTable reports when no row is selected.
     */
    public CertificateDetailsModel getCertificateAt(final int selectedRow) {
        return certDetails.get(selectedRow);
    }

    public boolean isEmpty() {
        return certDetails.isEmpty();
    }
}
