package md.cts.moldsign.msccm.models;

import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import md.cts.moldsign.transferobjects.models.CertificateModel;

/**
 * This class used for create JTree model
 */
public class CustomTreeModel implements TreeModel {

    /**
     * Holds a chain ordered from leaf at index 0 to root at the last index; the list must not be
     * empty.
     */
    private final List<CertificateModel> certificates;

    public CustomTreeModel(final List<CertificateModel> certificates) {
        this.certificates = certificates;
    }

    /**
     * Returns root element for tree view
     */
    @Override
    public Object getRoot() {
        return certificates.get(certificates.size() - 1);
    }

    /**
     * Returns child element for tree view
     */
    @Override
    public Object getChild(final Object parent, final int index) {
        for (int i = 0; i < certificates.size(); i++) {
            final CertificateModel object = certificates.get(i);
            if (parent.equals(object)) {
                // Each certificate's single child is the one before it in the list.
                return certificates.get(i - 1);
            }
        }
        // Reached only for nodes not in the list.
        return certificates.get(0);
    }

    /**
     * Returns child count element for tree view
     */
    @Override
    public int getChildCount(final Object parent) {
        // Always one child, even for the leaf; JTree relies on isLeaf to stop.
        return 1;
    }

    /**
     * For define current(child) node is leaf or not
     */
    @Override
    public boolean isLeaf(final Object node) {
        return node.equals(certificates.get(0));
    }

    @Override
    public void valueForPathChanged(final TreePath path, final Object newValue) {

    }

    /**
     * For index retrieving for selected path for expanding parents part tree
     */
    @Override
    public int getIndexOfChild(final Object parent, final Object child) {
        // The only child sits at index 0.
        return 0;
    }

    @Override
    public void addTreeModelListener(final TreeModelListener l) {

    }

    @Override
    public void removeTreeModelListener(final TreeModelListener l) {

    }

}
