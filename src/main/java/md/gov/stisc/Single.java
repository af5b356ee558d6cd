package md.gov.stisc;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The per-user folder of the application; its config folder holds the settings files.
 */
public final class Single {

    private static final Logger logger = LoggerFactory.getLogger(Single.class);

    /**
     * Set by init; StartTest points it at a temporary folder and puts the old value back, so code
     * reading it must not cache it.
     */
    public static String appDataDirectory;

    private Single() {
    }

    /**
     * Names the per-user folder and makes it, with its config folder, when it is missing.
     */
    public static void init() {
        appDataDirectory = System.getProperty("user.home") + File.separator + ".moldsign";
        final File config = new File(appDataDirectory, "config");
        // A folder already there is left alone; a failed mkdirs only logs a warning, so start-up
        // goes on without the config folder.
        if (!config.isDirectory() && !config.mkdirs()) {
            logger.warn("Couldn't create folder: {}", config);
        }
    }
}
