/*
 * Part of the local API server stand-in: a software token in place of the card. It holds a CA,
 * a signer certificate with its private key and a time-stamping certificate, made on first start
 * and kept in a PKCS#12 file of its folder, plus the certificates imported while it runs. The CA
 * certificate alone is also kept in ca.jks, a trust store for the program's PDF check.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import md.cts.moldsign.transferobjects.models.CertificateModel;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

final class SoftToken {

    static final String PROVIDER_ID = "SoftToken";
    private static final char[] STORE_PASSWORD = "soft-token".toCharArray();
    private static final long YEAR = 365L * 24 * 3600 * 1000;

    private final File folder;
    /**
     * Imported certificates live only in memory. load() leaves them untouched, and they are lost
     * when the process stops.
     */
    private final List<X509Certificate> imported = new CopyOnWriteArrayList<>();
    private PrivateKey signerKey;
    private X509Certificate[] signerChain;
    private PrivateKey tsaKey;
    private X509Certificate[] tsaChain;

    SoftToken(final File folder) throws IOException, GeneralSecurityException {
        this.folder = folder;
        load();
    }

    /**
     * Reads the token from its folder, making it first when the folder has none.
     */
    synchronized void load() throws IOException, GeneralSecurityException {
        final File store = new File(folder, "token.p12");
        if (!store.isFile()) {
            create(store);
        }
        final KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, STORE_PASSWORD);
        }
        signerKey = (PrivateKey) ks.getKey("signer", STORE_PASSWORD);
        // Copying to length 2 keeps the end-entity certificate and the CA certificate, which are
        // the two entries create() stores for each key.
        signerChain = Arrays.copyOf(ks.getCertificateChain("signer"), 2, X509Certificate[].class);
        tsaKey = (PrivateKey) ks.getKey("tsa", STORE_PASSWORD);
        tsaChain = Arrays.copyOf(ks.getCertificateChain("tsa"), 2, X509Certificate[].class);
        final File trust = new File(folder, "ca.jks");
        // ca.jks is written only when it is missing. If token.p12 is later replaced by a new one,
        // ca.jks keeps the old CA.
        if (!trust.isFile()) {
            final KeyStore ts = KeyStore.getInstance("JKS");
            ts.load(null, null);
            ts.setCertificateEntry("ca", signerChain[1]);
            try (OutputStream out = new FileOutputStream(trust)) {
                ts.store(out, STORE_PASSWORD);
            }
        }
    }

    private void create(final File store) throws IOException, GeneralSecurityException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        final KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        final KeyPair ca = kpg.generateKeyPair();
        final KeyPair signer = kpg.generateKeyPair();
        final KeyPair tsa = kpg.generateKeyPair();
        final String caName = "CN=Soft Token CA, O=Soft Token";
        final X509Certificate caCert = issue(caName, ca.getPublic(), caName, ca.getPrivate(), 1, null);
        // The signer's name, serial number and country are fixed test values, the same in every
        // token made.
        final X509Certificate signerCert = issue("CN=Ion Popescu, O=Test Organization, SERIALNUMBER=2004001234567, C=MD",
                signer.getPublic(), caName, ca.getPrivate(), 2, null);
        final X509Certificate tsaCert = issue("CN=Soft Token TSA, O=Soft Token", tsa.getPublic(), caName, ca.getPrivate(), 3,
                new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        final KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("signer", signer.getPrivate(), STORE_PASSWORD, new Certificate[]{signerCert, caCert});
        ks.setKeyEntry("tsa", tsa.getPrivate(), STORE_PASSWORD, new Certificate[]{tsaCert, caCert});
        try (OutputStream out = new FileOutputStream(store)) {
            ks.store(out, STORE_PASSWORD);
        }
    }

    /**
     * A certificate for ten years; a CA one when the subject is the issuer, else an end entity one,
     * for time-stamping only when an extended key usage is given.
     */
    private static X509Certificate issue(final String subject, final PublicKey key, final String issuer, final PrivateKey issuerKey,
            final long serial, final ExtendedKeyUsage usage) throws GeneralSecurityException, IOException {
        final Date now = new Date();
        final X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial),
                new Date(now.getTime() - 3600 * 1000), new Date(now.getTime() + 10 * YEAR), new X500Name(subject), key);
        final boolean ca = subject.equals(issuer);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (ca) {
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        } else if (usage != null) {
            builder.addExtension(Extension.extendedKeyUsage, true, usage);
        } else {
            builder.addExtension(Extension.keyUsage, true,
                    new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment));
        }
        try {
            return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
        } catch (final OperatorCreationException ex) {
            throw new GeneralSecurityException(ex);
        }
    }

    X509Certificate[] getSignerChain() {
        return signerChain;
    }

    X509Certificate[] getTsaChain() {
        return tsaChain;
    }

    PrivateKey getTsaKey() {
        return tsaKey;
    }

    /**
     * @return the private key of that certificate
     * @throws JobException "Certificate not found" when the token holds no key for it
     */
    PrivateKey keyFor(final CertificateModel certificate) throws JobException, GeneralSecurityException {
        // Only an exact byte match with the signer certificate is accepted. The model's provider
        // id plays no part.
        if (certificate == null || !Arrays.equals(certificate.getEncoded(), signerChain[0].getEncoded())) {
            throw new JobException("Certificate not found");
        }
        return signerKey;
    }

    /**
     * Reads a DER or PEM certificate file and keeps it among the imported certificates.
     */
    X509Certificate importCertificate(final File file) throws IOException, GeneralSecurityException {
        try (InputStream in = new FileInputStream(file)) {
            final X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            imported.add(cert);
            return cert;
        }
    }

    List<X509Certificate> getImported() {
        return imported;
    }

    static CertificateModel model(final X509Certificate cert, final boolean privateKeyPresent) throws GeneralSecurityException {
        final CertificateModel model = new CertificateModel();
        model.setEncoded(cert.getEncoded());
        // Every certificate, whether imported or the token's own, reports this same fixed provider
        // id.
        model.setProviderId(PROVIDER_ID);
        model.setPrivateKeyPresent(privateKeyPresent);
        return model;
    }

    static X509Certificate certificate(final CertificateModel model) throws GeneralSecurityException {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(model.getEncoded()));
    }
}
