/*
 * Builds a list of files, a certificate choice and signing options, then signs the files through a
 * REST client in a background worker shown by a progress dialog. Files enter the table from the
 * add button, drag and drop, or the overridden setSelectedFile. A certificate arrives through the
 * observer callback from the selector dialog. Every change to the table model recomputes which
 * formats are offered. The chosen format then locks or frees the type combo, the type locks or
 * frees the "separate" checkbox, and the checkbox enables or disables the destination field. The
 * sign button picks one of three workers, which share sfim, selectedCertificate, model and result
 * with the panel, and afterwards remove the successfully signed rows.
 */
package md.cts.moldsign.msccm.panels;

import com.sun.jersey.api.client.ClientResponse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import md.cts.moldsign.msccm.TabPanel;
import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.msccm.models.CustomCertificatePopupTableModel;
import md.cts.moldsign.msccm.models.FileDragDropListener;
import md.cts.moldsign.msccm.models.ProgressBarModel;
import md.cts.moldsign.msccm.observers.SelectCertificateObserver;
import md.cts.moldsign.msccm.popups.CertificateTableSelectorDialog;
import md.cts.moldsign.msccm.popups.FileExistsSelectAction;
import md.cts.moldsign.msccm.popups.ProgressBarDialog;
import md.cts.moldsign.msccm.rest.clients.SignFileClient;
import md.cts.moldsign.transferobjects.models.CertificateModel;
import md.cts.moldsign.transferobjects.models.SignFileInputModel;
import md.cts.moldsign.transferobjects.models.SignPdfInputModel;
import md.cts.moldsign.transferobjects.models.SignPdfResponseModel;
import md.cts.moldsign.transferobjects.models.XAdES.XadesSignatureModelContainer;
import md.gov.stisc.AppProp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as a tab and as a certificate observer: onCertificateSelected and setSelectedFile are the
 * entry points other components call back into.
 */
public final class SignMultipleFilesPanel extends JPanel implements TabPanel, SelectCertificateObserver {

    private static final Logger logger = LoggerFactory.getLogger(SignMultipleFilesPanel.class);
    
    /**
     * Looked up once per panel with the default locale; every visible string below comes from it,
     * and a missing key makes getString throw MissingResourceException.
     */
    private final ResourceBundle resource = ResourceBundle.getBundle("translations");

    /**
     * Holds the panel so the anonymous SwingWorker subclasses can register it as observer and
     * centre dialogs on it, where plain this would mean the worker.
     */
    private final SignMultipleFilesPanel self;
    /**
     * Cleared each time a worker is chosen; PdfSigningWorker deletes every path listed here once
     * its loop ends.
     */
    private final List<String> filesDocToPdf = new ArrayList<>();
    /**
     * Set only by onCertificateSelected; while it is null the sign button opens the certificate
     * selector before signing.
     */
    private CertificateModel selectedCertificate;
    /**
     * One input model reused for every XAdES run: fillComponents reads it at construction, and
     * each XAdES worker overwrites its fields before sending a request.
     */
    private SignFileInputModel sfim;
    /**
     * Installed by initTable in place of the placeholder model from initComponents; every row read
     * and write in the panel goes through it, and its listener keeps the format options current.
     */
    private DefaultTableModel model;
    /**
     * Last XAdES response, written by the XAdES workers; a non-null value is what counts as
     * success.
     */
    private XadesSignatureModelContainer result;
    
    /**
     * Both flags are recomputed from the listed files by setSigningPossibilities. pdfEnabled gates
     * the PAdES formats, and xadesEmbeddedEnabled gates the Embedded type for XAdES.
     */
    private boolean pdfEnabled = true;
    private boolean xadesEmbeddedEnabled = true;

    private JButton btnSaveFileTo;
    private JCheckBox cbxSeparate;
    private JComboBox<String> cmbSignatureAlgorithm;
    private JComboBox<String> cmbSignatureFormat;
    private JComboBox<String> cmbSignatureType;
    private JTextField jtfCertificate;
    private JTextField jtfSaveFileTo;
    private JTable tblFiles;

    /**
     * Order matters: initTable configures the combos and table that initComponents creates, and
     * fillComponents adds rows to the model that initTable installs.
     */
    public SignMultipleFilesPanel() {
        this.self = this;
        this.sfim = new SignFileInputModel();
        initComponents();
        initTable();
        fillComponents();
    }

    /**
     * Creates the widgets and arranges them with GroupLayout: the file panel on top, then the
     * certificate and destination rows, the format panel, and the sign button at the bottom right.
     * Only widgets used after construction are stored in fields.
     */
    private void initComponents() {
        JLabel jLabel2 = new JLabel();
        cmbSignatureFormat = new JComboBox<>();
        JLabel lblSignatureFormat = new JLabel();
        cmbSignatureType = new JComboBox<>();
        JLabel lblSignatureAlgorithm = new JLabel();
        cmbSignatureAlgorithm = new JComboBox<>();
        JLabel lblSignatureType = new JLabel();
        jtfCertificate = new JTextField();
        JButton browseCertificates = new JButton();
        JLabel jLabel3 = new JLabel();
        jtfSaveFileTo = new JTextField();
        JScrollPane jScrollPane1 = new JScrollPane();
        JButton btnRemoveFile = new JButton();
        cbxSeparate = new JCheckBox();

        setAutoscrolls(true);
        jLabel2.setText(resource.getString("choose certificate"));

        lblSignatureFormat.setText(resource.getString("sign.lbl.sign_format")); // NOI18N

        lblSignatureAlgorithm.setText(resource.getString("sign.lbl.algorithm")); // NOI18N

        lblSignatureType.setText(resource.getString("sign.lbl.sign_type"));
       

        // Signature format panel holding three label and combo pairs in a single row, with
        // stretchable gaps between the pairs.
        JPanel jPanel6 = new JPanel();
        jPanel6.setBorder(BorderFactory.createTitledBorder(null, resource.getString("sign.border.title.signFormat"), //NOI18N
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 0)));
        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
                jPanel6Layout.createSequentialGroup().addContainerGap().addComponent(lblSignatureFormat)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cmbSignatureFormat)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(lblSignatureAlgorithm).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmbSignatureAlgorithm).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(lblSignatureType).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmbSignatureType).addContainerGap());
        // The two baseline groups sit in one parallel group, so all three pairs share a single row
        // height.
        jPanel6Layout.setVerticalGroup(
                jPanel6Layout.createSequentialGroup().addContainerGap().addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cmbSignatureType)
                                .addComponent(cmbSignatureAlgorithm).addComponent(lblSignatureType))
                        .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cmbSignatureFormat)
                                .addComponent(lblSignatureFormat).addComponent(lblSignatureAlgorithm)))
                        .addContainerGap());

        JButton btnSignFile = new JButton();
        btnSignFile.setForeground(Color.WHITE);
        btnSignFile.setBackground(new Color(76, 133, 33));
        // Preferred size and a larger font make this the most prominent control.
        btnSignFile.setPreferredSize(new Dimension(124, 48));
        btnSignFile.setText(resource.getString("sign.btn.sign"));
        Font fnt = btnSignFile.getFont();
        // Scales the current font by 1.4 and truncates: a 12 point font becomes 16 (16.8 cut
        // down).
        btnSignFile.setFont(new Font(fnt.getName(), fnt.getStyle(), (int)(fnt.getSize() * 1.4)));
        
        btnSignFile.addActionListener(this::btnSignFileActionPerformed);

        // Read-only because its text is only set from the chosen certificate in
        // onCertificateSelected.
        jtfCertificate.setEditable(false);

        browseCertificates.setText(resource.getString("btn.choose"));
        browseCertificates.addActionListener(this::browseCertificatesActionPerformed);

        jLabel3.setText(resource.getString("saveFileTo"));

        btnSaveFileTo = new JButton();
        btnSaveFileTo.setText(resource.getString("btn.browse"));
        btnSaveFileTo.addActionListener(this::btnSaveFileToActionPerformed);

        tblFiles = new JTable();
        // Placeholder model; initTable replaces it with the model field before any rows are added.
        tblFiles.setModel(new DefaultTableModel( new Object [][] {}, new String [] {"File Path"}));
        tblFiles.setFillsViewportHeight(true);
        jScrollPane1.setViewportView(tblFiles);

        btnRemoveFile.setText(resource.getString("btn.removefile"));
        btnRemoveFile.addActionListener(this::btnRemoveFileActionPerformed);

        JButton btnAddFile = new JButton();
        btnAddFile.setText(resource.getString("btn.addfile"));
        btnAddFile.addActionListener(this::btnAddFileActionPerformed);

        cbxSeparate.setText(resource.getString("sign.signFilesSeparately"));
        cbxSeparate.addActionListener(this::cbxSeparateActionPerformed);

        JPanel jPanel1 = new JPanel();
        jPanel1.setBorder(BorderFactory.createTitledBorder(null, resource.getString("title.border.addFilestoSign"), //NOI18N
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 0)));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The files table spans the full width, and below it the checkbox sits left and the
        // add/remove buttons right, pushed apart by a stretchable gap.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createSequentialGroup().addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jScrollPane1)
                        .addGroup(jPanel1Layout.createSequentialGroup().addComponent(cbxSeparate)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(btnAddFile, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnRemoveFile)))
                .addContainerGap());
        // The scroll pane takes spare vertical space, preferring 145 pixels; the button row keeps
        // its preferred height.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createSequentialGroup().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnAddFile, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnRemoveFile).addComponent(cbxSeparate))
                .addContainerGap());

        // Outer layout: the file and format panels stretch horizontally, the label/field/button
        // rows align in three columns, and a zero-to-max gap pushes the sign button to the right
        // edge.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup().addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel2).addComponent(jLabel3))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jtfSaveFileTo)
                                        .addComponent(jtfCertificate))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(browseCertificates, GroupLayout.Alignment.TRAILING)
                                        .addComponent(btnSaveFileTo, GroupLayout.Alignment.TRAILING))).addGroup(GroupLayout.Alignment.TRAILING,
                                layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(btnSignFile, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap());
        // Vertically the file panel absorbs extra height, while the certificate row, destination
        // row, format panel and sign button keep their preferred heights.
        layout.setVerticalGroup(layout.createSequentialGroup().addContainerGap().addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2)
                        .addComponent(jtfCertificate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(browseCertificates))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3)
                        .addComponent(jtfSaveFileTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(btnSaveFileTo))
                .addGap(18, 18, 18).addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnSignFile, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap());
    }

    /**
     * Checks that there is something to sign and somewhere to save it, makes sure a certificate is
     * chosen, then runs the worker that matches the chosen format inside a progress dialog.
     */
    private void btnSignFileActionPerformed(java.awt.event.ActionEvent evt) {
        // An empty table stops here with an error and focus moves to the table.
        if(tblFiles.getRowCount() < 1) {
            JOptionPane.showMessageDialog(this, resource.getString("sign.err_msg.please_select_file_to_sign"),
                    resource.getString("sign.err_msg.please_select_file_to_sign"), JOptionPane.ERROR_MESSAGE);
            tblFiles.requestFocus();
            return;
        }

        // The destination is required only while the field is enabled; checking "separate"
        // disables it because the per-file workers derive their own destinations.
        if (jtfSaveFileTo.isEnabled() && jtfSaveFileTo.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, resource.getString("sign.err_msg.save_signed_file_to"),
                    resource.getString("sign.err_msg.save_signed_file_to"), JOptionPane.ERROR_MESSAGE);
            jtfSaveFileTo.requestFocus();
            return;
        }

        // With no certificate chosen, the certificate selector is shown first. Signing then goes
        // on with the certificate the observer callback has stored, and stops when none was chosen.
        if (selectedCertificate == null) {
            // Same selector flow as the browse button: the dialog is opened from doInBackground
            // and registered with self, so onCertificateSelected fills selectedCertificate.
            SwingWorker<ProgressBarModel, String> swingWorker;
            swingWorker = new SwingWorker<ProgressBarModel, String>() {
                @Override
                protected ProgressBarModel doInBackground() {
                    firePropertyChange("currentOperation", null, resource.getString("sign.progress.reading_certificates"));
                    CertificateTableSelectorDialog csd = new CertificateTableSelectorDialog(null, true);
                    csd.registerObserver(self);
                    csd.setLocationRelativeTo(self);
                    csd.setVisible(true);
                    return null;
                }
            };
            ProgressBarDialog progressBarDialog = new ProgressBarDialog(swingWorker);
            progressBarDialog.setLocationRelativeTo(this);
            progressBarDialog.setVisible(true);
            if (selectedCertificate == null) {
                return;
            }
        }

        // A fresh worker is built on every click, since a SwingWorker runs only once.
        SwingWorker<ProgressBarModel, String> worker = getAppropriateWorker();
        ProgressBarDialog pbd = new ProgressBarDialog(worker);
        pbd.setLocationRelativeTo(this);
        pbd.setVisible(true);
    }

   /**
    * Opens the certificate selector without signing; picking again replaces any earlier
    * certificate through the same callback.
    */
   private void browseCertificatesActionPerformed(java.awt.event.ActionEvent evt) {
      SwingWorker<ProgressBarModel, String> worker = new SwingWorker<ProgressBarModel, String>() {
          @Override
          protected ProgressBarModel doInBackground() {
              firePropertyChange("currentOperation", null, resource.getString("sign.progress.reading_certificates"));
              CertificateTableSelectorDialog csd = new CertificateTableSelectorDialog(null, true);
              csd.registerObserver(self);
              csd.setLocationRelativeTo(self);
              csd.setVisible(true);
              return null;
          }
      };
      ProgressBarDialog pbd = new ProgressBarDialog(worker);
      pbd.setLocationRelativeTo(this);
      pbd.setVisible(true);
   }
    
   /**
    * Lets the user pick the single output file and refuses a path that is already in the list of
    * files to sign, so a source would not be overwritten by its own signature.
    */
   private void btnSaveFileToActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser jfc = new JFileChooser();
        int dialogResult = jfc.showSaveDialog(this);
        if (dialogResult == JFileChooser.APPROVE_OPTION) {
           String fileName = jfc.getSelectedFile().toString();
           
           List<String> filesToSign = new ArrayList<>();
           // Loops over the table's row count but reads from model; they match because initTable
           // installs model on the table.
           for(int i = 0; i < tblFiles.getRowCount(); i++) {
               Object object = model.getValueAt(i, 0);
               if (object instanceof String) {
                    filesToSign.add((String)object);
               }
           } 
           // Exact string match against the listed paths: choosing C:\docs\a.txt while
           // C:\docs\a.txt is listed clears the field and shows the error.
           if (filesToSign.contains(fileName)) {
               JOptionPane.showMessageDialog(this,
                      resource.getString("sign.err_msg.destination_sign_file_error"),
                      resource.getString("sign.err_msg.destination_sign_file_error"), JOptionPane.ERROR_MESSAGE);
                jtfSaveFileTo.setText("");
               
           } else {
               jtfSaveFileTo.setText(fileName);
           }
        }   
    }    
   
    /**
     * getSelectedRow gives a view index; no row sorter is set on the table, so it equals the model
     * index passed to removeRow.
     */
    private void btnRemoveFileActionPerformed(java.awt.event.ActionEvent evt) {
        int selectedRow = tblFiles.getSelectedRow();
        if (selectedRow != -1) {
            // if a row is selected
            model.removeRow(selectedRow);
            // Each removal fires the model listener, so the formats are recomputed; for example,
            // removing the only non-PDF file brings the PAdES options back.
            model.fireTableDataChanged();
        } else {
            JOptionPane.showMessageDialog(this, resource.getString("sign.err_msg.please_select_file_to_remove"),
                    resource.getString("sign.err_msg.please_select_file_to_remove"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Adds one or more files through a chooser whose size and folder are remembered in AppProp
     * between uses.
     */
    private void btnAddFileActionPerformed(java.awt.event.ActionEvent evt) {
        // Stored in the UIManager defaults, so this read-only setting also applies to every
        // chooser created later in the application.
        UIManager.put("FileChooser.readOnly", Boolean.TRUE);
        JFileChooser jfc = new JFileChooser();
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setMultiSelectionEnabled(true);
        // The saved size is applied only when both width and height were stored; otherwise the
        // chooser keeps its default size.
        Integer w = AppProp.getInt("sign.JFileChooser.w");
        Integer h = AppProp.getInt("sign.JFileChooser.h");
        if ((w != null) && (h != null)) {
            jfc.setPreferredSize(new Dimension(w, h));
        }
        String wd = AppProp.getStr("sign.JFileChooser.dir");
        if (wd != null) {
            jfc.setCurrentDirectory(new File(wd));
        }
        int openDialogResponse = jfc.showOpenDialog(this);
        if (openDialogResponse == JFileChooser.APPROVE_OPTION) {
            // Size and folder are saved only after the user approves, so a cancelled dialog leaves
            // the stored values unchanged.
            Dimension size = jfc.getSize();
            AppProp.setInt("sign.JFileChooser.w", size.width);
            AppProp.setInt("sign.JFileChooser.h", size.height);
            File dir = jfc.getCurrentDirectory();
            AppProp.setStr("sign.JFileChooser.dir", dir.getPath());
            // Each addRow fires the model listener, so the format options are recomputed once per
            // added file.
            for (File f : jfc.getSelectedFiles()) {
                model.addRow(new String[] {f.getAbsolutePath()});
                // The autofill writes only while the destination field is blank, so within one
                // batch at most the first call can change it.
                autoFillDestinationFile(jfc.getSelectedFile().getAbsolutePath());
            }
            model.fireTableDataChanged();
        }        
    }
    
    /**
     * Checking the box clears any typed destination; unchecking it leaves the field empty for the
     * user or the next autofill.
     */
    private void cbxSeparateActionPerformed(java.awt.event.ActionEvent evt) {
        if (cbxSeparate.isSelected()) {
            jtfSaveFileTo.setText("");
        }
    } 
    
    /**
     * Suggests a single-container destination from a source path, but never overwrites a value
     * already in the field. Example: with the field blank and "separate" unchecked, C:\docs\a.txt
     * gives C:\docs\a.txt.xades. With "separate" checked nothing is filled, because each file gets
     * its own output.
     */
    private void autoFillDestinationFile(String originalFile) {
        if (cbxSeparate.isSelected()) {
            // the destination field should not be filled
            return;
        }
        if (originalFile != null && !originalFile.trim().isEmpty()
                && jtfSaveFileTo.getText() != null && jtfSaveFileTo.getText().trim().isEmpty()) {
            jtfSaveFileTo.setText(originalFile + ".xades");
        }
    }

    /**
     * Installs the real table model, wires the combo and checkbox listeners that keep the options
     * consistent, and sets the initial state.
     */
    private void initTable() {
        model = new DefaultTableModel();
        model.addColumn("File path");
        // Runs on every model event, including addRow, removeRow and the explicit
        // fireTableDataChanged calls.
        model.addTableModelListener(e -> setSigningPossibilities());
        tblFiles.setModel(model);
        
        // Dropped files go straight into the model through FileDragDropListener, so they trigger
        // the same recomputation as added files.
        new DropTarget(tblFiles, new FileDragDropListener(model));
        
        // The first item added, "Detached", becomes the initial selection; the listeners are
        // attached afterwards, so these additions trigger none of them.
        cmbSignatureType.addItem("Detached");
        cmbSignatureType.addItem("Embedded");
        
        cmbSignatureAlgorithm.addItem("SHA-256");
        cmbSignatureAlgorithm.addItem("SHA-1");
        
        // Also runs when correctSigningOptions empties and refills the combo; the selection is
        // null after removeAllItems, hence the guard.
        cmbSignatureFormat.addActionListener(e -> {
            String selectedFormat = (String) cmbSignatureFormat.getSelectedItem();
            if (selectedFormat == null) {
                return;
            }
            setSignatureType(selectedFormat);
        });
        // Embedded output is always one file per source, so it forces and locks "separate";
        // Detached lets the user choose again.
        cmbSignatureType.addActionListener(e -> {
            String selectedType = (String) cmbSignatureType.getSelectedItem();
            if ("Embedded".equals(selectedType)) {
                cbxSeparate.setSelected(true);
                cbxSeparate.setEnabled(false);
            } else {
                cbxSeparate.setEnabled(true);
            }
        });
        // Reacts to every state change, including programmatic setSelected from the type listener,
        // and keeps the destination field and its browse button off while "separate" is checked.
        cbxSeparate.addChangeListener(e -> {
            jtfSaveFileTo.setEnabled(!cbxSeparate.isSelected());
            btnSaveFileTo.setEnabled(!cbxSeparate.isSelected());
        });
        // Initial pass with an empty table: PAdES-T is added first and selected, which forces
        // Embedded, which checks and locks "separate" and disables the destination field.
        setSigningPossibilities();
    }
    
    /**
     * Starts both flags true and clears them on the first offending file. A trimmed, lower-cased
     * path that does not end in the letters "pdf" disables PAdES. A file over 102400 bytes
     * disables embedded XAdES. Example: a.pdf at 50 KB plus b.docx at 200 KB clears both flags.
     * File.length returns 0 for a path that does not exist, so such a path never clears the size
     * flag.
     */
    private void setSigningPossibilities() {
        pdfEnabled = true;
        xadesEmbeddedEnabled = true;
        for(int i = 0; i < model.getRowCount(); i++) {
            // Skips cells that are not Strings; a null cell already fails the instanceof test.
            if (!(model.getValueAt(i, 0) instanceof String) || model.getValueAt(i, 0) == null) {
                continue;
            }
            String fileName = (String)model.getValueAt(i, 0);
            if (!fileName.trim().toLowerCase().endsWith("pdf")) {
                pdfEnabled = false;
            }
            File f = new File(fileName);
            if (f.length() > 100*1024) { // 100 KB
                xadesEmbeddedEnabled = false;
            }
        }
        correctSigningOptions();
    }
    
    /**
     * Rebuilds the format list from pdfEnabled. The first item added becomes selected, so any
     * table change resets the format to PAdES-T when PDFs are allowed, otherwise to XAdES-T.
     * xadesEmbeddedEnabled is applied through the format listener's call to setSignatureType.
     */
    private void correctSigningOptions() {
        List<String> possibleFormatValues = new ArrayList<>();
        if (pdfEnabled) {
            possibleFormatValues.add("PAdES-T");
            possibleFormatValues.add("PAdES");
        } 
        possibleFormatValues.add("XAdES-T");
        possibleFormatValues.add("XAdES-BES");
        possibleFormatValues.add("XAdES-C");
        cmbSignatureFormat.removeAllItems();
        for (String item : possibleFormatValues) {
            cmbSignatureFormat.addItem(item);
        }
    }
    
    /**
     * PAdES always embeds, so the type is forced to Embedded and locked. XAdES with all files
     * within the size limit unlocks the type. Otherwise Detached is forced and locked. Example:
     * XAdES-T with a 200 KB file selects Detached, and the type listener then re-enables
     * "separate".
     */
    private void setSignatureType(String selectedFormat) {
        if ("PAdES".equals(selectedFormat) || "PAdES-T".equals(selectedFormat)) {
            cmbSignatureType.setSelectedItem("Embedded");
            cmbSignatureType.setEnabled(false);
        } else if (xadesEmbeddedEnabled) {
            cmbSignatureType.setEnabled(true);
        } else {
            cmbSignatureType.setSelectedItem("Detached");
            cmbSignatureType.setEnabled(false);
        }
    }
    
    /**
     * Copies the destination and any file list already held by sfim into the widgets; when its
     * getters return null nothing is added.
     */
    private void fillComponents() {
        if (sfim.getDestinationFile() != null) {
            jtfSaveFileTo.setText(sfim.getDestinationFile());
        }
        if (sfim.getFilesToSign() != null) {
            for(String str : sfim.getFilesToSign()) {
                model.addRow(new String[]{str});
                autoFillDestinationFile(str);
            }
            model.fireTableDataChanged();
        }
    }

    @Override
    public void onCertificateSelected(CertificateModel cm) {
        selectedCertificate = cm;
        jtfCertificate.setText(CustomCertificatePopupTableModel.getNameFromDN(
                selectedCertificate.getCertificate().getSubjectDN()));
    }

    /**
     * The three XAdES formats go to a per-file worker when "separate" is checked, otherwise to one
     * that signs all files into a single output. Every other selection, including the PAdES
     * formats, goes to the PDF worker.
     */
    private SwingWorker<ProgressBarModel, String> getAppropriateWorker() {
        filesDocToPdf.clear();
        SwingWorker<ProgressBarModel, String> worker;
        if ("XAdES-BES".equals(cmbSignatureFormat.getSelectedItem()) ||
                "XAdES-T".equals(cmbSignatureFormat.getSelectedItem()) ||
                "XAdES-C".equals(cmbSignatureFormat.getSelectedItem())) {
            if (cbxSeparate.isSelected()) {
                worker = new XadesMultipleSignatureWorker();
            } else {
                worker = new XadesSingleSignatureWorker();
            }
        } else {
            worker = new PdfSigningWorker();
        } 
        return worker;
    }

    @Override
    public void setSelectedFile(String action, String fileName) {
        model.addRow(new String[]{fileName});
        autoFillDestinationFile(fileName);
        model.fireTableDataChanged();
    }

    /**
     * If the target already exists, asks the user what to do and deletes the file only for
     * OVERWRITE. With any other answer the file stays, and the caller still uses the same path.
     * The result of the delete is only logged.
     */
    private void checkDestFileAlreadyExists(String destFileName) {
        File destFile = new File(destFileName);
        if (destFile.exists()) {
            FileExistsSelectAction fesa = new FileExistsSelectAction(destFile.getName());
            fesa.setLocationRelativeTo(this);
            fesa.setVisible(true);
            if (FileExistsSelectAction.Action.OVERWRITE.equals(fesa.getResult())) {
                boolean ok = destFile.delete();
                logger.info("delete=" + ok);
            }
        }
    }

    /**
     * Sends every listed file in one request so the server produces a single signature file at the
     * destination path; rows stay in the table afterwards.
     */
    private class XadesSingleSignatureWorker extends SwingWorker<ProgressBarModel, String> {

        @Override
        protected ProgressBarModel doInBackground() {
            firePropertyChange("currentOperation", null, resource.getString("sign.progress.setting_params"));
            List<String> filesToSign = new ArrayList<>();
            for(int i = 0; i < tblFiles.getRowCount(); i++) {
                Object object = model.getValueAt(i, 0);
                if (object instanceof String) {
                    filesToSign.add((String)object);
                }
            }

            // One path serves as both destination and signature file in the request.
            String destFileName = jtfSaveFileTo.getText();
            checkDestFileAlreadyExists(destFileName);
            sfim.setDestinationFile(destFileName);
            sfim.setSignatureFile(destFileName);
            sfim.setCertificate(selectedCertificate);
            sfim.setFilesToSign(filesToSign);
            sfim.setSignFormat((String)cmbSignatureFormat.getSelectedItem());
            sfim.setType((String)cmbSignatureType.getSelectedItem());
            sfim.setSignAlgorithm((String)cmbSignatureAlgorithm.getSelectedItem());

            SignFileClient sfc = new SignFileClient();
            firePropertyChange("currentOperation", null, resource.getString("sign.progress.signing_file"));
            // No session is passed. A null response, a ServerException, or a null result from the
            // follow-up GET each end in the failure message.
            ClientResponse cr = sfc.signFilePost(sfim, null);
            if (cr != null) {
                try {
                    // The false flag is the value passed for the only or last request, as the
                    // per-file workers pass for their final file.
                    result = sfc.signFileGet(cr.getLocation(), false);
                } catch (ServerException ex) {
                    return new ProgressBarModel(
                            resource.getString("sign.err_msg.sign_failed") + "\n" + ex.getMessage(), JOptionPane.ERROR_MESSAGE);
                }
                if (result != null) {
                    setProgress(100);
                    return new ProgressBarModel(resource.getString("sign.succes.file_signed"), JOptionPane.INFORMATION_MESSAGE);
                }
                return new ProgressBarModel(resource.getString("sign.err_msg.sign_failed"), JOptionPane.ERROR_MESSAGE);
            }
            return new ProgressBarModel(resource.getString("sign.err_msg.sign_failed"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Signs each row separately, writing path + ".xades" (C:\a.txt becomes C:\a.txt.xades). All
     * requests reuse the first session, and the rows that signed are removed at the end.
     */
    private class XadesMultipleSignatureWorker extends SwingWorker<ProgressBarModel, String> {

        @Override
        protected ProgressBarModel doInBackground() {
            firePropertyChange("currentOperation", null, resource.getString("sign.progress.setting_params"));
            List<String> filesToSign = new ArrayList<>();

            // Placeholder value; the loop overwrites the destination for each file.
            sfim.setDestinationFile(jtfSaveFileTo.getText());
            sfim.setCertificate(selectedCertificate);
            sfim.setSignFormat((String)cmbSignatureFormat.getSelectedItem());
            sfim.setType((String)cmbSignatureType.getSelectedItem());
            sfim.setSignAlgorithm((String)cmbSignatureAlgorithm.getSelectedItem());

            SignFileClient sfc = new SignFileClient();
            // The row count is taken once, so the loop indexes rows as they were when the worker
            // started.
            int nrFilesToSign = tblFiles.getRowCount();
            List<Integer> filesToRemove = new ArrayList<>(nrFilesToSign);
            String previousSession = null;
            for(int i = 0; i < nrFilesToSign; i++) {
                Object object = model.getValueAt(i, 0);
                // A non-String cell is sent as an empty path, with ".xades" as its destination.
                String fileName = "";
                if (object instanceof String) {
                    fileName = (String)object;
                }
                filesToSign.clear();
                filesToSign.add(fileName);
                firePropertyChange("currentOperation", null, resource.getString("sign.progress.signing_file") + " : " + fileName);

                sfim.setFilesToSign(filesToSign);
                String destFileName = fileName + ".xades";
                checkDestFileAlreadyExists(destFileName);
                sfim.setDestinationFile(destFileName);
                sfim.setSignatureFile(destFileName);

                // The first request goes without a session; later ones carry the sessionId header
                // taken from the first response.
                ClientResponse cr = sfc.signFilePost(sfim, previousSession);
                // Progress is reported before each result arrives; with 4 files it reads 0, 25, 50
                // and 75, then 100 after the loop.
                setProgress(i * 100 / nrFilesToSign);
                if (cr != null) {
                    if (previousSession == null) {
                        previousSession = cr.getHeaders().getFirst("sessionId");
                    }
                    // Reset so a failure on this file is not counted as success because of the
                    // previous file's result.
                    result = null;
                    try {
                        // The flag is true for every file but the last; with 3 files it is true,
                        // true, false.
                        result = sfc.signFileGet(cr.getLocation(), i < (nrFilesToSign - 1));
                    } catch (ServerException ex) {
                        logger.error("", ex);
                    }
                    if (result != null) {
                        // Indices are recorded in ascending order, which the reverse-order removal
                        // below relies on.
                        filesToRemove.add(i);
                    }
                }
            }
            
            int nrFilesSignedSuccess = filesToRemove.size();
            // Files whose POST returned null also count as problems, since they never reach
            // filesToRemove.
            int nrFilesSignedProblem = nrFilesToSign - nrFilesSignedSuccess;
            setProgress(100);
            
            // Rows are removed from the highest recorded index down, so each removal leaves the
            // indices still to be removed unchanged. Going upward would shift later rows and
            // delete the wrong files. The table and the combos its listener updates change on
            // the event thread.
            SwingUtilities.invokeLater(() -> {
                for (int j = filesToRemove.size() - 1; j >= 0; j--) {
                    model.removeRow(filesToRemove.get(j));
                }
                model.fireTableDataChanged();
            });

            // The bundle pattern is filled with three arguments: total, succeeded and failed.
            String report = resource.getString("sign.multiple.report");
            
            report = MessageFormat.format(report, nrFilesToSign, nrFilesSignedSuccess, nrFilesSignedProblem);
            return new ProgressBarModel(report, JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /**
     * Signs each row as its own PDF next to the source and reuses the first response's session for
     * later requests. Successful rows are removed, then any paths in filesDocToPdf are deleted.
     */
    private class PdfSigningWorker extends SwingWorker<ProgressBarModel, String> {
            
        @Override
        protected ProgressBarModel doInBackground() {
            // One input model is reused; only the original and signed file paths change per
            // iteration.
            SignPdfInputModel spim = new SignPdfInputModel();
            firePropertyChange("currentOperation", null, resource.getString("sign.progress.setting_params"));
            spim.setCertificate(selectedCertificate);
            spim.setFormat((String)cmbSignatureFormat.getSelectedItem());
            spim.setAlgorithm((String)cmbSignatureAlgorithm.getSelectedItem());
            
            int nrFilesToSign = tblFiles.getRowCount();
            List<Integer> filesToRemove = new ArrayList<>(nrFilesToSign);
            String previousSession = null, defaultSession = null;
            
            for(int i = 0; i < nrFilesToSign; i++) {
                Object object = model.getValueAt(i, 0);
                String fileName = "";
                if (object instanceof String) {
                    fileName = (String)object;
                }
                
                spim.setOriginalFile(fileName);
                
                String destFileName = getDestinationFileName(fileName);
                checkDestFileAlreadyExists(destFileName);
                spim.setSignedFile(destFileName);

                SignFileClient sfc = new SignFileClient();
                firePropertyChange("currentOperation", null, resource.getString("sign.progress.signing_file"));
                // The first POST sends a null session; every later one sends the session from the
                // first response.
                ClientResponse cr = sfc.signPdfPost(spim, defaultSession);
                setProgress(i * 100 / nrFilesToSign);
                // A null response ends the whole run at once with a failure message: rows signed
                // earlier stay in the table, and the report and file deletion below are skipped.
                if (cr == null) {
                    return new ProgressBarModel(resource.getString("sign.err_msg.sign_failed"), JOptionPane.ERROR_MESSAGE);
                }
                
                SignPdfResponseModel signPdfResponse = null;
                try {
                    // True for every file except the last, as in the XAdES per-file worker.
                    signPdfResponse = sfc.signPdfGet(cr.getLocation(), i < (nrFilesToSign - 1));
                } catch (ServerException ex) {
                    logger.error("", ex);
                }
                // defaultSession keeps the first response's sessionId and is the only one sent;
                // previousSession just holds the latest value.
                previousSession  = cr.getHeaders().getFirst("sessionId");
                if (defaultSession == null) {
                    defaultSession = previousSession;
                }

                if (signPdfResponse != null) {
                    filesToRemove.add(i);
                }
            }
            int nrFilesSignedSuccess = filesToRemove.size();
            int nrFilesSignedProblem = nrFilesToSign - nrFilesSignedSuccess;
            setProgress(100);

            // Removal runs from the last recorded index back to the first, so earlier removals
            // never shift the rows still waiting to be removed. For example, with indices 1 and 3,
            // removing 3 first keeps row 1 where it was. As above, on the event thread.
            SwingUtilities.invokeLater(() -> {
                for (int j = filesToRemove.size() - 1; j >= 0; j--) {
                    model.removeRow(filesToRemove.get(j));
                }
                model.fireTableDataChanged();
            });

            String report = resource.getString("sign.multiple.report");
            report = MessageFormat.format(report, nrFilesToSign, nrFilesSignedSuccess, nrFilesSignedProblem);
            // Deletes each listed path after signing, logging the result of every delete.
            if (!filesDocToPdf.isEmpty()) {
                for(String fileName : filesDocToPdf) {
                    File file = new File(fileName);
                    boolean ok = file.delete();
                    logger.info("delete=" + ok);
                }
            }
            
            return new ProgressBarModel(report, JOptionPane.INFORMATION_MESSAGE);
        }
        
        /**
         * Swaps the extension for ".signed.pdf" by cutting at the last dot: C:\docs\report.pdf
         * gives C:\docs\report.signed.pdf, and a name without a dot just gets the suffix. A null
         * or blank name gives "".
         */
        private String getDestinationFileName(String originalName) {
            String newFileName = "";
            if (originalName != null && !originalName.trim().isEmpty()) {
                int fileExtensionStart = originalName.lastIndexOf(".");
                if (fileExtensionStart < 0) {
                    newFileName = originalName;
                } else {
                    newFileName = originalName.substring(0, fileExtensionStart);
                }
                newFileName = newFileName.concat(".signed.pdf");
            }
            return newFileName;
        }
    }
}
