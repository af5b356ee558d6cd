/*
 * Shows a list of certificate details in a table above a read-only text area, and a single click
 * on a table row puts that row's description into the text area. The table reads from one
 * CertificateTableModel owned by the panel. refreshInfo swaps that model's certificates in place
 * rather than building a new table.
 */
package md.cts.moldsign.msccm.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;

import md.cts.moldsign.msccm.models.CertificateTableModel;
import md.cts.moldsign.transferobjects.models.CertificateDetailsModel;

public class DetailsCertInfoTab extends JPanel {

    /**
     * Created once in the constructor and kept for the panel's life; refreshInfo reuses it, so the
     * table stays bound to the same model.
     */
    private CertificateTableModel certModel;

    
    public DetailsCertInfoTab(List<CertificateDetailsModel> certDetailsModel) {
        // Must be built before initComponents, which installs this model on the table.
        certModel = new CertificateTableModel(certDetailsModel);

        initComponents();
        // The listener is added after initComponents because the table does not exist before it.
        certDetailsTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click also delivers a first event with a click count of 1, so the
                // description is already shown by then.
                if (e.getClickCount() == 1) {
                    CertificateDetailsModel cdm = certModel.getCertificateAt(certDetailsTable.getSelectedRow());
                    moreInfo.setText(cdm.getDescription());
                }
            }
        });
    }

    public void refreshInfo(List<CertificateDetailsModel> certDetailsModel) {
        certModel.setCerts(certDetailsModel);
        // The old description may belong to a certificate no longer listed, so the text area is
        // emptied and stays empty until the next click.
        moreInfo.setText("");
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        certDetailsTable = new javax.swing.JTable();
        jScrollPane3 = new javax.swing.JScrollPane();
        moreInfo = new javax.swing.JTextArea();

        certDetailsTable.setModel(certModel);
        // Lets the table stretch to the scroll pane's full height even when it has few rows.
        certDetailsTable.setFillsViewportHeight(true);
        certDetailsTable.setGridColor(new java.awt.Color(255, 255, 255));
        jScrollPane1.setViewportView(certDetailsTable);

        moreInfo.setEditable(false);
        moreInfo.setColumns(20);
        moreInfo.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 13)); // NOI18N
        moreInfo.setRows(5);
        jScrollPane3.setViewportView(moreInfo);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                                        .addComponent(jScrollPane3, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
                                .addGap(18, 18, 18)
                                .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                                .addContainerGap())
        );
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTable certDetailsTable;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JTextArea moreInfo;
    // End of variables declaration//GEN-END:variables
}
