/*
 * Loads a PDF from a stream with PDFBox and paints one page at a time, scaled so the page height
 * fills the component height. The mouse wheel moves between pages. The width and height of the
 * first page's crop box are kept in w and h so a host window can size itself; they stay zero when
 * loading fails. close() releases the loaded document.
 */
package md.cts.moldsign.ghesar;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JComponent;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public final class PdfDraw extends JComponent {
    public final float w, h;

    private PDDocument document;
    private PDFRenderer renderer;

    private int pageCount = 0;
    private int pageNum = 0;

    public PdfDraw(InputStream input) {
        float cbw = 0f, cbh = 0f;
        try (input) {
            document = PDDocument.load(input);
            pageCount = document.getNumberOfPages();
            renderer = new PDFRenderer(document);
            PDPage page = document.getPage(pageNum);
            PDRectangle cropBox = page.getCropBox();
            cbw = cropBox.getWidth();
            cbh = cropBox.getHeight();
        }
        catch (Exception ex) {System.err.println("PdfDraw " + ex);}
        // w and h are final, so they are set once here from locals that stay zero if any loading
        // step throws.
        w = cbw; h = cbh;
        addMouseWheelListener(ev -> {
            int steps = ev.getWheelRotation();
            pageNum += steps;
            // Clamps the page to the document: with 5 pages, on page 4 with a wheel step of +2,
            // pageNum becomes 6 and then 4.
            if (pageNum < 0) pageNum = 0;
            else if (pageNum >= pageCount) pageNum = pageCount - 1;
            repaint();
        });
    }
    public void close() {
        if (document == null) return;
        try {document.close();} catch(IOException ex) {System.err.println("close " + ex);}
    }
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        // For a page 792 points high in a component 990 pixels tall, scale is 1.25, so the page
        // fills the height and its width follows the page's proportion.
        float scale = getHeight() / h;
        if (renderer != null)
            try {
                renderer.renderPageToGraphics(pageNum, g2, scale);
            }
            catch (Exception ex) {System.err.println("paintComponent " + ex);}
    }
}
