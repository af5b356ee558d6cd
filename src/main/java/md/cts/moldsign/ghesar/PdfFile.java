/*
 * Opens a signed PDF with iText, verifies each signature field through the "BC" provider, and
 * gathers the results as SigInfo entries in the order getSignatureNames returns. It also decides
 * whether changes made after the last signature are limited to a narrow set of added objects.
 * open() must run before the other methods, since it sets the reader and AcroFields they use;
 * close() clears all of them. checkAux compares the current file with the revision extracted for
 * the last signature, object by object, through same().
 */
package md.cts.moldsign.ghesar;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PdfFile {
    private static final Logger logger = LoggerFactory.getLogger(PdfFile.class);
    /**
     * One SigInfo per signature name, filled by open and emptied by close; getLastSigWhole and
     * checkAux both use its last entry.
     */
    public final List<SigInfo> signList = new ArrayList<>();
    private AcroFields acro;
    private List<String> signatureNames;
    private PdfReader reader;
    private String fileName;

    public InputStream extractRevision(String signatureName) {
        try {
            // Gives the bytes of the document as they stood when the named signature was applied,
            // or null on a read failure, which callers check.
            return acro.extractRevision(signatureName);
        }
        catch (IOException ex) {
            logger.error("", ex);
            return null;
        }
    }
    public boolean haveSignature() {
        return signatureNames != null && !signatureNames.isEmpty();
    }
    public String getFileName() {
        // Only the last path component of the name given to open is returned.
        return new File(fileName).getName();
    }
    public boolean open(String fileName) throws IOException {
        this.fileName = fileName;
        reader = new PdfReader(fileName);
        acro = reader.getAcroFields();
        signatureNames = acro.getSignatureNames();
        if (signatureNames != null && !signatureNames.isEmpty()) {
            for (String signatureName: signatureNames) {
                PdfPKCS7 pkcs7 = acro.verifySignature(signatureName, "BC");
                boolean whole = acro.signatureCoversWholeDocument(signatureName);
                // Each SigInfo is parsed as soon as it is built, so every entry in signList is
                // complete when open returns.
                SigInfo sig = new SigInfo(signatureName, pkcs7, whole);
                sig.parse();
                signList.add(sig);
            }
        }
        // Every path that does not throw returns true; read failures surface only as the
        // IOException from PdfReader.
        return true;
    }
    public void close() {
        if (reader != null) reader.close();
        fileName = null; reader = null; acro = null; signatureNames = null; signList.clear();
    }
    private void printSignatureNames(List<String> signatureNames) {
        System.err.println("signature list");
        for (String x: signatureNames) System.err.println("name: " + x);
    }
    /**
     * False when there are no signatures; otherwise whether the last signature covers the whole
     * file.
     */
    public boolean getLastSigWhole() {
        boolean whole = false;
        int last = signList.size() - 1;
        if (last >= 0) {
            SigInfo sig = signList.get(last);
            whole = sig.whole;
        }
        return whole;
    }
    /** Whether two objects, as read from two revisions, are the same; references count by their number */
    private static boolean same(PdfObject a, PdfObject b) {
        // Both null counts as the same; one null, or two different types, counts as different.
        if (a == null || b == null || a.type() != b.type()) return a == b;
        if (a.isStream()) {
            try {
                // Raw bytes are compared without decoding, so the same content encoded differently
                // counts as changed; a stream's dictionary is also compared below.
                if (!Arrays.equals(PdfReader.getStreamBytesRaw((PRStream)a), PdfReader.getStreamBytesRaw((PRStream)b))) return false;
            }
            catch (IOException ex) {logger.error("", ex); return false;}
        }
        if (a.isDictionary() || a.isStream()) {
            PdfDictionary da = (PdfDictionary)a, db = (PdfDictionary)b;
            if (!da.getKeys().equals(db.getKeys())) return false;
            // The key sets are already equal, so each key is present in both dictionaries.
            for (PdfName key: da.getKeys()) if (!same(da.get(key), db.get(key))) return false;
            return true;
        }
        if (a.isArray()) {
            PdfArray aa = (PdfArray)a, ab = (PdfArray)b;
            if (aa.size() != ab.size()) return false;
            for (int i = 0; i < aa.size(); i++) if (!same(aa.getPdfObject(i), ab.getPdfObject(i))) return false;
            return true;
        }
        // Names, numbers, strings, booleans and references end here; a reference is compared by
        // its own text, so the object it points to is not followed and is checked under its own
        // number in checkAux.
        return Arrays.equals(a.getBytes(), b.getBytes()) && a.toString().equals(b.toString());
    }
    /**
     * Checks the objects added to the document after the revision covered by the last signature,
     * new ones and those that redefine an object of that revision with other content, save the
     * catalog and the Info dictionary that the trailer names, which any update rewrites.
     * <p> Arrays are accepted; dictionaries and streams are accepted only if all their keys are
     * Length, Filter, CRL, VRI, CRLs or 41 characters long; any other object type fails the check.
     */
    public boolean checkAux() {
        // Holds the number of every object present in the current file.
        List<Integer> full = new ArrayList<>();
        int xrefSize = reader.getXrefSize();
        for (int i = 0; i < xrefSize; i++) {
            if (reader.getPdfObject(i) != null) full.add(i);
        }
        int lastIndex = signList.size() - 1;
        if (lastIndex < 0) return false;
        SigInfo sig = signList.get(lastIndex);
        PdfReader readerLast = null;
        try {
            InputStream input = acro.extractRevision(sig.signatureName);
            // A second reader parses only the signed revision; if it cannot be extracted, the
            // check fails.
            readerLast = new PdfReader(input);
        }
        catch(IOException ex) {logger.error("", ex);}
        if (readerLast == null) return false;

        List<Integer> last = new ArrayList<>();
        // These numbers come from the current trailer and are matched against the object numbers
        // of the signed revision.
        PdfIndirectReference root = reader.getTrailer().getAsIndirectObject(PdfName.ROOT);
        PdfIndirectReference info = reader.getTrailer().getAsIndirectObject(PdfName.INFO);
        xrefSize = readerLast.getXrefSize();
        for (int i = 0; i < xrefSize; i++) {
            PdfObject pdfObject = readerLast.getPdfObject(i);
            if (pdfObject != null && (same(reader.getPdfObject(i), pdfObject) || i == root.getNumber()
                    || info != null && i == info.getNumber())) last.add(i);
        }
        readerLast.close();
        // What is left are objects added after the signature or changed since then. With objects 1
        // to 20 now, and 1 to 15 in the revision with 7 altered, full keeps 7 and 16 to 20.
        full.removeAll(last);
        boolean result = true;

        for (int objNum: full) {
            PdfObject pdfObj = reader.getPdfObject(objNum);
            // pdfObj is never null here, because full only kept numbers whose object was present.
            switch (pdfObj.type()) {
                case PdfObject.ARRAY: break;
                case PdfObject.DICTIONARY:
                case PdfObject.STREAM:
                    PdfDictionary dict = (PdfDictionary)pdfObj;
                    Set<PdfName> keys = dict.getKeys();
                    for (PdfName x: keys) {
                        if (x.equals(PdfName.LENGTH) ||
                            x.equals(PdfName.FILTER) ||
                            x.equals(PdfName.CRL) ||
                            x.equals(PdfName.VRI) ||
                            x.equals(PdfName.CRLS)) continue;
                        if (x.length() == 41) continue;

                        // The loop does not stop at the first bad key; result stays false once
                        // set, so every leftover object is still scanned.
                        result = false;
                    }
                    break;
                default:
                    // Any leftover object that is not an array, dictionary or stream fails the
                    // check.
                    result = false;
            }
        }
        return result;
    }
}
