package md.cts.moldsign.ghesar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Security;

import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.msccm.rest.clients.SignFileClient;
import md.cts.moldsign.transferobjects.models.SignPdfInputModel;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.TestServer;

public class PdfFileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
        Security.addProvider(new BouncyCastleProvider());
    }

    /** As PdfSigningWorker does. */
    private static String signPdf(final String format) throws Exception {
        final File pdf = TestServer.file("doc.pdf", "");
        final Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("A document to sign"));
        document.close();

        final SignPdfInputModel spim = new SignPdfInputModel();
        spim.setCertificate(TestServer.signer());
        spim.setFormat(format);
        spim.setAlgorithm("SHA-256");
        spim.setOriginalFile(pdf.getPath());
        spim.setSignedFile(pdf.getPath().replace(".pdf", ".signed.pdf"));
        final SignFileClient client = new SignFileClient();
        assertNotNull(client.signPdfGet(client.signPdfPost(spim, null).getLocation(), false));
        return spim.getSignedFile();
    }

    @Test
    public void padesTSignatureIsValidTimeStampedAndWhole() throws Exception {
        final PdfFile pdfFile = new PdfFile();
        pdfFile.open(signPdf("PAdES-T"));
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
        final String signed = signPdf("PAdES");
        final String changed = signed.replace(".pdf", ".changed.pdf");
        final PdfStamper stamper = new PdfStamper(new PdfReader(signed), new FileOutputStream(changed), '\0', true);
        ColumnText.showTextAligned(stamper.getOverContent(1), 0, new Phrase("added later"), 100, 100, 0);
        stamper.close();

        final PdfFile pdfFile = new PdfFile();
        pdfFile.open(changed);
        assertTrue(pdfFile.signList.get(0).isValid);
        assertFalse(pdfFile.signList.get(0).isTimestampValid);
        assertFalse(pdfFile.getLastSigWhole());
        assertFalse(pdfFile.checkAux());
        pdfFile.close();
    }

    @Test(expected = ServerException.class)
    public void unreadablePdfIsAServerError() throws Exception {
        final File notPdf = TestServer.file("broken.pdf", "not a pdf");
        final SignPdfInputModel spim = new SignPdfInputModel();
        spim.setCertificate(TestServer.signer());
        spim.setFormat("PAdES");
        spim.setOriginalFile(notPdf.getPath());
        spim.setSignedFile(notPdf.getPath() + ".signed.pdf");
        final SignFileClient client = new SignFileClient();
        client.signPdfGet(client.signPdfPost(spim, null).getLocation(), false);
    }
}
