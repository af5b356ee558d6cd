package md.cts.moldsign.msccm.panels;

import java.io.File;

/**
 * Interface used for notify parent component about drag and drop events. It
 * should be implemented by GUI components. Each implementation should
 * contain listener for this interface
 */
public interface DragDropNotify {

    /** File have been added in drop target.
     * @param file file that was added
     */
    void onAddedFile(File file);
}
