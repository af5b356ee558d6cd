/*
 * Loads named property sets ("categories") on demand and caches each one in a single shared loader
 * that is created lazily. A category is read from "<category>.properties" in the config folder
 * under the application data directory when that file exists and is readable; otherwise it is read
 * from a classpath system resource. getProperties creates the shared instance, checks the cache,
 * and calls reloadProps only on a miss. reloadProps opens its stream through getPropertiesStream.
 * The write path loads the category stream into the cached Properties, sets one key, and stores
 * the result through getPropertiesOutputStream, which opens only files that already exist in the
 * config folder.
 */
package md.cts.moldsign.msccm.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import md.gov.stisc.Single;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The purpose of this class is to load specific properties.
 * Reads them from the application's config folder, falling back to a bundled system resource.
 */
public final class PropertiesLoader {
	
    private static final Logger logger = LoggerFactory.getLogger(PropertiesLoader.class);
	
    /**
     * Shared loader, created on the first getProperties or setProperty call while it is still null
     * and reused after that.
     */
    private static PropertiesLoader instance;
	
    /**
     * Cache from category name to its loaded Properties. Entries are added on first lookup and
     * never removed, so getProperties does not see later changes to the files.
     */
    private final Map<String, Properties> propertiesMap = new HashMap<>();
    /**
     * Stays null when the config folder is missing, unreadable or not a directory. In that case
     * every read uses the classpath resource and every output stream request fails.
     */
    private File propertiesFolder = null;

    public PropertiesLoader() {
        // The folder is resolved once here, so this instance does not see a config folder created
        // after construction.
        String folderPath = Single.appDataDirectory + File.separator + "config";
        File folder = new File(folderPath);
        if (folder.exists() && folder.canRead() && folder.isDirectory()) {
            this.propertiesFolder = folder;
        }
    }

    /**
     * Builds a fresh Properties for the category. A missing stream yields an empty set rather than
     * null, and a load failure is logged and returns whatever entries were read before the error.
     * It relies on instance being set, which getProperties ensures before calling it.
     */
    private static Properties reloadProps(String propsCategory) {
        Properties props = new Properties();
        InputStream propsStream = instance.getPropertiesStream(propsCategory);
        if (propsStream == null) {
            return props;
        }
        try {
            props.load(propsStream);
        } catch (IOException ex) {
            logger.error("", ex);
        }
        // Close runs after either outcome of load, because the load failure is caught above.
        try {
            propsStream.close();
        } catch (IOException ex) {
            logger.error("", ex);
        }
        return props;
    }

    public static Properties getProperties(String propsCategory) {
        if (instance == null) {
            instance = new PropertiesLoader();
        }
        // A cached hit also covers the empty set stored for a category that had no source, so that
        // category is not searched for again.
        if (instance.getPropertiesMap().containsKey(propsCategory)) {
            return instance.getPropertiesMap().get(propsCategory);
        }
        Properties props = reloadProps(propsCategory);
        instance.getPropertiesMap().put(propsCategory, props);
        return props;
    }

    /**
     * Rewrites one key of a category. It reloads the current source into the cached Properties so
     * existing keys are kept, then writes all entries back. It expects the category to be cached
     * already through getProperties and a writable file to exist in the config folder; an
     * IOException is logged, not thrown.
     */
    private static void setProperty(String propsCategory, String propsName, String propsValue) {
        if (instance == null) {
            instance = new PropertiesLoader();
        }
        Properties props = instance.getPropertiesMap().get(propsCategory);
        OutputStream propsStream = null;
        try {
            InputStream propsInStream = instance.getPropertiesStream(propsCategory);
            props.load(propsInStream);
            propsInStream.close();
            // The output stream is opened only after the input is closed. Both can refer to the
            // same file, and a FileOutputStream truncates the file when it opens.
            propsStream = instance.getPropertiesOutputStream(propsCategory);
            props.setProperty(propsName, propsValue);
            props.store(propsStream, null);
        } catch (IOException ex) {
            logger.error("", ex);
        } finally {
            if (propsStream != null) {
                try {
                    propsStream.close();
                } catch (IOException ex) {
                    logger.error("", ex);
                }
            }
        }
    }

    /**
     * A file in the config folder takes priority over the classpath resource, and an unreadable
     * file or failed open falls through to the resource. Returns null when neither exists; the
     * caller owns the stream and must close it.
     */
    public InputStream getPropertiesStream(String propsCategory) {
        File propsFile = null;
        InputStream stream = null;
        if (propertiesFolder != null) {
            propsFile = new File(propertiesFolder, propsCategory + ".properties");
            if (propsFile.exists() && propsFile.canRead() && propsFile.isFile()
            ) {
                try {
                    stream = new FileInputStream(propsFile);
                } catch (FileNotFoundException ex) {
                    logger.error("", ex);
                }
            }
        }
        if (stream == null) {
            // The resource name is the fixed prefix followed directly by the category and
            // ".properties", looked up through the system class loader.
            stream = ClassLoader.getSystemResourceAsStream(
                    "md.cts.moldsign.default_properties" + propsCategory
                    + ".properties");
        }
        return stream;
    }

    /**
     * Unlike the input side, there is no fallback. The file must already exist and be readable in
     * the config folder, or an IOException with no message is thrown. Opening the stream truncates
     * the file.
     */
    public OutputStream getPropertiesOutputStream(String propsCategory) throws IOException {
        File propsFile = null;
        OutputStream stream = null;
        if (propertiesFolder != null) {
            propsFile = new File(propertiesFolder, propsCategory + ".properties");
            if (propsFile.exists() && propsFile.canRead() && propsFile.isFile()
            ) {
                try {
                    stream = new FileOutputStream(propsFile);
                } catch (FileNotFoundException ex) {
                    logger.error("", ex);
                }
            }
        }
        if (stream == null) {
            throw new IOException();
        }
        return stream;
    }

    /**
     * Returns the live cache map, so any put or remove by a caller changes what getProperties
     * returns.
     */
    public Map<String, Properties> getPropertiesMap() {
        return propertiesMap;
    }
	
}
