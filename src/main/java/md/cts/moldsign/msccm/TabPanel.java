package md.cts.moldsign.msccm;

/**
 * It's a simple interface to improve loosely couple
 */
public interface TabPanel {
    
    /**
     * Set selected file
     * @param operation - operation name
     * @param fileName - file path
     */
    void setSelectedFile(String operation, String fileName);
}
