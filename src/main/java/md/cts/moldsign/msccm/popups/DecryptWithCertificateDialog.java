/*
 * Asks for a file and decrypts it with the key of a certificate that the server chooses. Decrypt
 * first checks the field, then hands EncryptWithPasswordDialog.run a job that asks which
 * certificate can open the file, posts the decryption with it and fetches the result from the
 * Location of the reply. The dialog holds only the file field, and each job makes its own clients.
 */
package md.cts.moldsign.msccm.popups;

import com.sun.jersey.api.client.ClientResponse;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import md.cts.moldsign.msccm.rest.clients.CertificatesClient;
import md.cts.moldsign.msccm.rest.clients.DecryptClient;
import md.cts.moldsign.transferobjects.models.CertificateModel;
import md.cts.moldsign.transferobjects.models.DecryptFileAsymmetricInputModel;

/**
 * Decrypts a file with the key of the certificate that the server finds able to open it.
 */
public class DecryptWithCertificateDialog extends JDialog {

    private final ResourceBundle resource = ResourceBundle.getBundle("translations");

    private final JTextField jtfFile = new JTextField(32);

    public DecryptWithCertificateDialog(final Frame parent, final boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public void setSelectedFile(final String fileName) {
        // Fills the field for the caller; nothing runs until Decrypt is pressed.
        jtfFile.setText(fileName);
    }

    private void btnOkActionPerformed(final java.awt.event.ActionEvent evt) {
        final String filePath = jtfFile.getText().trim();
        // A blank or space-only field stops here with an error, before any server call.
        if (filePath.isEmpty()) {
            JOptionPane.showMessageDialog(this, resource.getString("encryptdecrypt.err_msg.select_file"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Not encrypted (DerInputException), no suitable certificate (ServerException) and an
        // unreadable file (IOException) all end in the failure message with their own text.
        EncryptWithPasswordDialog.run(this, () -> {
            final CertificateModel certificate = new CertificatesClient().findEncryptedFileCertificate(filePath);
            // When no certificate is found, the job ends with null and no decryption is posted.
            if (certificate == null) {
                return null;
            }
            final DecryptFileAsymmetricInputModel input = new DecryptFileAsymmetricInputModel();
            input.setFilePath(filePath);
            input.setCertificate(certificate);
            final DecryptClient client = new DecryptClient();
            final ClientResponse cr = client.decryptAsymetricPost(input);
            // A null reply to the post also gives null, with no fetch.
            return cr == null ? null : client.decryptAsymetricSymetricGet(cr.getLocation());
        });
    }

    private void initComponents() {
        setTitle(resource.getString("decryptwithcertificate"));
        final JLabel lblFile = new JLabel(resource.getString("lbl.file"));
        final JButton btnBrowse = new JButton(resource.getString("btn.browse"));
        // Browse reuses the password dialog's chooser helper to fill this dialog's field.
        btnBrowse.addActionListener(e -> EncryptWithPasswordDialog.browse(this, jtfFile));
        final JButton btnOk = new JButton(resource.getString("decrypt.btn.decrypt"));
        btnOk.addActionListener(this::btnOkActionPerformed);
        final JButton btnCancel = new JButton(resource.getString("btn.cancel"));
        btnCancel.addActionListener(e -> dispose());

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // Decrypt and Cancel line up at the right under the file row.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup().addComponent(lblFile).addComponent(jtfFile).addComponent(btnBrowse))
                .addGroup(layout.createSequentialGroup().addComponent(btnOk).addComponent(btnCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblFile).addComponent(jtfFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnBrowse))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnOk).addComponent(btnCancel)));
        pack();
    }
}
