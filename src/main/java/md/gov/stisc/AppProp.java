package md.gov.stisc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application state kept between starts, such as the file chooser's size and folder, in a
 * properties file of the per-user folder.
 */
public final class AppProp {

    private static final Logger logger = LoggerFactory.getLogger(AppProp.class);

    private AppProp() {
    }

    private static File file() {
        // Fixed file name in Single.appDataDirectory. Every call builds a new File for it.
        return new File(Single.appDataDirectory, "app.properties");
    }

    /**
     * Reads the file again on every call, with no cache. A missing file or a read error gives
     * empty properties.
     */
    private static Properties load() {
        final Properties props = new Properties();
        if (file().isFile()) {
            try (InputStream in = new FileInputStream(file())) {
                props.load(in);
            } catch (final IOException ex) {
                logger.error("", ex);
            }
        }
        return props;
    }

    /**
     * @return the value, or null when it is unset
     */
    public static String getStr(final String key) {
        return load().getProperty(key);
    }

    /**
     * @return the value, or null when it is unset or not a number
     */
    public static Integer getInt(final String key) {
        try {
            // An unset key passes null to valueOf, which throws NumberFormatException, so that
            // case also ends as null. For example, "12" gives 12, and "12px" gives null.
            return Integer.valueOf(getStr(key));
        } catch (final NumberFormatException ex) {
            return null;
        }
    }

    public static void setStr(final String key, final String value) {
        // Loads everything, changes one key and writes all keys back, so the other keys are kept.
        final Properties props = load();
        // The value must not be null, because Properties rejects null with a NullPointerException.
        props.setProperty(key, value);
        // A write error is only logged, and the value is not kept for the next start.
        try (OutputStream out = new FileOutputStream(file())) {
            props.store(out, null);
        } catch (final IOException ex) {
            logger.error("", ex);
        }
    }

    public static void setInt(final String key, final int value) {
        setStr(key, Integer.toString(value));
    }
}
