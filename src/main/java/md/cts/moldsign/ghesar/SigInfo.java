package md.cts.moldsign.ghesar;

import com.itextpdf.text.pdf.security.PdfPKCS7;

import ghesar.DNParser;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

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
        if (signCal != null) signInstant = signCal.toInstant();
        DateTimeFormatter formatter = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneId.systemDefault());
        if (signInstant != null) formattedDate = formatter.format(signInstant);

        try {isValid = pdfPk.verify();} catch (GeneralSecurityException ex) {logger.error("", ex);}
        try {isTimestampValid = pdfPk.verifyTimestampImprint();} catch (GeneralSecurityException ex) {logger.error("", ex);}
    }
}
