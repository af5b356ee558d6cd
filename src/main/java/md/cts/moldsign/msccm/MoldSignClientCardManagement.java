/*
 * Starts the desktop client. It installs the FlatLaf light look and feel, sets the default locale
 * from the "Locale" properties and waits for the API server to answer. Only then does it build the
 * main window on the Swing event thread, passing the command-line arguments on. If the server
 * never answers, an error dialog is shown and the process exits with status -1.
 */
package md.cts.moldsign.msccm;

import com.formdev.flatlaf.FlatLightLaf;

import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import md.cts.moldsign.msccm.properties.PropertiesLoader;
import md.cts.moldsign.msccm.rest.clients.ConnectionChecker;
import md.gov.stisc.Single;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("PMD.UseUtilityClass")
public class MoldSignClientCardManagement {

    private final static Logger logger = LoggerFactory.getLogger(MoldSignClientCardManagement.class);

    static {
        // Runs once when the class is loaded, before main starts.
        Single.init();
    }

    /**
     * Application entry point.
     *
     * @param args optional operation and file name passed to the main screen
     */
    public static void main(String[] args) {
        FlatLightLaf.setup();
        final String locale = PropertiesLoader.getProperties("Locale").getProperty("Locale", "");
        logger.info("locale={}", locale);
        // Set before startUI so every ResourceBundle and locale-dependent date format created
        // later uses this locale.
        Locale.setDefault(new Locale(locale));
        if (!canConnectToServer()) {
            JOptionPane.showMessageDialog(null, "Can't connect to API server. Please start the server and start the application again", "MoldSign", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        startUI(args);
    }

    private static void startUI(final String[] args) {
        SwingUtilities.invokeLater(() -> {
            final MainScreen ms = new MainScreen(args);
            ms.setLocationRelativeTo(null);
            ms.setVisible(true);
        });
    }

    // Polls the API server for up to 20 seconds
    private static boolean canConnectToServer() {
        logger.info("checkConnection()");
        final long end = System.currentTimeMillis() + 20000L;
        final ConnectionChecker cc = new ConnectionChecker();
        boolean connected = false;
        // Checks about every 200 ms; the last result is returned, so false means no check
        // succeeded before the deadline.
        while (System.currentTimeMillis() <= end) {
            connected = cc.checkConnection();
            if (connected) {
                break;
            }
            try {
                Thread.sleep(200);
            } catch (final InterruptedException ex) {
                // An interrupt is only printed, and polling carries on until the deadline.
                System.out.println(ex.toString());
            }
        }
        return connected;
    }
}
