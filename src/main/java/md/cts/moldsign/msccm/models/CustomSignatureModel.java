/*
 * Tree model over XAdES signatures: the root is the string "Signatures", its children are the
 * top-level signatures, and each signature's children are its counter-signatures, to any depth.
 * The list is held by reference, so removeSignature edits the caller's own list. Listener
 * registration keeps nothing, so a JTree using this model is never told of changes made through
 * setSignatures or removeSignature.
 */
package md.cts.moldsign.msccm.models;

import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import md.cts.moldsign.transferobjects.models.XAdES.XAdESSignatureModel;

/**
 * This class used for create JTree model
 */
public class CustomSignatureModel implements TreeModel {

    /**
     * Null after the no-arg constructor until setSignatures is called; isLeaf handles that, but
     * getChild, getChildCount and getIndexOfChild on the root read it directly.
     */
    private List<XAdESSignatureModel> signatures;

    public CustomSignatureModel() {

    }

    public CustomSignatureModel(final List<XAdESSignatureModel> signatures){
        this.signatures = signatures;
    }

    /**
     * Returns root element for tree view
     */
    @Override
    public Object getRoot() {
        return "Signatures";
    }

    /**
     * Returns child element for tree view
     */
    @Override
    public Object getChild(final Object parent, final int index) {

        final List<XAdESSignatureModel> counterSig;
        // Any parent that is not a signature, in practice the root string, is served from the
        // top-level list.
        if (parent instanceof XAdESSignatureModel) {
            final XAdESSignatureModel sigModel = (XAdESSignatureModel) parent;
            counterSig = sigModel.getCounterSignatures();
        } else {
            counterSig = signatures;
        }
        return counterSig.get(index);
    }

    /**
     * Returns child count element for tree view
     */
    @Override
    public int getChildCount(final Object parent) {

        if (parent instanceof XAdESSignatureModel) {
            final XAdESSignatureModel sig = (XAdESSignatureModel) parent;
            // A null counter-signature list counts as zero children.
            if (sig.getCounterSignatures() != null) {
                return sig.getCounterSignatures().size();
            } else {
                return 0;
            }
        } else {
            return signatures.size();
        }
    }

    /**
     * For getting parent element from current(child) element
     */
    public XAdESSignatureModel getParent(final Object node) {

        // Searches each top-level signature's subtree depth first and stops at the first match. A
        // top-level signature, the root or any non-signature node yields null, because no
        // signature lists it as a counter-signature.
        XAdESSignatureModel result = null;
        if (node instanceof XAdESSignatureModel) {
            final XAdESSignatureModel signature = (XAdESSignatureModel) node;

            for (final XAdESSignatureModel model : signatures) {
                result = getParent(signature, model);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    private XAdESSignatureModel getParent(final XAdESSignatureModel child, final XAdESSignatureModel parentSearch) {
        XAdESSignatureModel result = null;
        if (parentSearch.getCounterSignatures() == null) {
            return null;
        }
        final List<XAdESSignatureModel> counterSignatures = parentSearch.getCounterSignatures();

        for (final XAdESSignatureModel sig : counterSignatures) {
            // Matching uses equals, so if equal signatures appear in several places, the first one
            // found in depth-first order decides the parent.
            if (sig.equals(child)) {
                result = parentSearch;
                break;
            }
            result = getParent(child, sig);
            if (result != null) {
                break;
            }
        }

        return result;
    }

    /**
     * For define current(child) node is leaf or not
     */
    @Override
    public boolean isLeaf(final Object node) {
        if (node instanceof XAdESSignatureModel) {
            final XAdESSignatureModel sig = (XAdESSignatureModel) node;
            if (sig.getCounterSignatures() != null) {
                // A signature is a leaf when its counter-signature list is null or empty.
                return sig.getCounterSignatures().size() > 0 ? false : true;
            } else {
                return true;
            }
        } else {
            // The root is a leaf when no signatures are set or the list is empty.
            return signatures != null && signatures.size() > 0 ? false : true;
        }
    }

    @Override
    public void valueForPathChanged(final TreePath path, final Object newValue) {

    }

    /**
     * For index retrieving for selected path for expanding parents part tree
     */
    @Override
    public int getIndexOfChild(final Object parent, final Object child) {
        // Under the string root the children are the top-level signatures.
        final List<XAdESSignatureModel> signatures = parent instanceof XAdESSignatureModel
                ? ((XAdESSignatureModel) parent).getCounterSignatures() : this.signatures;

        // A child not found in the list also yields 0, the same index as the first child.
        for (int i = 0; i < signatures.size(); i++) {
            final XAdESSignatureModel childModel = signatures.get(i);
            if (childModel.equals(child)) {
                return i;
            }
        }

        return 0;

    }

    @Override
    public void addTreeModelListener(final TreeModelListener l) {

    }

    @Override
    public void removeTreeModelListener(final TreeModelListener l) {

    }

    public List<XAdESSignatureModel> getSignatures() {
        return signatures;
    }

    public void setSignatures(final List<XAdESSignatureModel> signatures) {
        this.signatures = signatures;
    }

    public boolean removeSignature(final String signatureReference) {
        return removeSignature(this.signatures, signatureReference);
    }

    /**
     * Searches depth first by id; the match is removed together with all its counter-signatures.
     */
    private boolean removeSignature(final List<XAdESSignatureModel> list, final String signatureReference) {
        for (final XAdESSignatureModel signature : list) {
            if (signature.getId().equals(signatureReference)) {
                list.remove(signature);
                // Returning right after the removal means the loop never steps on over a list it
                // has just changed.
                return true;
            }

            if (signature.getCounterSignatures() != null && !signature.getCounterSignatures().isEmpty()) {
                if (removeSignature(signature.getCounterSignatures(), signatureReference)) {
                    return true;
                }
            }
        }
        return false;
    }

}
