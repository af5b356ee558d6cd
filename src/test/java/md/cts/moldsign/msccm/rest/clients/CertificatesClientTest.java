/*
 * Checks that CertificatesClient lists the token's certificate with its key and imported
 * certificates without one, as CustomCertificatePopupTableModel shows them. The server is started
 * once for the class.
 */
package md.cts.moldsign.msccm.rest.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import md.cts.moldsign.msccm.models.CustomCertificatePopupTableModel;
import md.cts.moldsign.transferobjects.models.CertificateModel;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.TestServer;

public class CertificatesClientTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void listsTheTokenCertificateByName() {
        final CertificatesClient client = new CertificatesClient();
        // Reloads the certificates from the token; true means the refresh succeeded.
        assertTrue(client.refreshCertificates());
        final CustomCertificatePopupTableModel model = new CustomCertificatePopupTableModel(
                client.getListOfCertificatesPrivateOnly().getCertificateModel());
        assertEquals(1, model.getRowCount());
        // Column 1 shows the subject as "name (organization)" and column 2 the issuer in the same
        // form.
        assertEquals("Ion Popescu (Test Organization)", model.getValueAt(0, 1));
        assertEquals("Soft Token CA (Soft Token)", model.getValueAt(0, 2));
        assertTrue(model.getCertificateAt(0).isPrivateKeyPresent());
    }

    @Test
    public void importedCertificateIsListedWithoutKey() throws Exception {
        final CertificatesClient client = new CertificatesClient();
        // The imported certificate is self-signed and has only a common name, so column 1 shows
        // just "Imported".
        final CertificateModel imported = client.importCertificate(TestServer.certificateFile("Imported").getPath());
        assertFalse(imported.isPrivateKeyPresent());
        assertEquals("Imported", new CustomCertificatePopupTableModel(Arrays.asList(imported)).getValueAt(0, 1));

        final List<CertificateModel> all = client.getListOfCertificatesAll().getCertificateModel();
        // Entries are matched by encoded bytes, since the listed models are separate objects from
        // the imported one. The certificate must be among all certificates, without a key.
        assertTrue(all.stream().anyMatch(c -> Arrays.equals(c.getEncoded(), imported.getEncoded()) && !c.isPrivateKeyPresent()));
        // The private-only list must leave it out.
        assertTrue(client.getListOfCertificatesPrivateOnly().getCertificateModel().stream()
                .noneMatch(c -> Arrays.equals(c.getEncoded(), imported.getEncoded())));
    }
}
