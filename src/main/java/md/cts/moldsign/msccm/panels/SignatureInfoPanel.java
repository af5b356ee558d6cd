/*
 * Builds the verify tab and runs a verification whenever a file is browsed to, typed and verified,
 * or handed in by the main screen. A name ending in .pdf, in any case, is checked locally with
 * PdfFile and shown by SigInfoDialog; any other file goes to the server twice, once to read its
 * signatures into a tree and once to get the ids of those that are valid. The valid ids, the name
 * of the file read and the tree model are shared state: verify resets all three before each run,
 * and the tree renderer and the Remove button read them later. Choosing a signature in the tree
 * fills the files table, the certificate tab and the chain tree.
 */
package md.cts.moldsign.msccm.panels;

import com.sun.jersey.api.client.ClientResponse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

import md.cts.moldsign.ghesar.PdfFile;
import md.cts.moldsign.ghesar.SigInfoDialog;
import md.cts.moldsign.msccm.MainScreen;
import md.cts.moldsign.msccm.TabPanel;
import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.msccm.models.CustomSignatureModel;
import md.cts.moldsign.msccm.models.CustomTreeModel;
import md.cts.moldsign.msccm.models.SignaturesTableModel;
import md.cts.moldsign.msccm.rest.clients.SignaturesClient;
import md.cts.moldsign.msccm.rest.clients.VerifyFileClient;
import md.cts.moldsign.transferobjects.models.DeleteSignatureInputModel;
import md.cts.moldsign.transferobjects.models.VerifySignedFileInputModel;
import md.cts.moldsign.transferobjects.models.VerifySignedFileResponseModel;
import md.cts.moldsign.transferobjects.models.XAdES.GetSignatureFileInputModel;
import md.cts.moldsign.transferobjects.models.XAdES.XAdESSignatureModel;
import md.cts.moldsign.transferobjects.models.XAdES.XadesSignatureModelContainer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verify tab: a signature file is read and verified by the server, its signatures listed with
 * their signed files, signer's certificate and chain; a signed PDF is verified here.
 */
public final class SignatureInfoPanel extends JPanel implements TabPanel {

    private static final Logger logger = LoggerFactory.getLogger(SignatureInfoPanel.class);

    private final ResourceBundle resource = ResourceBundle.getBundle("translations");

    private final MainScreen mainScreen;
    private final SignaturesClient signaturesClient = new SignaturesClient();
    private final SignaturesTableModel filesModel = new SignaturesTableModel();
    /**
     * Ids of the signatures the server found valid for the current file. The tree renderer looks
     * up each signature's id here, so any signature whose id is missing is drawn red as not valid.
     */
    private final List<String> validSignatures = new ArrayList<>();
    /**
     * Tree model for the current file, kept so a removal can be applied to it. It is replaced by
     * an empty one at the start of each verify and by the read signatures on success.
     */
    private CustomSignatureModel signatureModel;
    /**
     * File whose signatures the tree shows. It stays null after a PDF check or a failed read, and
     * it is the file named in a delete request.
     */
    private String signatureFile;

    private JTextField jtfFile;
    private JTree treeSignatures;
    private JTree treeChain;
    private DetailsCertInfoTab certInfoTab;

    public SignatureInfoPanel(final MainScreen mainScreen) {
        this.mainScreen = mainScreen;
        initComponents();
    }

    @Override
    public void setSelectedFile(final String operation, final String fileName) {
        jtfFile.setText(fileName);
        verify();
    }

    private void verify() {
        // The valid ids, file and tree are cleared before the name is checked, so an empty field
        // or a failed check leaves nothing from the previous file on screen. The test is on the
        // trimmed, lower-cased name: "Contract.PDF " goes to verifyPdf, and "contract.xml" goes to
        // verifySignatureFile.
        final String fileName = jtfFile.getText().trim();
        validSignatures.clear();
        signatureFile = null;
        signatureModel = new CustomSignatureModel(new ArrayList<>());
        treeSignatures.setModel(signatureModel);
        showSignature(null);
        if (fileName.isEmpty()) {
            JOptionPane.showMessageDialog(this, resource.getString("verify.err_msg.select_file"),
                    resource.getString("verify.err_msg.select_file"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (fileName.toLowerCase().endsWith(".pdf")) {
            verifyPdf(fileName);
        } else {
            verifySignatureFile(fileName);
        }
    }

    /**
     * Checks a PDF locally with no server call. The provider is added only when it is not yet
     * registered by name, so repeated checks do not add it twice. IO and runtime failures are
     * logged and shown with their text, and the file is closed in every case, including when it
     * has no signature.
     */
    private void verifyPdf(final String fileName) {
        // PdfFile verifies through the "BC" provider.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        final PdfFile pdfFile = new PdfFile();
        try {
            pdfFile.open(fileName);
            if (pdfFile.haveSignature()) {
                SigInfoDialog.show(mainScreen, pdfFile);
            } else {
                JOptionPane.showMessageDialog(this, resource.getString("verify.pdf.no_signature"),
                        resource.getString("verify.btn.verify"), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (final IOException | RuntimeException ex) {
            logger.error("", ex);
            showError(ex.getLocalizedMessage());
        } finally {
            pdfFile.close();
        }
    }

    private void verifySignatureFile(final String fileName) {
        // Makes two server round trips. The first posts the file and, only on a 201 Created reply,
        // fetches the parsed signatures from the Location it returns. The second posts the same
        // file for verification and fetches the valid ids the same way. A failed first step shows
        // the bare failure text and keeps the emptied tree; a null verification result only leaves
        // every signature marked as not valid.
        try {
            final GetSignatureFileInputModel gsfim = new GetSignatureFileInputModel();
            gsfim.setSignatureFile(fileName);
            final ClientResponse cr = signaturesClient.getSignatureInfo(gsfim);
            final XadesSignatureModelContainer container = cr.getStatus() == ClientResponse.Status.CREATED.getStatusCode()
                    ? signaturesClient.signatureFileResult(cr.getLocation()) : null;
            if (container == null) {
                showError(null);
                return;
            }
            final VerifySignedFileInputModel vsfim = new VerifySignedFileInputModel();
            vsfim.getSignedFiles().add(fileName);
            final VerifyFileClient verifyFileClient = new VerifyFileClient();
            final ClientResponse vr = verifyFileClient.verifySignedFilePost(vsfim);
            final VerifySignedFileResponseModel verified = vr == null ? null : verifyFileClient.verifySignedFileGet(vr.getLocation());
            if (verified != null) {
                validSignatures.addAll(verified.getValidSignatures());
            }
            // The file is recorded only once its signatures were read, together with the new tree
            // model, so a delete request always names the file whose signatures are listed.
            signatureFile = fileName;
            signatureModel = new CustomSignatureModel(container.getSignatures());
            treeSignatures.setModel(signatureModel);
            // The details are cleared so that no tab keeps showing a signature from the tree that
            // was just replaced.
            showSignature(null);
        } catch (final ServerException ex) {
            logger.error("", ex);
            showError(ex.getLocalizedMessage());
        }
    }

    private void showError(final String detail) {
        // The detail goes on a new line below the localized failure text; null gives the bare
        // text, as after a reply that is not Created.
        JOptionPane.showMessageDialog(this, resource.getString("verify.err_msg.failed") + (detail == null ? "" : "\n" + detail),
                resource.getString("verify.btn.verify"), JOptionPane.ERROR_MESSAGE);
    }

    private void showSignature(final XAdESSignatureModel signature) {
        // Null empties all three detail views. A signature fills the table with its references and
        // the certificate tab with its details, and fills the chain tree, which is left without a
        // model when the chain is empty.
        if (signature == null) {
            filesModel.setRefs(new ArrayList<>());
            certInfoTab.refreshInfo(new ArrayList<>());
            treeChain.setModel(null);
            return;
        }
        filesModel.setRefs(signature.getReferences());
        certInfoTab.refreshInfo(signature.getCertificateDetails());
        treeChain.setModel(signature.getCertificateChain().isEmpty() ? null : new CustomTreeModel(signature.getCertificateChain()));
    }

    private void btnRemoveActionPerformed(final java.awt.event.ActionEvent evt) {
        // Works only when the lead selection is a signature node; a file node, any other child or
        // no selection gives an error.
        if (!(treeSignatures.getLastSelectedPathComponent() instanceof XAdESSignatureModel)) {
            JOptionPane.showMessageDialog(this, resource.getString("verify.err_msg.select_signature"),
                    resource.getString("verify.btn.remove"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        final XAdESSignatureModel signature = (XAdESSignatureModel) treeSignatures.getLastSelectedPathComponent();
        final DeleteSignatureInputModel dsim = new DeleteSignatureInputModel();
        dsim.setSignatureFile(signatureFile);
        dsim.setSignatureId(signature.getId());
        // The local model changes only after the server replies 201 Created and the fetched result
        // is non-null. A refused delete therefore shows the failure and leaves the tree as it was.
        try {
            final ClientResponse cr = signaturesClient.deleteSignature(dsim);
            if (cr.getStatus() != ClientResponse.Status.CREATED.getStatusCode()
                    || signaturesClient.deleteSignatureResult(cr.getLocation()) == null) {
                showError(null);
                return;
            }
            signatureModel.removeSignature(signature.getId());
            // The model keeps no listeners, so the tree is rebuilt from it.
            treeSignatures.clearSelection();
            treeSignatures.updateUI();
            // The removed signature was the selected one, so its details are cleared.
            showSignature(null);
        } catch (final ServerException ex) {
            logger.error("", ex);
            showError(ex.getLocalizedMessage());
        }
    }

    private void btnBrowseActionPerformed(final java.awt.event.ActionEvent evt) {
        final JFileChooser jfc = new JFileChooser();
        if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jtfFile.setText(jfc.getSelectedFile().getAbsolutePath());
            verify();
        }
    }

    private void initComponents() {
        // Builds the controls and the layout. The signature tree starts with an empty model and
        // the chain tree with none, until a file is verified.
        final JLabel lblFile = new JLabel(resource.getString("verify.lbl.file"));
        jtfFile = new JTextField();
        final JButton btnBrowse = new JButton(resource.getString("btn.browse"));
        btnBrowse.addActionListener(this::btnBrowseActionPerformed);
        final JButton btnVerify = new JButton(resource.getString("verify.btn.verify"));
        btnVerify.addActionListener(e -> verify());
        final JButton btnRemove = new JButton(resource.getString("verify.btn.remove"));
        btnRemove.addActionListener(this::btnRemoveActionPerformed);

        treeSignatures = new JTree(new CustomSignatureModel(new ArrayList<>()));
        treeSignatures.setRootVisible(false);
        treeSignatures.setShowsRootHandles(true);
        // Only signature nodes get a status. Their default text is replaced by the node text plus
        // the localized valid or not-valid word, drawn in dark green or red. Other nodes keep the
        // default look.
        treeSignatures.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded,
                    final boolean leaf, final int row, final boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if (value instanceof XAdESSignatureModel) {
                    final boolean valid = validSignatures.contains(((XAdESSignatureModel) value).getId());
                    setText(value + " - " + resource.getString(valid ? "verify.signature.valid" : "verify.signature.not_valid"));
                    setForeground(valid ? new Color(0, 128, 0) : Color.RED);
                }
                return this;
            }
        });
        // Selecting anything but a signature, or clearing the selection, passes null and empties
        // the details.
        treeSignatures.addTreeSelectionListener(e -> showSignature(
                e.getNewLeadSelectionPath() != null && e.getNewLeadSelectionPath().getLastPathComponent() instanceof XAdESSignatureModel
                        ? (XAdESSignatureModel) e.getNewLeadSelectionPath().getLastPathComponent() : null));
        final JScrollPane spSignatures = new JScrollPane(treeSignatures);
        spSignatures.setPreferredSize(new Dimension(400, 300));

        final JTable tblFiles = new JTable(filesModel);
        tblFiles.setFillsViewportHeight(true);
        certInfoTab = new DetailsCertInfoTab(new ArrayList<>());
        // The cast picks the JTree constructor that takes a TreeModel, so the tree starts with no
        // model.
        treeChain = new JTree((javax.swing.tree.TreeModel) null);
        final JTabbedPane tabDetails = new JTabbedPane();
        tabDetails.addTab(resource.getString("verify.tab.files"), new JScrollPane(tblFiles));
        tabDetails.addTab(resource.getString("verify.tab.certificate"), certInfoTab);
        tabDetails.addTab(resource.getString("verify.tab.chain"), new JScrollPane(treeChain));

        final JPanel jPanel1 = new JPanel();
        jPanel1.setBorder(BorderFactory.createTitledBorder(null, resource.getString("verify.title.border"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 0)));
        final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, spSignatures, tabDetails);
        // The signature tree gets 40% of any extra width and the detail tabs get 60%.
        splitPane.setResizeWeight(0.4);

        final GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The file row, the split pane and Remove share one column aligned to the trailing edge,
        // so Remove sits at the right. The split pane starts from 600 by 300 and grows with the
        // panel.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createSequentialGroup().addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(jPanel1Layout.createSequentialGroup().addComponent(lblFile)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jtfFile)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnBrowse)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnVerify))
                        .addComponent(splitPane, 0, 600, Short.MAX_VALUE)
                        .addComponent(btnRemove))
                .addContainerGap());
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createSequentialGroup().addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblFile)
                        .addComponent(jtfFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnBrowse).addComponent(btnVerify))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(splitPane, 0, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnRemove).addContainerGap());

        final GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup().addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap());
        layout.setVerticalGroup(layout.createSequentialGroup().addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap());
    }
}
