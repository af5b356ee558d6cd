/*
 * Shows a PDF stream in a modal dialog through PdfDraw, sized so the page fills the screen's
 * usable height and is centered horizontally. The constructor builds the component, then either
 * shows an error and returns without opening the dialog, or computes the bounds and makes the
 * dialog visible. Because the dialog is application-modal, setVisible blocks until it is closed.
 * Escape and the window's close button both close the PdfDraw document.
 */
package md.cts.moldsign.ghesar;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public final class PdfView {
    private final JDialog dlg;
    private PdfDraw draw;

    public PdfView(Window parent, InputStream input, String fileName) {
        dlg = new JDialog(parent, fileName, Dialog.ModalityType.APPLICATION_MODAL);
        dlg.setIconImage(Toolkit.getDefaultToolkit().getImage(PdfView.class.getResource("/applogo.png")));
        init(input);
        if (draw.h <= 0f) { // the revision did not load
            JOptionPane.showMessageDialog(parent, "The PDF could not be read", fileName, JOptionPane.ERROR_MESSAGE);
            return;
        }

        // set the dialog position according to the dimension of the screen
        GraphicsConfiguration gc = dlg.getGraphicsConfiguration();
        Rectangle bounds = gc.getBounds();
        Insets insets = dlg.getToolkit().getScreenInsets(gc);
        dlg.pack(); // needed to get valid dlg.getInsets()
        Insets dlgInset = dlg.getInsets();
        int x = bounds.x + insets.left;
        int y = bounds.y + insets.top;
        int w = bounds.width - (insets.left + insets.right + dlgInset.left + dlgInset.right);
        // Fifteen more pixels are kept free below the dialog's own insets.
        int h = bounds.height - (insets.top + insets.bottom + dlgInset.top + dlgInset.bottom + 15);
        // With a usable height of 1000 and a page of 612 by 792 points, scale is about 1.263, so
        // the page is about 773 wide and is centered by shifting x by half the unused width.
        float scale = h / draw.h;
        float drawWidth = draw.w * scale;
        x += (int)((w - drawWidth) / 2f);
        w = (int)drawWidth;

        dlg.setBounds(x, y, w, h);
        dlg.setVisible(true);
    }
    private void init(InputStream input) {
        dlg.getRootPane().registerKeyboardAction(e -> {
            // Escape closes the PDF document and hides the dialog.
            draw.close();
            dlg.setVisible(false);
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        dlg.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing through the window frame must release the document too, just as Escape
                // does.
                draw.close();
            }
        });
        Container pane = dlg.getContentPane();
        draw = new PdfDraw(input);
        pane.add(draw, BorderLayout.CENTER);
    }
}
