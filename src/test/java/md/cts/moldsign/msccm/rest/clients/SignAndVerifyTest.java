/*
 * Signs files in XAdES-BES through SignFileClient and checks the signatures with VerifyFileClient
 * and SignaturesClient. Every call is a POST that returns a location, followed by a GET on that
 * location. The tests cover one signature over several files, an embedded signature that outlives
 * its file, and a signature file holding two signatures, where changing one file invalidates only
 * its own signature. The sign helper is public because MainScreenTest uses it to make a signature
 * file to show.
 */
package md.cts.moldsign.msccm.rest.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.jersey.api.client.ClientResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.msccm.models.CustomSignatureModel;
import md.cts.moldsign.msccm.models.SignaturesTableModel;
import md.cts.moldsign.transferobjects.models.DeleteSignatureInputModel;
import md.cts.moldsign.transferobjects.models.SignFileInputModel;
import md.cts.moldsign.transferobjects.models.VerifySignedFileInputModel;
import md.cts.moldsign.transferobjects.models.XAdES.GetSignatureFileInputModel;
import md.cts.moldsign.transferobjects.models.XAdES.XAdESSignatureModel;
import md.cts.moldsign.transferobjects.models.XAdES.XadesSignatureModelContainer;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.TestServer;

public class SignAndVerifyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** As XadesSingleSignatureWorker does, with no PIN session. */
    public static XadesSignatureModelContainer sign(final String signatureFile, final String type, final String... files)
            throws ServerException {
        final SignFileInputModel sfim = new SignFileInputModel();
        sfim.setFilesToSign(Arrays.asList(files));
        // Destination and signature file are the same path, so signing again into an existing file
        // adds a signature to it.
        sfim.setDestinationFile(signatureFile);
        sfim.setSignatureFile(signatureFile);
        sfim.setCertificate(TestServer.signer());
        sfim.setSignFormat("XAdES-BES");
        // The type is "Detached" or "Embedded" in these tests.
        sfim.setType(type);
        final SignFileClient client = new SignFileClient();
        final ClientResponse cr = client.signFilePost(sfim, null);
        assertNotNull(cr);
        return client.signFileGet(cr.getLocation(), false);
    }

    /**
     * Returns the IDs of the signatures in the file that verify, in the order the file holds them.
     */
    private static List<String> verify(final String signatureFile) throws ServerException {
        final VerifySignedFileInputModel vsfim = new VerifySignedFileInputModel();
        vsfim.getSignedFiles().add(signatureFile);
        final VerifyFileClient client = new VerifyFileClient();
        return client.verifySignedFileGet(client.verifySignedFilePost(vsfim).getLocation()).getValidSignatures();
    }

    @Test
    public void filesSignedTogetherGiveOneSignatureOverBoth() throws Exception {
        final File a = TestServer.file("a.txt", "first");
        final File b = TestServer.file("b.txt", "second");
        final String signatureFile = a.getPath() + ".xades";

        // Both files go in one call, so one signature references both.
        final XadesSignatureModelContainer result = sign(signatureFile, "Detached", a.getPath(), b.getPath());
        assertEquals(1, result.getSignatures().size());
        final XAdESSignatureModel signature = result.getSignatures().get(0);
        assertEquals("Ion Popescu", signature.getSignerName());
        final SignaturesTableModel files = new SignaturesTableModel();
        files.setRefs(signature.getReferences());
        assertEquals(2, files.getRowCount());
        // Column 0 shows only the file name and column 1 the full path; each file is in its own
        // temporary folder.
        assertEquals("a.txt", files.getValueAt(0, 0));
        assertEquals(b.getPath(), files.getValueAt(1, 1));
        // The single signature verifies, so its ID is the only one returned.
        assertEquals(Arrays.asList(signature.getId()), verify(signatureFile));
    }

    @Test
    public void embeddedSignatureStillVerifiesWhenTheFileIsGone() throws Exception {
        final File a = TestServer.file("e.txt", "embedded");
        final String signatureFile = a.getPath() + ".xades";
        final String id = sign(signatureFile, "Embedded", a.getPath()).getSignatures().get(0).getId();
        // The signed content is embedded in the signature file, so verification no longer needs
        // the original file.
        assertTrue(a.delete());
        assertEquals(Arrays.asList(id), verify(signatureFile));
    }

    @Test
    public void changedFileInvalidatesOnlyItsSignatureAndOneCanBeRemoved() throws Exception {
        final File a = TestServer.file("a.txt", "first");
        final File b = TestServer.file("b.txt", "second");
        // Puts the signature file next to a.txt; b.txt is in a different temporary folder.
        final String signatureFile = new File(a.getParentFile(), "both.xades").getPath();
        sign(signatureFile, "Detached", a.getPath());
        // The second call adds to the same signature file, giving two signatures in the order they
        // were made.
        final XadesSignatureModelContainer two = sign(signatureFile, "Detached", b.getPath());
        assertEquals(2, two.getSignatures().size());
        final String idA = two.getSignatures().get(0).getId();
        final String idB = two.getSignatures().get(1).getId();
        assertEquals(Arrays.asList(idA, idB), verify(signatureFile));

        // Rewriting b.txt breaks only the signature over it; a's signature still verifies.
        Files.write(b.toPath(), "changed".getBytes());
        assertEquals(Arrays.asList(idA), verify(signatureFile));

        final SignaturesClient client = new SignaturesClient();
        final DeleteSignatureInputModel dsim = new DeleteSignatureInputModel();
        dsim.setSignatureFile(signatureFile);
        dsim.setSignatureId(idA);
        // Removing a's signature leaves only b's in the file, even though b's no longer verifies.
        final XadesSignatureModelContainer left = client.deleteSignatureResult(client.deleteSignature(dsim).getLocation());
        assertEquals(1, left.getSignatures().size());
        assertEquals(idB, left.getSignatures().get(0).getId());

        final GetSignatureFileInputModel gsfim = new GetSignatureFileInputModel();
        gsfim.setSignatureFile(signatureFile);
        final CustomSignatureModel tree = new CustomSignatureModel(
                client.signatureFileResult(client.getSignatureInfo(gsfim).getLocation()).getSignatures());
        assertEquals(1, tree.getChildCount(tree.getRoot()));
        assertEquals(idB, ((XAdESSignatureModel) tree.getChild(tree.getRoot(), 0)).getId());
    }
}
