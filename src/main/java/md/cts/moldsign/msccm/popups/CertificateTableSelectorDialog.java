/*
 * Shows in a table the certificates the server lists as having a private key, and hands the one
 * the user picks to every registered observer. The list is loaded while the dialog is built and
 * again after each Refresh. OK needs a selected row; it tells the observers in the order they
 * registered, then disposes the dialog. Only observers registered before OK is pressed are told.
 */
package md.cts.moldsign.msccm.popups;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import md.cts.moldsign.msccm.models.CustomCertificatePopupTableModel;
import md.cts.moldsign.msccm.observers.SelectCertificateObserver;
import md.cts.moldsign.msccm.rest.clients.CertificatesClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the certificates that have a private key; the one chosen is told to the observers.
 */
public class CertificateTableSelectorDialog extends JDialog {

    private static final Logger logger = LoggerFactory.getLogger(CertificateTableSelectorDialog.class);

    private final ResourceBundle resource = ResourceBundle.getBundle("translations");

    /**
     * Kept in registration order; an observer added twice is told twice.
     */
    private final List<SelectCertificateObserver> observers = new ArrayList<>();
    private final CertificatesClient certificatesClient = new CertificatesClient();
    private final CustomCertificatePopupTableModel model = new CustomCertificatePopupTableModel(new ArrayList<>());
    private final JTable tblCertificates = new JTable(model);

    /**
     * The certificate list is fetched from the server during construction, before the caller can
     * show the dialog.
     */
    public CertificateTableSelectorDialog(final Frame parent, final boolean modal) {
        super(parent, modal);
        initComponents();
        listCertificates();
    }

    public void registerObserver(final SelectCertificateObserver observer) {
        observers.add(observer);
    }

    private void listCertificates() {
        model.setCerts(certificatesClient.getListOfCertificatesPrivateOnly().getCertificateModel());
    }

    private void btnRefreshActionPerformed(final java.awt.event.ActionEvent evt) {
        // Asks the server to reload its certificates and logs the result, then refills the table
        // from the new list.
        logger.info("refresh={}", certificatesClient.refreshCertificates());
        listCertificates();
    }

    private void btnSelectActionPerformed(final java.awt.event.ActionEvent evt) {
        final int row = tblCertificates.getSelectedRow();
        // The table allows a single selection, so there is at most one row; -1 means no row is
        // selected.
        if (row == -1) {
            JOptionPane.showMessageDialog(this, resource.getString("certificates.select"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        for (final SelectCertificateObserver observer : observers) {
            // The view row is converted to its model row so that the index still matches the right
            // certificate if the table's rows are sorted.
            observer.onCertificateSelected(model.getCertificateAt(tblCertificates.convertRowIndexToModel(row)));
        }
        dispose();
    }

    private void initComponents() {
        setTitle(resource.getString("choose certificate"));
        tblCertificates.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblCertificates.setFillsViewportHeight(true);
        tblCertificates.setRowHeight(24);
        // Column 0 holds an icon, so it is kept narrow and drawn with the Icon renderer instead of
        // as text.
        tblCertificates.getColumnModel().getColumn(0).setMaxWidth(32);
        tblCertificates.getColumnModel().getColumn(0).setCellRenderer(tblCertificates.getDefaultRenderer(Icon.class));
        final JScrollPane scrollPane = new JScrollPane(tblCertificates);
        final JButton btnRefresh = new JButton(resource.getString("btn.refresh"));
        btnRefresh.addActionListener(this::btnRefreshActionPerformed);
        final JButton btnSelect = new JButton(resource.getString("btn.ok"));
        btnSelect.addActionListener(this::btnSelectActionPerformed);
        final JButton btnCancel = new JButton(resource.getString("btn.cancel"));
        btnCancel.addActionListener(e -> dispose());

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // The table stretches from a 760 by 220 start, with the three buttons in a row on the
        // right below it.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane, 0, 760, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(btnRefresh).addComponent(btnSelect).addComponent(btnCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(scrollPane, 0, 220, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnRefresh).addComponent(btnSelect).addComponent(btnCancel)));
        pack();
    }
}
