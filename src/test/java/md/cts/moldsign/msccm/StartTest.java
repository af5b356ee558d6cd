/*
 * Checks start-up helpers: that ConnectionChecker follows whether the server is running, and that
 * PropertiesLoader reads the locale file from the per-user folder named by
 * Single.appDataDirectory. Both tests change state shared with other test classes and restore it
 * in finally blocks.
 */
package md.cts.moldsign.msccm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import md.cts.moldsign.msccm.properties.PropertiesLoader;
import md.cts.moldsign.msccm.rest.clients.ConnectionChecker;
import md.gov.stisc.Single;

import org.junit.Test;

import standin.TestServer;

public class StartTest {

    @Test
    public void serverCheckFollowsTheServer() throws Exception {
        TestServer.start();
        assertTrue(new ConnectionChecker().checkConnection());
        // Stopping and then starting again works because TestServer keeps its token folder and
        // only clears the server reference.
        TestServer.stop();
        try {
            assertFalse(new ConnectionChecker().checkConnection());
        } finally {
            // Restarts even when the assertion fails, because other tests in the JVM expect the
            // server to be running.
            TestServer.start();
        }
    }

    @Test
    public void localeFileOfTheUserFolderWins() throws Exception {
        // appDataDirectory is a static field shared by all code in the JVM, so it is saved here
        // and restored in the finally block.
        final String saved = Single.appDataDirectory;
        try {
            Single.appDataDirectory = Files.createTempDirectory("appdata").toString();
            // A new empty folder has no config/Locale.properties, so the loader finds no stream.
            assertNull(new PropertiesLoader().getPropertiesStream("Locale"));

            final File config = new File(Single.appDataDirectory, "config");
            assertTrue(config.mkdirs());
            // Writes the locale file where the loader looks for it, under the folder's config
            // subfolder.
            Files.write(new File(config, "Locale.properties").toPath(), "Locale=ro\n".getBytes());
            final Properties props = new Properties();
            try (InputStream in = new PropertiesLoader().getPropertiesStream("Locale")) {
                props.load(in);
            }
            assertEquals("ro", props.getProperty("Locale"));
        } finally {
            Single.appDataDirectory = saved;
        }
    }
}
