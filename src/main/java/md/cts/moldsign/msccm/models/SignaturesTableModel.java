/*
 * Two-column table model listing signed references by file name and path. Rows come from the list
 * given to setRefs, which is used directly rather than copied, and clear swaps in an empty list.
 * Both then tell listening tables to reload.
 */
package md.cts.moldsign.msccm.models;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import md.cts.moldsign.transferobjects.models.XAdES.SigningReferenceModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SignaturesTableModel extends AbstractTableModel {

    private final static Logger logger = LoggerFactory.getLogger(SignaturesTableModel.class);

    private static final String[] columnNames = { "File name", "File path" };

    /**
     * setRefs replaces this with the caller's list; clear() replaces it with a new empty one.
     */
    private List<SigningReferenceModel> signingRefModel = new ArrayList<>();

    public void clear() {
    	// A new list is assigned rather than clearing the current one, so a list passed earlier to
    	// setRefs is left untouched.
    	signingRefModel = new ArrayList<>();
    	fireTableDataChanged();
    }
    
    public void setRefs( final List<SigningReferenceModel> references ) {
        signingRefModel = references;
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return signingRefModel.size();
    }

    @Override
    public String getColumnName( final int col ) {
        return columnNames[col];
    }

    @Override
    public Object getValueAt( final int row, final int col ) {
        final SigningReferenceModel ref = signingRefModel.get(row);
        String retVal = null;

        switch( col ) {
            case 0:
                retVal = ref.getReference();
                // If the conversion below throws, this raw reference stays as the cell value.
                try {
                    // Shows only the file name, e.g. "file:/C:/docs/a.pdf" becomes "a.pdf"; a
                    // non-URI reference, or one that is not an absolute file URI, is shown whole.
                    retVal = new File(new URI(retVal)).getName();
                } catch (final URISyntaxException | IllegalArgumentException ex) {
                    // Logged on every failing call, and the table calls this each time the cell is
                    // painted.
                    logger.error("", ex);
                }
                break;
            case 1:
                retVal = ref.getPath();
                break;
        }
        return retVal;
    }

    /**
     * The index must lie within 0 to getRowCount()-1.
     */
    public SigningReferenceModel getReferenceAt( final int selectedRow ) {
        return signingRefModel.get(selectedRow);
    }
}
