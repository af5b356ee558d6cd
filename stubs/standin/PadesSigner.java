/*
 * Part of the local API server stand-in: PAdES signing of PDFs with iText 5 and BouncyCastle.
 * PAdES-T adds an RFC 3161 time-stamp from a time-stamping authority inside the stand-in, whose
 * certificate the token's CA issued.
 */
package standin;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PrivateKeySignature;
import com.itextpdf.text.pdf.security.TSAClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

import md.cts.moldsign.transferobjects.models.SignPdfInputModel;
import md.cts.moldsign.transferobjects.models.SignPdfResponseModel;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

final class PadesSigner {

    private PadesSigner() {
    }

    /**
     * Signs originalFile into signedFile, keeping any signature it has; SHA-1 or else SHA-256.
     * A signedFile already there (the user kept it) gets the new signature added to its own.
     */
    static SignPdfResponseModel sign(final SignPdfInputModel input, final SoftToken token) throws Exception {
        final PrivateKey key = token.keyFor(input.getCertificate());
        final File kept = new File(input.getSignedFile());
        final PdfReader reader;
        try {
            reader = new PdfReader(Files.readAllBytes((kept.isFile() ? kept : ApiResource.existing(input.getOriginalFile())).toPath()));
        } catch (final IOException ex) {
            throw new JobException("File not readable");
        }
        try (OutputStream out = new FileOutputStream(input.getSignedFile())) {
            final PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
            // The requested format name is written as the signature's reason text.
            stamper.getSignatureAppearance().setReason(input.getFormat());
            // Any algorithm other than exactly "SHA-1", including an unknown name, falls back to
            // SHA-256.
            final String digest = "SHA-1".equals(input.getAlgorithm()) ? DigestAlgorithms.SHA1 : DigestAlgorithms.SHA256;
            MakeSignature.signDetached(stamper.getSignatureAppearance(), new BouncyCastleDigest(), new PrivateKeySignature(key, digest, "BC"),
                    token.getSignerChain(), null, null, "PAdES-T".equals(input.getFormat()) ? new Tsa(token) : null, 0,
                    MakeSignature.CryptoStandard.CADES);
        }
        final SignPdfResponseModel result = new SignPdfResponseModel();
        result.setSignedFile(input.getSignedFile());
        return result;
    }

    /**
     * Answers time-stamp requests with tokens signed by the token's time-stamping key.
     */
    private static final class Tsa implements TSAClient {

        private final SoftToken token;
        private final SecureRandom random = new SecureRandom();

        Tsa(final SoftToken token) {
            this.token = token;
        }

        @Override
        public int getTokenSizeEstimate() {
            return 8192;
        }

        @Override
        public MessageDigest getMessageDigest() throws GeneralSecurityException {
            return MessageDigest.getInstance("SHA-256");
        }

        @Override
        public byte[] getTimeStampToken(final byte[] imprint) throws Exception {
            // The time-stamp policy identifier is a fixed value, the same for every token issued.
            final TimeStampTokenGenerator generator = new TimeStampTokenGenerator(
                    new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", token.getTsaKey(), token.getTsaChain()[0]),
                    new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                    new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.1"));
            generator.addCertificates(new JcaCertStore(Arrays.asList(token.getTsaChain())));
            return generator.generate(new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA256, imprint),
                    new BigInteger(64, random), new Date()).getEncoded();
        }
    }
}
