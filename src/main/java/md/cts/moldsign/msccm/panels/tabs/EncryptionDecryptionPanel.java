/*
 * Lets the user choose between encrypting and decrypting with a password, and opens the matching
 * dialog when the single button is pressed. The two radio buttons share one ButtonGroup, and each
 * one's action relabels the button, so its text names the chosen operation. setSelectedFile is a
 * second entry point: given an action flag and a file name from a caller, it opens a password or
 * certificate dialog with that file already set, independent of the radio buttons.
 */
package md.cts.moldsign.msccm.panels.tabs;

import java.util.ResourceBundle;

import javax.swing.ButtonGroup;

import md.cts.moldsign.msccm.TabPanel;
import md.cts.moldsign.msccm.popups.DecryptWithCertificateDialog;
import md.cts.moldsign.msccm.popups.DecryptWithPasswordDialog;
import md.cts.moldsign.msccm.popups.EncryptWithCertificateDialog;
import md.cts.moldsign.msccm.popups.EncryptWithPasswordDialog;

public class EncryptionDecryptionPanel extends javax.swing.JPanel implements TabPanel{

    /**
     * Used by the radio button handlers to relabel the button; initComponents loads the same
     * translations bundle into a local variable for the first labels.
     */
    ResourceBundle rbundle = ResourceBundle.getBundle("translations");
    
    /**
     * initComponents must run first, since initRadioButtons groups and selects buttons it creates.
     */
    public EncryptionDecryptionPanel() {
        initComponents();
        initRadioButtons();
    }

    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        rbtEncPass = new javax.swing.JRadioButton();
        rbtDecPass = new javax.swing.JRadioButton();
        jSeparator1 = new javax.swing.JSeparator();
        btnOk = new javax.swing.JButton();

        ResourceBundle bundle = ResourceBundle.getBundle("translations");

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("encryptdecrypt.title.border"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(0, 0, 0))); // NOI18N

        rbtEncPass.setText(bundle.getString("encryptwithpassword"));
        rbtEncPass.setName("encPass"); // NOI18N
        rbtEncPass.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbtEncPassActionPerformed(evt);
            }
        });

        rbtDecPass.setText(bundle.getString("decryptwithpassword"));
        rbtDecPass.setName("decPass"); // NOI18N
        rbtDecPass.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbtDecPassActionPerformed(evt);
            }
        });

        // The first label is the encrypt text because initRadioButtons selects rbtEncPass.
        // setSelected does not fire action events, so rbtEncPassActionPerformed never sets it at
        // start, and changing the default choice means changing this line too.
        btnOk.setText(bundle.getString("encrypt.btn.encrypt"));
        btnOk.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The gap after the radio buttons prefers 430 pixels and can shrink to 0 or grow, keeping
        // them at the left while the button row pushes the button to the right edge.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator1)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnOk))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(rbtDecPass)
                            .addComponent(rbtEncPass))
                        .addGap(0, 430, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The gap under the radio buttons prefers 317 pixels and can grow, which pushes the
        // separator and button to the bottom of the border.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(rbtEncPass)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(rbtDecPass)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 317, Short.MAX_VALUE)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnOk))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * The group always has exactly one selected button, so each click opens exactly one dialog;
     * the two checks cannot both pass.
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
          
        if(rbtEncPass.isSelected()){
            // The dialog gets no owner window and is placed relative to this panel instead.
            EncryptWithPasswordDialog ewpd = new EncryptWithPasswordDialog(null, true);
            ewpd.setLocationRelativeTo(this);
            ewpd.setVisible(true);
        }
        if(rbtDecPass.isSelected()){
            DecryptWithPasswordDialog dwpd = new DecryptWithPasswordDialog(null, true);
            dwpd.setLocationRelativeTo(this);
            dwpd.setVisible(true);
        }
        
    }

    /**
     * Only the label changes here; btnOkActionPerformed reads the selection itself when the button
     * is pressed.
     */
    private void rbtEncPassActionPerformed(java.awt.event.ActionEvent evt) {
        btnOk.setText(rbundle.getString("encrypt.btn.encrypt"));
    }

    private void rbtDecPassActionPerformed(java.awt.event.ActionEvent evt) {
        btnOk.setText(rbundle.getString("decrypt.btn.decrypt"));
    }
    
    private void initRadioButtons() {

        // Grouping makes selecting one button clear the other.
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbtDecPass);
        bg.add(rbtEncPass);
        rbtEncPass.setSelected(true);
        
    }
    
    /**
     * Opens nothing for a null action or for any flag other than the four listed, and passes
     * fileName on unchanged. For example, action "-decr_cert" with file "a.txt" skips the first
     * three checks and opens a DecryptWithCertificateDialog set to "a.txt". The certificate
     * dialogs are reachable only through this method, since the radio buttons offer password
     * actions alone.
     */
    public void setSelectedFile(String action, String fileName) {
        // Without this return, action.equals below would throw a NullPointerException.
        if (action == null) {
            return;
        }
        if (action.equals("-encr_pass")) {
            EncryptWithPasswordDialog ewpd = new EncryptWithPasswordDialog(null, true);
            // Each branch sets the file before calling setVisible, so the dialog has it when it
            // first appears.
            ewpd.setSelectedFile(fileName);
            ewpd.setLocationRelativeTo(this);
            ewpd.setVisible(true);
        }

        if (action.equals("-decr_pass")) {
            DecryptWithPasswordDialog dwpd = new DecryptWithPasswordDialog(null, true);
            dwpd.setSelectedFile(fileName);
            dwpd.setLocationRelativeTo(this);
            dwpd.setVisible(true);
        }
        
        if (action.equals("-encr_cert")) {
            EncryptWithCertificateDialog ewcd = new EncryptWithCertificateDialog(null, true);
            ewcd.setSelectedFile(fileName);
            ewcd.setLocationRelativeTo(this);
            ewcd.setVisible(true);
        }

        if (action.equals("-decr_cert")) {
            DecryptWithCertificateDialog dwcd = new DecryptWithCertificateDialog(null, true);
            dwcd.setSelectedFile(fileName);
            dwcd.setLocationRelativeTo(this);
            dwcd.setVisible(true);
        }
        
        
    }
    // Variables declaration - do not modify
    private javax.swing.JButton btnOk;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JRadioButton rbtDecPass;
    private javax.swing.JRadioButton rbtEncPass;
    // End of variables declaration
}
