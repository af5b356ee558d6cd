/*
 * Checks how PdfFile reads the signatures in PDFs that the local server signs through
 * SignFileClient, and how it judges changes made after signing. Each test makes a fresh one-page
 * PDF with newPdf and signs it with signPdf, which posts the request and then fetches the result
 * at the returned location. Some tests then append an incremental update with PdfStamper. Each
 * test opens the result in a new PdfFile, asserts on signList, getLastSigWhole and checkAux, and
 * closes the PdfFile at the end; the server and the provider are set up once for the class.
 */
package md.cts.moldsign.ghesar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.BadLocationException;
import javax.swing.text.View;

import md.cts.moldsign.msccm.MainScreenTest;
import md.cts.moldsign.msccm.rest.clients.SignFileClient;
import md.cts.moldsign.transferobjects.models.SignPdfInputModel;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.TestServer;

public class PdfFileTest {

    /**
     * Runs once before any test, because every test needs the server for signing. TestServer.start
     * does nothing when the server is already running, so other test classes in the same JVM can
     * share it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
        // Registers BouncyCastle as a JCA provider for the certificate and signature work done in
        // this JVM.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Builds a one-page PDF holding a single paragraph. TestServer.file puts each file in its own
     * new temporary folder, so repeated "doc.pdf" names never clash.
     */
    private static File newPdf() throws Exception {
        final File pdf = TestServer.file("doc.pdf", "");
        final Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("A document to sign"));
        // Closing the document writes the PDF out and closes the stream, so the file is complete
        // before it is returned.
        document.close();
        return pdf;
    }

    /**
     * For example, ".../doc.pdf" gives ".../doc.signed.pdf" as the signed file, and SHA-256 is the
     * digest for every test.
     */
    private static SignPdfInputModel signing(final File pdf, final String format) {
        final SignPdfInputModel spim = new SignPdfInputModel();
        spim.setFormat(format);
        spim.setAlgorithm("SHA-256");
        spim.setOriginalFile(pdf.getPath());
        spim.setSignedFile(pdf.getPath().replace(".pdf", ".signed.pdf"));
        return spim;
    }

    /** As PdfSigningWorker does; a signed file already there is the one kept. */
    private static String signPdf(final File pdf, final String format) throws Exception {
        final SignPdfInputModel spim = signing(pdf, format);
        // Uses the first certificate with a private key on the token as the signer.
        spim.setCertificate(TestServer.signer());
        final SignFileClient client = new SignFileClient();
        // Signing is a POST that returns a location, followed by a GET on that location; the GET
        // result must be non-null for the file to count as signed.
        assertNotNull(client.signPdfGet(client.signPdfPost(spim, null).getLocation(), false));
        return spim.getSignedFile();
    }

    /**
     * PAdES-T adds a timestamp, so the single signature must check as valid both for the signer
     * and for the timestamp. With nothing appended after it, it also covers the whole file.
     */
    @Test
    public void padesTSignatureIsValidTimeStampedAndWhole() throws Exception {
        final PdfFile pdfFile = new PdfFile();
        pdfFile.open(signPdf(newPdf(), "PAdES-T"));
        assertEquals(1, pdfFile.signList.size());
        final SigInfo sig = pdfFile.signList.get(0);
        assertEquals("Ion Popescu", sig.personName);
        assertEquals("2004001234567", sig.serialNumber);
        assertEquals("Test Organization", sig.organization);
        assertTrue(sig.isValid);
        assertTrue(sig.isTimestampValid);
        assertTrue(pdfFile.getLastSigWhole());
        pdfFile.close();
    }

    @Test
    public void pageChangedAfterSigningIsNotCovered() throws Exception {
        final String signed = signPdf(newPdf(), "PAdES");
        final String changed = signed.replace(".pdf", ".changed.pdf");
        // Opening the stamper in append mode keeps the signed bytes unchanged and adds an
        // incremental update, so the signature itself still verifies.
        final PdfStamper stamper = new PdfStamper(new PdfReader(signed), new FileOutputStream(changed), '\0', true);
        // Draws text on page 1 in the appended revision, which changes page content.
        ColumnText.showTextAligned(stamper.getOverContent(1), 0, new Phrase("added later"), 100, 100, 0);
        stamper.close();

        final PdfFile pdfFile = new PdfFile();
        pdfFile.open(changed);
        assertTrue(pdfFile.signList.get(0).isValid);
        // Plain PAdES has no timestamp, so the timestamp check is false here.
        assertFalse(pdfFile.signList.get(0).isTimestampValid);
        // The appended revision lies outside the signed range, so the last signature no longer
        // covers the whole file, and checkAux rejects the change because it alters page content.
        assertFalse(pdfFile.getLastSigWhole());
        assertFalse(pdfFile.checkAux());
        pdfFile.close();
    }

    @Test
    public void signerUnderAnUntrustedCaIsNotValid() throws Exception {
        final SignPdfInputModel spim = signing(newPdf(), "PAdES");
        // Signs with a token made apart from the server's own, whose CA is not trusted. The
        // signature is expected to fail with exactly one certificate error.
        TestServer.signWithAnotherToken(spim);
        final PdfFile pdfFile = new PdfFile();
        pdfFile.open(spim.getSignedFile());
        assertFalse(pdfFile.signList.get(0).isValid);
        assertEquals(1, pdfFile.signList.get(0).certificateErrors.size());
        pdfFile.close();
    }

    @Test
    public void pageRedefinedAfterSigningIsAnAlteration() throws Exception {
        final String signed = signPdf(newPdf(), "PAdES");
        final String rotated = signed.replace(".pdf", ".rotated.pdf");
        final PdfReader reader = new PdfReader(signed);
        // Append mode again, so the original signed revision stays intact.
        final PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(rotated), '\0', true);
        reader.getPageN(1).put(PdfName.ROTATE, new PdfNumber(90));
        // In append mode only objects marked as used are written to the update; without markUsed
        // the rotation would not reach the output file.
        stamper.markUsed(reader.getPageN(1));
        stamper.close();

        final PdfFile pdfFile = new PdfFile();
        pdfFile.open(rotated);
        // Rotating the page redefines it, so checkAux must report it as an alteration, just as it
        // does for added page content.
        assertFalse(pdfFile.getLastSigWhole());
        assertFalse(pdfFile.checkAux());
        pdfFile.close();
    }

    @Test
    public void crlDataAddedAfterSigningIsNoAlteration() throws Exception {
        final String signed = signPdf(newPdf(), "PAdES-T");
        final String withCrl = signed.replace(".pdf", ".crl.pdf");
        final PdfReader reader = new PdfReader(signed);
        final PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(withCrl), '\0', true);
        final KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Builds an empty CRL signed by a throwaway RSA key; it only has to be well-formed
        // revocation data, not match the signer.
        final byte[] crl = new X509v2CRLBuilder(new X500Name("CN=Throwaway CA"), new Date())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())).getEncoded();
        for (final String name : reader.getAcroFields().getSignatureNames()) {
            // Adds the CRL as validation data for each signature, with no OCSP responses and no
            // extra certificates.
            stamper.getLtvVerification().addVerification(name, null, List.of(crl), null);
        }
        // Merges the collected validation data into the document before the stamper writes the
        // update.
        stamper.getLtvVerification().merge();
        stamper.close();

        final PdfFile pdfFile = new PdfFile();
        pdfFile.open(withCrl);
        // The file has grown past the last signature, but checkAux accepts the change because it
        // only adds validation data.
        assertFalse(pdfFile.getLastSigWhole());
        assertTrue(pdfFile.checkAux());
        pdfFile.close();
    }

    /**
     * The timeout bounds the wait in showingDialog, which otherwise polls until a dialog appears.
     */
    @Test(timeout = 30000)
    public void documentTextIsShownAsText() throws Exception {
        final PdfFile pdfFile = new PdfFile();
        // The format contains angle brackets, so the dialog's HTML label must treat it as text and
        // not as a tag.
        pdfFile.open(signPdf(newPdf(), "PAdES <draft>"));
        // The dialog is shown later on the event thread, while the test thread waits for it in
        // showingDialog.
        SwingUtilities.invokeLater(() -> SigInfoDialog.show(null, pdfFile));
        final JDialog shown = MainScreenTest.showingDialog();
        final String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            final JLabel label = (JLabel) MainScreenTest.find(shown, JScrollPane.class).getViewport().getView();
            // Reads the plain text of the label's rendered HTML view, so any markup parsed as tags
            // would be missing from it.
            final javax.swing.text.Document document = ((View) label.getClientProperty(BasicHTML.propertyKey)).getDocument();
            try {
                text[0] = document.getText(0, document.getLength());
            } catch (final BadLocationException ex) {
                throw new IllegalStateException(ex);
            }
            // Disposing on the event thread closes the dialog before the assertion, so a failure
            // does not leave it open.
            shown.dispose();
        });
        assertTrue(text[0], text[0].contains("PAdES <draft>"));
        pdfFile.close();
    }

    @Test
    public void keptSignedPdfGetsASecondSignature() throws Exception {
        final File pdf = newPdf();
        // The first signing writes doc.signed.pdf with a timestamp. The second call derives the
        // same signed file name, so it signs that existing file again.
        signPdf(pdf, "PAdES-T");
        final PdfFile pdfFile = new PdfFile();
        pdfFile.open(signPdf(pdf, "PAdES"));
        // The first signature survives the second signing, keeps its timestamp, and the newest
        // signature covers the whole file.
        assertEquals(2, pdfFile.signList.size());
        assertTrue(pdfFile.signList.get(0).isValid);
        assertTrue(pdfFile.signList.get(0).isTimestampValid);
        assertTrue(pdfFile.signList.get(1).isValid);
        assertTrue(pdfFile.getLastSigWhole());
        pdfFile.close();
    }
}
