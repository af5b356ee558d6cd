package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import md.cts.moldsign.msccm.rest.clients.CertificatesClient;
import md.cts.moldsign.transferobjects.models.CertificateModel;
import md.cts.moldsign.transferobjects.models.SignPdfInputModel;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Starts the server stand-in in this JVM, on a fresh token folder, and makes the tests' files.
 */
public final class TestServer {

    /**
     * Shared by every test class in the JVM; start does nothing while a server is running.
     */
    private static HttpServer server;
    private static File folder;

    private TestServer() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            // The folder is made once and kept across stop and start, so the token and its
            // certificates survive a restart.
            if (folder == null) {
                folder = Files.createTempDirectory("standin").toFile();
            }
            server = LocalApiServer.start(new File(folder, "token"));
            // HTTPS clients in this JVM trust the token's CA through this file; the default SSL
            // context reads the property once, so it must be set before the first call.
            System.setProperty("javax.net.ssl.trustStore", new File(folder, "token/ca.jks").getPath());
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            // Zero means stop at once, without waiting for exchanges in progress.
            server.stop(0);
            server = null;
        }
    }

    public static CertificateModel signer() {
        // The first certificate with a private key; the token holds exactly one, as
        // CertificatesClientTest checks.
        return new CertificatesClient().getListOfCertificatesPrivateOnly().getCertificateModel().get(0);
    }

    /**
     * Signs a PDF as the stand-in does, with the key of a token made apart, whose CA is not trusted.
     */
    public static void signWithAnotherToken(final SignPdfInputModel input) throws Exception {
        // Needs start to have run: before that folder is null and this throws.
        final SoftToken other = new SoftToken(Files.createTempDirectory(folder.toPath(), "other").toFile());
        input.setCertificate(SoftToken.model(other.getSignerChain()[0], true));
        PadesSigner.sign(input, other);
    }

    public static File file(final String name, final String content) throws Exception {
        // A fresh folder per call, so the same name given twice never clashes; like
        // signWithAnotherToken, it needs start first.
        final File file = new File(Files.createTempDirectory(folder.toPath(), "files").toFile(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * A self-signed certificate file (DER) with a common name and no organization, for a recipient
     * that the token holds no key of.
     */
    public static File certificateFile(final String cn) throws Exception {
        final KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        final KeyPair pair = kpg.generateKeyPair();
        final X500Name name = new X500Name("CN=" + cn);
        // Issuer and subject are the same name; valid from now for 86400000 ms, which is 24 hours,
        // with serial number 10 each time.
        final byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.TEN, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                name, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
        // Made empty through file, then overwritten with the DER bytes.
        final File file = file(cn + ".cer", "");
        Files.write(file.toPath(), der);
        return file;
    }
}
