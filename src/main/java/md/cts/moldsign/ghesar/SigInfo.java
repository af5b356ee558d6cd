/*
 * Holds one signature's verification results, drawn from an iText PdfPKCS7: the signer certificate
 * and subject fields, the sign time, whether the signature and its timestamp verify, and the
 * certificate chain errors. The constructor only stores its inputs; parse() must run once before
 * the public result fields are read, as PdfFile.open does. isValid ends true only when the PKCS#7
 * check passes and chain verification reports no errors.
 */
package md.cts.moldsign.ghesar;

import com.itextpdf.text.pdf.security.CertificateVerification;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.itextpdf.text.pdf.security.VerificationException;

import ghesar.DNParser;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SigInfo {
    private static final Logger logger = LoggerFactory.getLogger(SigInfo.class);
    public final String signatureName;
    public final PdfPKCS7 pdfPk;
    public final boolean whole;
    public X509Certificate signCert;
    public String personName;
    public String organization;
    public String serialNumber;
    public String formattedDate;
    public boolean isValid;
    public boolean isTimestampValid;
    /**
     * Starts empty so a failed chain check can add its error; a successful check replaces the
     * whole list.
     */
    public List<VerificationException> certificateErrors = new ArrayList<>();
    public Instant signInstant;

    public SigInfo(String signatureName, PdfPKCS7 pdfPk, boolean whole) {
        this.signatureName = signatureName;
        this.pdfPk = pdfPk;
        this.whole = whole;
    }
    public void parse() {
        signCert = pdfPk.getSigningCertificate();
        String certSubject = signCert.getSubjectDN().getName();

        DNParser dn = new DNParser(certSubject);
        personName = dn.get("CN");
        serialNumber = dn.get("SERIALNUMBER");
        organization = dn.get("O");

        Calendar signCal = pdfPk.getSignDate();
        // With no sign date, signInstant and formattedDate stay null, and the dialog shows them as
        // the text null.
        if (signCal != null) signInstant = signCal.toInstant();
        DateTimeFormatter formatter = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneId.systemDefault());
        if (signInstant != null) formattedDate = formatter.format(signInstant);

        // An exception leaves isValid at its default of false.
        try {isValid = pdfPk.verify();} catch (GeneralSecurityException ex) {logger.error("", ex);}
        // the signer's chain must lead, at the signing time, to a certificate that the JVM trusts,
        // with no certificate revoked by the CRLs that the signature carries
        try {
            certificateErrors = CertificateVerification.verifyCertificates(pdfPk.getSignCertificateChain(), trustStore(), pdfPk.getCRLs(), signCal);
        } catch (GeneralSecurityException | IOException ex) {
            // A failure to run the check counts as an error, so the line below still marks the
            // signature invalid.
            certificateErrors.add(new VerificationException(signCert, ex.toString()));
        }
        // This runs after verify so chain errors can override a passing PKCS#7 check.
        if (!certificateErrors.isEmpty()) isValid = false;
        // An exception leaves isTimestampValid false, which the dialog shows as an invalid
        // timestamp.
        try {isTimestampValid = pdfPk.verifyTimestampImprint();} catch (GeneralSecurityException ex) {logger.error("", ex);}
    }
    /** The certificates of the JVM's trust store: javax.net.ssl.trustStore, else the JDK's cacerts */
    private static KeyStore trustStore() throws GeneralSecurityException, IOException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore)null);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls creates an empty store, which must happen before entries can be
        // added.
        trusted.load(null, null);
        for (X509Certificate cert: ((X509TrustManager)factory.getTrustManagers()[0]).getAcceptedIssuers()) {
            // The alias joins subject and serial number, so two trusted certificates with the same
            // subject do not overwrite each other.
            trusted.setCertificateEntry(cert.getSubjectX500Principal().getName() + " " + cert.getSerialNumber(), cert);
        }
        return trusted;
    }
}
