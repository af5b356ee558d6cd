/*
 * Collects a file path and a password, checks that both are filled in, and sends them to the
 * server as an EncryptDecryptFileSymmetricInputModel. Pressing OK builds the model and passes run
 * a Callable that calls runJob, so the network calls happen inside a SwingWorker under a modal
 * ProgressBarDialog rather than on the event thread. The job's response or exception becomes a
 * ProgressBarModel, which the progress dialog shows once the worker is done. The protected
 * constructor and runJob let a subclass reuse the form with other texts and another server call,
 * and the static run and browse helpers accept any dialog.
 */
package md.cts.moldsign.msccm.popups;

import com.sun.jersey.api.client.ClientResponse;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.msccm.models.ProgressBarModel;
import md.cts.moldsign.msccm.rest.clients.EncryptClient;
import md.cts.moldsign.transferobjects.models.EncryptDecryptFileResponseModel;
import md.cts.moldsign.transferobjects.models.EncryptDecryptFileSymmetricInputModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encrypts a file with a password; the server writes the encrypted file beside it.
 */
public class EncryptWithPasswordDialog extends JDialog {

    private static final Logger logger = LoggerFactory.getLogger(EncryptWithPasswordDialog.class);

    /**
     * Static because the static run also reads its messages from it; every key used here must
     * exist, or getString throws MissingResourceException.
     */
    private static final ResourceBundle resource = ResourceBundle.getBundle("translations");

    /**
     * The 32 columns only set the preferred width of the field; they do not limit the path length.
     */
    private final JTextField jtfFile = new JTextField(32);
    private final JPasswordField jpfPassword = new JPasswordField();

    public EncryptWithPasswordDialog(final Frame parent, final boolean modal) {
        this(parent, modal, "encryptwithpassword", "encrypt.btn.encrypt");
    }

    /**
     * Both keys are looked up once here, so a missing key makes construction fail rather than a
     * later call.
     */
    protected EncryptWithPasswordDialog(final Frame parent, final boolean modal, final String titleKey, final String okKey) {
        super(parent, modal);
        initComponents(resource.getString(titleKey), resource.getString(okKey));
    }

    /**
     * Fills the path field, for example before the dialog is shown; the text is only checked when
     * OK is pressed.
     */
    public void setSelectedFile(final String fileName) {
        jtfFile.setText(fileName);
    }

    /**
     * Posts the job and reads its result from the location the server answers.
     */
    protected EncryptDecryptFileResponseModel runJob(final EncryptDecryptFileSymmetricInputModel input) throws ServerException {
        final EncryptClient client = new EncryptClient();
        // A null response gives a null result, which run reports as a failure without a second
        // request.
        final ClientResponse cr = client.encryptSymetricPost(input);
        // The Location of the posted job's response points at its result, which this second
        // request reads.
        return cr == null ? null : client.encryptAsymetricSymetricGet(cr.getLocation());
    }

    private void btnOkActionPerformed(final java.awt.event.ActionEvent evt) {
        // A path of only spaces counts as empty; the dialog stays open so the user can correct it.
        if (jtfFile.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, resource.getString("encryptdecrypt.err_msg.select_file"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // An empty password is refused the same way, before any request is made.
        if (jpfPassword.getPassword().length == 0) {
            JOptionPane.showMessageDialog(this, resource.getString("encryptdecrypt.err_msg.enter_password"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        final EncryptDecryptFileSymmetricInputModel input = new EncryptDecryptFileSymmetricInputModel();
        // Trimmed as in the check above, so " a.txt " is sent as "a.txt".
        input.setFilePath(jtfFile.getText().trim());
        input.setPassword(new String(jpfPassword.getPassword()));
        // The lambda defers runJob until the worker calls it on a background thread.
        run(this, () -> runJob(input));
    }

    /**
     * Runs an encryption or decryption job under a progress dialog, which then tells the file
     * written or why the job failed, and closes the dialog after a success.
     */
    static void run(final JDialog dialog, final Callable<EncryptDecryptFileResponseModel> job) {
        // Each branch of doInBackground returns a model instead of throwing, so failures reach the
        // user as messages that ProgressBarDialog reads with get.
        final SwingWorker<ProgressBarModel, String> worker = new SwingWorker<ProgressBarModel, String>() {
            @Override
            protected ProgressBarModel doInBackground() {
                // A SwingWorker delivers property changes to listeners on the event thread, where
                // ProgressBarDialog shows this title as the operation text.
                firePropertyChange("currentOperation", null, dialog.getTitle());
                try {
                    final EncryptDecryptFileResponseModel result = job.call();
                    if (result != null) {
                        // The job reports no steps between start and end, so the bar jumps from 0
                        // to 100 here.
                        setProgress(100);
                        // Posted to the event thread because this code runs on the worker thread;
                        // only a success closes the input dialog, so after a failure the user can
                        // retry with the same entries.
                        SwingUtilities.invokeLater(dialog::dispose);
                        // The output file becomes argument {0} of the success text.
                        return new ProgressBarModel(MessageFormat.format(resource.getString("encryptdecrypt.succes"),
                                result.getOutputFile()), JOptionPane.INFORMATION_MESSAGE);
                    }
                    return new ProgressBarModel(resource.getString("encryptdecrypt.err_msg.failed"), JOptionPane.ERROR_MESSAGE);
                } catch (final Exception ex) {
                    // Catching every exception lets the worker finish normally; the exception's
                    // message is put on a second line of the error text.
                    logger.error("", ex);
                    return new ProgressBarModel(resource.getString("encryptdecrypt.err_msg.failed") + "\n"
                            + ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        final ProgressBarDialog pbd = new ProgressBarDialog(worker);
        pbd.setLocationRelativeTo(dialog);
        // The progress dialog is modal and starts the worker when it opens, so this call blocks
        // until the worker is done and the dialog closes.
        pbd.setVisible(true);
    }

    /**
     * Lets the user pick a file for the field.
     */
    static void browse(final JDialog dialog, final JTextField field) {
        // The chooser opens at the path already typed in the field.
        final JFileChooser jfc = new JFileChooser(field.getText());
        // Cancelling or closing the chooser leaves the field unchanged.
        if (jfc.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
            field.setText(jfc.getSelectedFile().getAbsolutePath());
        }
    }

    private void initComponents(final String title, final String okText) {
        setTitle(title);
        final JLabel lblFile = new JLabel(resource.getString("lbl.file"));
        final JLabel lblPassword = new JLabel(resource.getString("lbl.password"));
        final JButton btnBrowse = new JButton(resource.getString("btn.browse"));
        btnBrowse.addActionListener(e -> browse(this, jtfFile));
        final JButton btnOk = new JButton(okText);
        btnOk.addActionListener(this::btnOkActionPerformed);
        final JButton btnCancel = new JButton(resource.getString("btn.cancel"));
        btnCancel.addActionListener(e -> dispose());

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // Labels, fields and the browse button form three columns; the OK and Cancel pair sits on
        // its own row at the trailing edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lblFile).addComponent(lblPassword))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jtfFile).addComponent(jpfPassword))
                        .addComponent(btnBrowse))
                .addGroup(layout.createSequentialGroup().addComponent(btnOk).addComponent(btnCancel)));
        // Rows align on text baselines, and the fields are held at their preferred height so extra
        // space does not stretch them.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblFile).addComponent(jtfFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnBrowse))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblPassword).addComponent(jpfPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnOk).addComponent(btnCancel)));
        pack();
    }
}
