/*
 * Checks that SafeDeleteClient removes a file through the server, and that a missing file comes
 * back as a ServerException with the server's message.
 */
package md.cts.moldsign.msccm.rest.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;

import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.transferobjects.models.SafeDeleteInputModel;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.TestServer;

public class SafeDeleteClientTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /**
     * Asks for a PseudoRandomNumber overwrite with three retries, then fetches the result at the
     * location the POST returned; a null result fails the call.
     */
    private static void delete(final String file) throws ServerException {
        final SafeDeleteInputModel sdim = new SafeDeleteInputModel();
        sdim.setFile(file);
        sdim.setAlgorithm("PseudoRandomNumber");
        sdim.setNrRetries(3);
        final SafeDeleteClient client = new SafeDeleteClient();
        assertNotNull(client.safeDeleteGet(client.safeDeletePost(sdim).getLocation()));
    }

    @Test
    public void deletedFileIsGone() throws Exception {
        final File file = TestServer.file("delete-me.txt", "to be deleted");
        delete(file.getPath());
        assertFalse(file.exists());
    }

    @Test
    public void missingFileIsAServerError() throws Exception {
        try {
            // Appending ".missing" to a file just made gives a path in an existing folder where no
            // file exists.
            delete(TestServer.file("here.txt", "").getPath() + ".missing");
            fail("a missing file was deleted");
        } catch (final ServerException ex) {
            assertEquals("The file was not found", ex.getLocalizedMessage());
        }
    }
}
