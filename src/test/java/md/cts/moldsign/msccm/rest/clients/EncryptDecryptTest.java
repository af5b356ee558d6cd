/*
 * Round-trips files through EncryptClient and DecryptClient, using a password or recipient
 * certificates. Each operation is a POST that returns a location, followed by a GET on it that
 * yields the output file path. The tests also check how
 * CertificatesClient.findEncryptedFileCertificate tells plain files and files for other recipients
 * from files the token can open.
 */
package md.cts.moldsign.msccm.rest.clients;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import iaik.asn1.DerInputException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.transferobjects.models.CertificateModel;
import md.cts.moldsign.transferobjects.models.DecryptFileAsymmetricInputModel;
import md.cts.moldsign.transferobjects.models.EncryptDecryptFileSymmetricInputModel;
import md.cts.moldsign.transferobjects.models.EncryptFileAsymmetricInputModel;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.TestServer;

public class EncryptDecryptTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /**
     * Builds the same input model for both encrypting and decrypting with a password.
     */
    private static EncryptDecryptFileSymmetricInputModel withPassword(final String file, final String password) {
        final EncryptDecryptFileSymmetricInputModel input = new EncryptDecryptFileSymmetricInputModel();
        input.setFilePath(file);
        input.setPassword(password);
        return input;
    }

    @Test
    public void passwordRoundTripAndWrongPassword() throws Exception {
        final File plain = TestServer.file("secret.txt", "secret text");
        final EncryptClient encryptClient = new EncryptClient();
        // encryptAsymetricSymetricGet returns the result for both the password and the certificate
        // path; the output file holds the encrypted data.
        final String encrypted = encryptClient.encryptAsymetricSymetricGet(
                encryptClient.encryptSymetricPost(withPassword(plain.getPath(), "pass")).getLocation()).getOutputFile();

        final DecryptClient decryptClient = new DecryptClient();
        final String decrypted = decryptClient.decryptAsymetricSymetricGet(
                decryptClient.decryptSymetricPost(withPassword(encrypted, "pass")).getLocation()).getOutputFile();
        // Decrypting with the right password must give back the exact original bytes.
        assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(new File(decrypted).toPath()));

        try {
            // A wrong password makes the server answer with an error, which the client raises as a
            // ServerException carrying the server's message.
            decryptClient.decryptAsymetricSymetricGet(decryptClient.decryptSymetricPost(withPassword(encrypted, "wrong")).getLocation());
            fail("decrypted with a wrong password");
        } catch (final ServerException ex) {
            assertEquals("The password is wrong", ex.getLocalizedMessage());
        }
    }

    /**
     * Encrypts the file for every given certificate as a recipient and returns the encrypted
     * file's path.
     */
    private static String encryptFor(final File plain, final CertificateModel... certificates) throws ServerException {
        final EncryptFileAsymmetricInputModel input = new EncryptFileAsymmetricInputModel();
        input.setFilePath(plain.getPath());
        input.setCertificates(Arrays.asList(certificates));
        final EncryptClient client = new EncryptClient();
        return client.encryptAsymetricSymetricGet(client.encryptAsymetricPost(input).getLocation()).getOutputFile();
    }

    @Test
    public void certificateRoundTripWithTheTokenKey() throws Exception {
        final CertificatesClient certificatesClient = new CertificatesClient();
        final CertificateModel other = certificatesClient.importCertificate(TestServer.certificateFile("Recipient").getPath());
        final File plain = TestServer.file("letter.txt", "for two recipients");
        // Encrypts for two recipients: the token's signer, which has a private key, and an
        // imported certificate, which has none.
        final String encrypted = encryptFor(plain, TestServer.signer(), other);

        // Of the two recipients, only the signer's certificate has a key on the token, so it is
        // the one found.
        final CertificateModel found = certificatesClient.findEncryptedFileCertificate(encrypted);
        assertArrayEquals(TestServer.signer().getEncoded(), found.getEncoded());
        final DecryptFileAsymmetricInputModel input = new DecryptFileAsymmetricInputModel();
        input.setFilePath(encrypted);
        input.setCertificate(found);
        final DecryptClient client = new DecryptClient();
        final String decrypted = client.decryptAsymetricSymetricGet(client.decryptAsymetricPost(input).getLocation()).getOutputFile();
        assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(new File(decrypted).toPath()));
    }

    @Test
    public void checkerTellsPlainFilesAndFilesForOthers() throws Exception {
        final CertificatesClient client = new CertificatesClient();
        final File plain = TestServer.file("plain.txt", "not encrypted");
        try {
            // A plain text file is not DER-encoded data, so parsing fails with DerInputException
            // before any certificate lookup.
            client.findEncryptedFileCertificate(plain.getPath());
            fail("a plain file was taken for encrypted");
        } catch (final DerInputException ex) {
            // not encrypted
        }
        // Encrypted only for an imported certificate, so the token holds no key that can open the
        // file.
        final String forOther = encryptFor(plain, client.importCertificate(TestServer.certificateFile("Other").getPath()));
        try {
            client.findEncryptedFileCertificate(forOther);
            fail("a certificate was found for a file encrypted for another");
        } catch (final ServerException ex) {
            assertEquals("No certificate with a private key can open the file", ex.getLocalizedMessage());
        }
    }
}
