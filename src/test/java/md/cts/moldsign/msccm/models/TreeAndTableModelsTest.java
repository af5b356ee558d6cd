/*
 * Checks the Swing tree and table models built from transfer objects. The tree models give the
 * position of a child within the list they were built from. The file table shows a reference that
 * is not an absolute file URI unchanged.
 */
package md.cts.moldsign.msccm.models;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import md.cts.moldsign.transferobjects.models.CertificateModel;
import md.cts.moldsign.transferobjects.models.XAdES.SigningReferenceModel;
import md.cts.moldsign.transferobjects.models.XAdES.XAdESSignatureModel;

import org.junit.Test;

public class TreeAndTableModelsTest {

    @Test
    public void treesFindTheIndexOfAChild() {
        final XAdESSignatureModel first = new XAdESSignatureModel();
        final XAdESSignatureModel second = new XAdESSignatureModel();
        final CustomSignatureModel signatures = new CustomSignatureModel(Arrays.asList(first, second));
        // Children are numbered in list order, so the second signature has index 1.
        assertEquals(1, signatures.getIndexOfChild(signatures.getRoot(), second));

        final CertificateModel leaf = new CertificateModel();
        final CertificateModel root = new CertificateModel();
        final CustomTreeModel chain = new CustomTreeModel(Arrays.asList(leaf, root));
        // The first list element is child 0, so the chain is listed in the order given.
        assertEquals(leaf, chain.getChild(chain.getRoot(), 0));
        assertEquals(0, chain.getIndexOfChild(chain.getRoot(), leaf));
    }

    @Test
    public void referenceThatIsNoAbsoluteFileUriIsShownWhole() {
        final SigningReferenceModel reference = new SigningReferenceModel();
        reference.setReference("a.txt");
        final SignaturesTableModel files = new SignaturesTableModel();
        files.setRefs(Collections.singletonList(reference));
        // Compare with SignAndVerifyTest, where a real file path shows only its file name in
        // column 0.
        assertEquals("a.txt", files.getValueAt(0, 0));
    }
}
