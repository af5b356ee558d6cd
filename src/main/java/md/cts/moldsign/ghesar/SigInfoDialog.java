/*
 * Shows a modal dialog that lists each signature of an opened PdfFile as a toggle button with a
 * pass or fail icon, followed by one button with an overall verdict on whether the document was
 * altered. Selecting a signature shows its details in an HTML label and records its name, so View
 * PDF opens that signature's revision in PdfView. The verdict button clears that choice and
 * disables View PDF. Text taken from the document goes through escape before it enters HTML. The
 * verdict needs every signature and timestamp to verify, and then either the last signature must
 * cover the whole file or the later additions must pass checkAux.
 */
package md.cts.moldsign.ghesar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Shows in text form the signatures applied to one document */
public final class SigInfoDialog {
    private static final Logger logger = LoggerFactory.getLogger(SigInfoDialog.class);
    private JDialog dlg;
    private JLabel textArea;
    private String activeSignatureName;

    /**
     * Blocks until the dialog closes, since it is modal; pdfFile must already be open so its
     * signList is filled.
     */
    public static void show(Window parent, PdfFile pdfFile) {
        SigInfoDialog sigView = new SigInfoDialog();
        sigView.init(parent, pdfFile);
    }
    private SigInfoDialog() {
    }
    /**
     * Appends one line in the form "name:  value", with the value escaped.
     */
    private static void pad(StringBuilder sb, String name, String value) {
        sb.append(name);
        sb.append(":  ");
        sb.append(escape(value));
        sb.append("<br>");
    }
    /** The document's own text, shown as text and not read as HTML */
    private static String escape(String text) {
        // String.valueOf turns null into the text null; the ampersand is replaced first so the
        // entities added for < and > are not escaped a second time.
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    private void init(Window parent, PdfFile pdfFile) {
        dlg = new JDialog(parent, "Signatures for    " + pdfFile.getFileName(), Dialog.ModalityType.APPLICATION_MODAL);
        // Escape only hides the dialog.
        dlg.getRootPane().registerKeyboardAction(e -> {dlg.setVisible(false);}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        Container pane = dlg.getContentPane();
        JPanel leftPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(leftPanel, BoxLayout.Y_AXIS);
        leftPanel.setLayout(boxLayout);
        leftPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
        leftPanel.setMinimumSize(new Dimension(300, 220));
        leftPanel.setPreferredSize(new Dimension(300, 220));
        pane.add(leftPanel, BorderLayout.LINE_START);
        JPanel centerPanel = new JPanel(new BorderLayout());
        pane.add(centerPanel, BorderLayout.CENTER);
        centerPanel.setBorder(new EmptyBorder(0, 5, 5, 5));
        JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        centerPanel.add(topPanel, BorderLayout.PAGE_START);
        JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        centerPanel.add(bottomPanel, BorderLayout.PAGE_END);
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(e -> dlg.setVisible(false));
        bottomPanel.add(closeButton);
        JButton buttonViewPDF = new JButton("View PDF");
        buttonViewPDF.addActionListener(ev -> {
            // activeSignatureName is null after the verdict button is pressed, and the button is
            // also disabled then.
            if (activeSignatureName != null) {
                InputStream input = pdfFile.extractRevision(activeSignatureName);
                // The PdfView constructor shows its own modal dialog, so no reference to it is
                // kept.
                if (input != null) new PdfView(parent, input, pdfFile.getFileName());
            }
        });
        topPanel.add(buttonViewPDF);

        textArea = new JLabel();
        textArea.setVerticalAlignment(JLabel.TOP);
        textArea.setBorder(new EmptyBorder(2, 2, 2, 2));

        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        centerPanel.add(scrollPane, BorderLayout.CENTER);

        boolean verdict = true; // until proved otherwise
        ButtonGroup buttonGroup = new ButtonGroup();
        for (int i = 0; i < pdfFile.signList.size(); i++) {
            final SigInfo sig = pdfFile.signList.get(i);
            // The name comes from the certificate and is escaped; the date is produced by the
            // formatter in SigInfo.
            String lab = "<html><body>" + escape(sig.personName) + "<br>" + sig.formattedDate + "</body></html>";
            JToggleButton toggle = new JToggleButton(lab);
            toggle.setHorizontalAlignment(SwingConstants.LEFT);
            URL url;
            // One failing signature or timestamp makes the overall verdict false.
            if (sig.isValid && sig.isTimestampValid) {
                url = SigInfoDialog.class.getResource("/check.png");
            }
            else {
                url = SigInfoDialog.class.getResource("/delete.png");
                verdict = false;
            }
            // A missing icon resource leaves the button without an icon.
            if (url != null) toggle.setIcon(new ImageIcon(url));
            // sig is a fresh final variable on each pass, so each button shows its own signature.
            toggle.addActionListener(e -> {
                activeSignatureName = sig.signatureName;
                showText(sig);
                buttonViewPDF.setEnabled(true);
            });
            buttonGroup.add(toggle);
            leftPanel.add(toggle);
            if (i == 0) { // mark the first
                toggle.setSelected(true);
                // setSelected fires no ActionEvent, so the first signature's name and text are set
                // directly here.
                activeSignatureName = sig.signatureName;
                showText(sig);
            }
        }
        // With no signatures, verdict stays true here, getLastSigWhole gives false and checkAux
        // gives false, so the document is shown as altered.
        if (verdict) {
            verdict = pdfFile.getLastSigWhole();
            if (!verdict) verdict = pdfFile.checkAux();
        }
        String lab = "<html><body><b>";
        URL url;
        if (verdict) {
            lab += "<span color=\"green\">has not been altered</span>";
            url = SigInfoDialog.class.getResource("/check.png");
        }
        else {
            lab += "<span color=\"red\">has been altered</span>";
            url = SigInfoDialog.class.getResource("/delete.png");
        }
        lab += "</b></body></html>";
        JButton verdictButton = new JButton(lab);
        verdictButton.setHorizontalAlignment(SwingConstants.LEFT);
        if (url != null) verdictButton.setIcon(new ImageIcon(url));
        String txt;
        if (verdict) txt = "<html><span color=\"green\">The document has not been modified since the signature was applied";
        else         txt = "<html><span color=\"red\">The document has been modified since the signature was applied";
        // The verdict text is fixed before the listener is added, and the listener clears the
        // selected signature so View PDF has nothing to open.
        verdictButton.addActionListener(e -> {
            activeSignatureName = null;
            textArea.setText(txt);
            buttonViewPDF.setEnabled(false);
        });
        leftPanel.add(verdictButton);
        // The dialog size is fixed and does not depend on the number of signatures; the left panel
        // has a fixed preferred size.
        dlg.setSize(1200, 540);
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
    }
    private void showText(SigInfo sig) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        // isValid true also means there were no certificate errors, so the list is printed only in
        // the failing branch; a failed PKCS#7 check with no chain errors shows only the heading.
        if (sig.isValid) {
            sb.append("<b color=\"green\">Signature is VALID</b><br>");
            sb.append(" - The document has not been modified since the signature was applied<br>");
        }
        else {
            sb.append("<b color=\"red\">Signature is NOT VALID</b><br>");
            for (Exception ex: sig.certificateErrors) sb.append(" - ").append(escape(ex.getMessage())).append("<br>");
        }
        if (sig.isTimestampValid) {
            sb.append(" - Timestamp is VALID<br>");
        }
        else {
            sb.append("<span color=\"red\"> - Timestamp is NOT VALID</span><br>");
        }
        sb.append("<br>");

        pad(sb, "Signer", sig.personName);
        pad(sb, "SERIALNUMBER", sig.serialNumber);
        pad(sb, "Organization", sig.organization);
        sb.append("<br>");

        pad(sb, "Time", sig.formattedDate);
        // Reason and location come from the signature and are escaped through pad.
        pad(sb, "Reason", sig.pdfPk.getReason());
        pad(sb, "Location", sig.pdfPk.getLocation());
        sb.append("<br>");
        textArea.setText(sb.toString());
    }
}
