/*
 * Asks for a file and one or more recipient certificates, then has the server encrypt the file for
 * all of them. The table is filled with every certificate the server lists when the dialog is
 * built, and is refilled after each import. Encrypt checks the field and the selection, copies the
 * chosen certificates into the request, and hands EncryptWithPasswordDialog.run a job that posts
 * the request and fetches the result from the returned Location.
 */
package md.cts.moldsign.msccm.popups;

import com.sun.jersey.api.client.ClientResponse;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import md.cts.moldsign.msccm.models.CustomCertificatePopupTableModel;
import md.cts.moldsign.msccm.rest.clients.CertificatesClient;
import md.cts.moldsign.msccm.rest.clients.EncryptClient;
import md.cts.moldsign.transferobjects.models.EncryptFileAsymmetricInputModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encrypts a file for the certificates chosen from all that the server knows; a certificate file
 * can be imported to add a recipient.
 */
public class EncryptWithCertificateDialog extends JDialog {

    private static final Logger logger = LoggerFactory.getLogger(EncryptWithCertificateDialog.class);

    private final ResourceBundle resource = ResourceBundle.getBundle("translations");

    private final CertificatesClient certificatesClient = new CertificatesClient();
    private final CustomCertificatePopupTableModel model = new CustomCertificatePopupTableModel(new ArrayList<>());
    /**
     * The table keeps JTable's default selection mode, which allows several rows, one for each
     * recipient.
     */
    private final JTable tblCertificates = new JTable(model);
    private final JTextField jtfFile = new JTextField(32);

    public EncryptWithCertificateDialog(final Frame parent, final boolean modal) {
        super(parent, modal);
        initComponents();
        // The list is loaded from the server before the dialog can be shown.
        model.setCerts(certificatesClient.getListOfCertificatesAll().getCertificateModel());
    }

    public void setSelectedFile(final String fileName) {
        jtfFile.setText(fileName);
    }

    private void btnImportActionPerformed(final java.awt.event.ActionEvent evt) {
        // Imports the chosen file, then reloads the whole list so the new certificate appears. A
        // runtime failure in either call is logged and shown as an import failure, and the table
        // stays as it was.
        final JFileChooser jfc = new JFileChooser();
        if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                certificatesClient.importCertificate(jfc.getSelectedFile().getAbsolutePath());
                model.setCerts(certificatesClient.getListOfCertificatesAll().getCertificateModel());
            } catch (final RuntimeException ex) {
                logger.error("", ex);
                JOptionPane.showMessageDialog(this, resource.getString("certificates.import_failed"), getTitle(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void btnOkActionPerformed(final java.awt.event.ActionEvent evt) {
        // The file is checked first, then at least one row must be selected.
        if (jtfFile.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, resource.getString("encryptdecrypt.err_msg.select_file"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (tblCertificates.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, resource.getString("certificates.select"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The request is filled here and captured by the job, so the job sends the file and the
        // certificates chosen when Encrypt was pressed.
        final EncryptFileAsymmetricInputModel input = new EncryptFileAsymmetricInputModel();
        input.setFilePath(jtfFile.getText().trim());
        // Each selected view row is converted to its model row. Selecting three rows puts three
        // certificates in the request, in ascending view order.
        for (final int row : tblCertificates.getSelectedRows()) {
            input.getCertificates().add(model.getCertificateAt(tblCertificates.convertRowIndexToModel(row)));
        }
        EncryptWithPasswordDialog.run(this, () -> {
            final EncryptClient client = new EncryptClient();
            final ClientResponse cr = client.encryptAsymetricPost(input);
            // A null reply to the post gives null, with no fetch.
            return cr == null ? null : client.encryptAsymetricSymetricGet(cr.getLocation());
        });
    }

    private void initComponents() {
        setTitle(resource.getString("encryptwithcertificate"));
        final JLabel lblFile = new JLabel(resource.getString("lbl.file"));
        final JButton btnBrowse = new JButton(resource.getString("btn.browse"));
        btnBrowse.addActionListener(e -> EncryptWithPasswordDialog.browse(this, jtfFile));
        tblCertificates.setFillsViewportHeight(true);
        tblCertificates.setRowHeight(24);
        // Column 0 holds an icon, so it is kept narrow and drawn with the Icon renderer.
        tblCertificates.getColumnModel().getColumn(0).setMaxWidth(32);
        tblCertificates.getColumnModel().getColumn(0).setCellRenderer(tblCertificates.getDefaultRenderer(Icon.class));
        final JScrollPane scrollPane = new JScrollPane(tblCertificates);
        final JButton btnImport = new JButton(resource.getString("btn.import"));
        btnImport.addActionListener(this::btnImportActionPerformed);
        final JButton btnOk = new JButton(resource.getString("encrypt.btn.encrypt"));
        btnOk.addActionListener(this::btnOkActionPerformed);
        final JButton btnCancel = new JButton(resource.getString("btn.cancel"));
        btnCancel.addActionListener(e -> dispose());

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // Import sits at the left, and the stretchable gap pushes Encrypt and Cancel to the right;
        // the table starts at 760 by 200 and grows with the dialog.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addComponent(lblFile).addComponent(jtfFile).addComponent(btnBrowse))
                .addComponent(scrollPane, 0, 760, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(btnImport).addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnOk).addComponent(btnCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblFile).addComponent(jtfFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnBrowse))
                .addComponent(scrollPane, 0, 200, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnImport).addComponent(btnOk).addComponent(btnCancel)));
        pack();
    }
}
