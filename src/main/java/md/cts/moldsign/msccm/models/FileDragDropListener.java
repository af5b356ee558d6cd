/*
 * Turns a drop of files on a table into new rows. Each dropped file adds one row holding its
 * absolute path to the given DefaultTableModel, after any rows the model already held.
 */
package md.cts.moldsign.msccm.models;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the absolute path of each file dropped on a table as a row of its model.
 */
public class FileDragDropListener extends DropTargetAdapter {

    private static final Logger logger = LoggerFactory.getLogger(FileDragDropListener.class);

    private final DefaultTableModel model;

    public FileDragDropListener(final DefaultTableModel model) {
        this.model = model;
    }

    @Override
    public void drop(final DropTargetDropEvent event) {
        // The drop is accepted as a copy before the data is read. A transfer that is not a file
        // list, or that fails to read, is logged and ends with dropComplete(false), so no rows are
        // added.
        event.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            @SuppressWarnings("unchecked")
            final List<File> files = (List<File>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            for (final File file : files) {
                model.addRow(new String[]{file.getAbsolutePath()});
            }
            event.dropComplete(true);
        } catch (final UnsupportedFlavorException | IOException ex) {
            logger.error("", ex);
            event.dropComplete(false);
        }
    }
}
