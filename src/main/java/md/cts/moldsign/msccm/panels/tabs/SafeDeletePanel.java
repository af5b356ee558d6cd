/*
 * Lets the user pick a file and one of four deletion methods, then asks a remote service through
 * SafeDeleteClient to delete it. The Delete button checks for a path and hands a SwingWorker to a
 * ProgressBarDialog. The worker builds a SafeDeleteInputModel from the text fields and radio
 * buttons, posts it, and fetches the result from the location the post returns. Every outcome, bad
 * input included, comes back as a ProgressBarModel holding a message and a JOptionPane message
 * type; setSelectedFile lets a caller fill in the path from outside.
 */
package md.cts.moldsign.msccm.panels.tabs;

import com.sun.jersey.api.client.ClientResponse;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

import md.cts.moldsign.msccm.TabPanel;
import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.msccm.models.ProgressBarModel;
import md.cts.moldsign.msccm.popups.ProgressBarDialog;
import md.cts.moldsign.msccm.rest.clients.SafeDeleteClient;
import md.cts.moldsign.transferobjects.models.SafeDeleteInputModel;
import md.cts.moldsign.transferobjects.models.SafeDeleteResponseModel;

public class SafeDeletePanel extends javax.swing.JPanel implements TabPanel {

    /**
     * Used for the messages shown by the Delete handler and its worker; initComponents loads the
     * same bundle separately for labels.
     */
    private final ResourceBundle resource = ResourceBundle.getBundle("translations");


    public SafeDeletePanel() {
        // initRadioButtons needs the buttons that initComponents creates, so the order is fixed.
        initComponents();
        initRadioButtons();
    }

    private void initComponents() {
        // Only the path field, count field and four radio buttons are fields, because the worker
        // and listeners read them after construction; the labels, panels and buttons stay local.
        JPanel jPanel1 = new JPanel();
        JLabel jLabel1 = new JLabel();
        jtfFilePath = new JTextField();
        JButton btnBrowse = new JButton();
        JPanel jPanel2 = new JPanel();
        rbtnPeterGutmann = new JRadioButton();
        rbtnDod3 = new JRadioButton();
        rbtnDod7 = new JRadioButton();
        rbtnPRN = new JRadioButton();
        jtfNbrRandomAttempts = new JTextField();
        JLabel jLabel2 = new JLabel();
        JButton btnDelete = new JButton();
        JSeparator jSeparator1 = new JSeparator();

        ResourceBundle bundle = ResourceBundle.getBundle("translations"); // NOI18N

        jPanel1.setBorder(
                BorderFactory.createTitledBorder(null, bundle.getString("safedelete.title.border"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 0)));

        jLabel1.setText(bundle.getString("lbl.selectFileToDelete")); // NOI18N

        btnBrowse.setText(bundle.getString("btn.browse")); // NOI18N
        btnBrowse.addActionListener(this::btnBrowseActionPerformed);

        jPanel2
                .setBorder(BorderFactory.createTitledBorder(null, bundle.getString("title.border.selectTypeOfDeletion"),
                        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 0)));

        // Each button's name, not its text, is what the worker sends as the algorithm, so changing
        // a setName value changes what the service receives.
        rbtnPeterGutmann.setText("Peter Gutmann");
        rbtnPeterGutmann.setName("PeterGutmann");

        rbtnDod3.setText("DoD3");
        rbtnDod3.setName("DoD3");

        rbtnDod7.setText("DoD7");
        rbtnDod7.setName("DoD7");

        rbtnPRN.setText("Pseudo Random Number -  ");
        rbtnPRN.setName("PseudoRandomNumber");
        // The listener fires both when rbtnPRN becomes selected and when it loses selection to
        // another button, so the count field is enabled and disabled in step with it.
        rbtnPRN.addItemListener(this::onItemStateChange);

        // Starts disabled because initRadioButtons selects a different button first;
        // onItemStateChange enables it only while rbtnPRN is selected.
        jtfNbrRandomAttempts.setEnabled(false);

        jLabel2.setText(bundle.getString("lbl.nbrRandomAttempts")); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The count field has a fixed 67-pixel width on the same row as rbtnPRN and its label.
        jPanel2Layout.setHorizontalGroup(jPanel2Layout
                .createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addContainerGap()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel2Layout.createSequentialGroup().addComponent(rbtnPRN)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel2)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jtfNbrRandomAttempts, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE))
                                .addComponent(rbtnPeterGutmann).addComponent(rbtnDod3).addComponent(rbtnDod7))
                        .addContainerGap(147, Short.MAX_VALUE)));
        // The count field, its label and rbtnPRN line up on one baseline.
        jPanel2Layout
                .setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(rbtnPeterGutmann).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(rbtnDod3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(rbtnDod7)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 3, Short.MAX_VALUE)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jtfNbrRandomAttempts, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel2).addComponent(rbtnPRN))));

        btnDelete.setText(bundle.getString("btn.delete")); // NOI18N
        btnDelete.addActionListener(this::btnDeleteActionPerformed);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The path label, field and Browse button share one row, with the field taking the spare
        // width between the label and the button.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout
                .createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(GroupLayout.Alignment.TRAILING,
                                        jPanel1Layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(btnDelete))
                                .addGroup(GroupLayout.Alignment.TRAILING,
                                        jPanel1Layout.createSequentialGroup().addComponent(jLabel1)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jtfFilePath)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnBrowse))
                                .addComponent(jSeparator1))
                        .addContainerGap()));
        // The gap above the separator prefers 70 pixels and can grow, keeping the separator and
        // Delete button at the bottom.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup().addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1)
                                .addComponent(jtfFilePath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(btnBrowse))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 70, Short.MAX_VALUE)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(btnDelete)));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                .addContainerGap().addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                .addContainerGap().addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
    }

    private void btnDeleteActionPerformed(ActionEvent evt) {
        // Only an exactly empty path is rejected here; any other text, even spaces, goes on to the
        // worker and the service.
        if ("".equals(jtfFilePath.getText())) {
            JOptionPane.showMessageDialog(this, resource.getString("delete.err_msg.please_select_file_to_delete"),
                    resource.getString("delete.err_msg.please_select_file_to_delete"), JOptionPane.ERROR_MESSAGE);
            // Focus returns to the path field so the user can type or paste a path.
            jtfFilePath.requestFocus();
            return;
        }

        // The remote call runs off the event thread. Each outcome comes back as a model with an
        // information message on success and an error message on failure, and the progress
        // dialog shows it.
        SwingWorker<ProgressBarModel, String> worker = new SwingWorker<ProgressBarModel, String>() {
            @Override
            protected ProgressBarModel doInBackground() {
                // An old value of null means the change is always fired, even if the same text was
                // sent before.
                firePropertyChange("currentOperation", null,
                        resource.getString("delete.progress.setting_params"));
                SafeDeleteInputModel sdim = new SafeDeleteInputModel();
                // The path text is copied into the request as typed, with no check that the file
                // exists.
                sdim.setFile(jtfFilePath.getText());
                // ButtonGroup plus the default selection leave exactly one button selected, so
                // exactly one of these four checks sets the algorithm.
                if (rbtnPeterGutmann.isSelected()) {
                    sdim.setAlgorithm(rbtnPeterGutmann.getName());
                }
                if (rbtnDod3.isSelected()) {
                    sdim.setAlgorithm(rbtnDod3.getName());
                }
                if (rbtnDod7.isSelected()) {
                    sdim.setAlgorithm(rbtnDod7.getName());
                }
                // The count is parsed only for the pseudo-random method. "abc" gives the number
                // error, and "0" or "-1" gives the positive error.
                if (rbtnPRN.isSelected()) {
                    // The algorithm is set before the count is checked, but an invalid count
                    // returns before anything is sent.
                    sdim.setAlgorithm(rbtnPRN.getName());
                    try {
                        // Surrounding spaces also count as non-numeric: " 5" throws
                        // NumberFormatException and gets the number error, as does "3000000000",
                        // which is above the int range.
                        int nbr = Integer.parseInt(jtfNbrRandomAttempts.getText());
                        if (nbr <= 0) {
                            // Returning here ends the worker before any request is made.
                            return new ProgressBarModel(
                                    resource.getString("delete.err_msg.must_be_positive"), JOptionPane.ERROR_MESSAGE);
                        }
                        // For example, "3" sets 3 retries; the count is sent only for rbtnPRN, and
                        // the other methods leave it unset on the model.
                        sdim.setNrRetries(nbr);
                    } catch (NumberFormatException nfe) {
                        return new ProgressBarModel(
                                resource.getString("delete.err_msg.must_be_number"), JOptionPane.ERROR_MESSAGE);
                    }
                }

                SafeDeleteClient sdc = new SafeDeleteClient();

                ClientResponse cr;

                // This second progress text is published only after the input checks pass.
                firePropertyChange("currentOperation", null,
                        resource.getString("delete.deleteing"));

                // A null response is treated as failure; otherwise the response's Location header
                // names where safeDeleteGet fetches the result.
                cr = sdc.safeDeletePost(sdim);
                if (cr != null) {

                    SafeDeleteResponseModel sdrm;
                    try {
                        sdrm = sdc.safeDeleteGet(cr.getLocation());
                    } catch (ServerException ex) {
                        // A server error gives the deletion failure message, followed by the
                        // server's own text.
                        return new ProgressBarModel(
                                resource.getString("delete.err_msg.delete_failed") + "\n" + ex.getMessage(),
                                JOptionPane.ERROR_MESSAGE);
                    }

                    // Progress is set to 100 only on success; every failure return leaves it where
                    // it was.
                    if (sdrm != null) {
                        setProgress(100);
                        return new ProgressBarModel(
                                resource.getString("delete.succes.file_deleted"), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        // A null result from the fetch gives the plain failure message, without
                        // server text.
                        return new ProgressBarModel(
                                resource.getString("delete.err_msg.delete_failed"), JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    // A null post response gives the same plain failure message, so the two
                    // failure cases look alike to the user.
                    return new ProgressBarModel(
                            resource.getString("delete.err_msg.delete_failed"), JOptionPane.ERROR_MESSAGE);
                }
            }
        };

        // The dialog runs the worker and shows its result.
        ProgressBarDialog pbd = new ProgressBarDialog(worker);
        pbd.setLocationRelativeTo(this);
        pbd.setVisible(true);
    }

    private void btnBrowseActionPerformed(ActionEvent evt) {
        JFileChooser jfc = new JFileChooser();
        jfc.setAcceptAllFileFilterUsed(false);
        int result = jfc.showOpenDialog(this);
        // Cancelling or closing the chooser leaves the current path unchanged; only an approved
        // choice replaces it.
        if (result == JFileChooser.APPROVE_OPTION) {
            // The File's toString gives its path, which is the text the worker later sends.
            jtfFilePath.setText(jfc.getSelectedFile().toString());
        }
    }

    private void onItemStateChange(ItemEvent evt) {
        // Reading rbtnPRN's own state, rather than the event's, gives the right answer on both
        // select and deselect events.
        jtfNbrRandomAttempts.setEnabled(rbtnPRN.isSelected());
    }

    private void initRadioButtons() {
        // Adding all four to one group makes them mutually exclusive, and selecting the first one
        // below gives the worker an algorithm even if the user never touches the buttons.
        ButtonGroup bg = new ButtonGroup();

        bg.add(rbtnPeterGutmann);
        bg.add(rbtnDod3);
        bg.add(rbtnDod7);
        bg.add(rbtnPRN);

        rbtnPeterGutmann.setSelected(true);
    }

    /**
     * The action argument is ignored here; only the path field is filled, and the user still has
     * to press Delete.
     */
    @Override
    public void setSelectedFile(String action, String fileName) {
        jtfFilePath.setText(fileName);
    }
    // Variables declaration - do not modify

    private JTextField jtfFilePath;
    private JTextField jtfNbrRandomAttempts;
    private JRadioButton rbtnDod3;
    private JRadioButton rbtnDod7;
    private JRadioButton rbtnPRN;
    private JRadioButton rbtnPeterGutmann;
    // End of variables declaration
}
