/*
 * Ties a SwingWorker to a label and a bar through one property change listener, which the worker
 * calls on the event thread. Opening the dialog starts the worker; the DONE state disposes the
 * dialog and shows the returned model's message with its message type, or the exception thrown by
 * get. The user cannot close the dialog before then, so showing it blocks the caller for the whole
 * job.
 */
package md.cts.moldsign.msccm.popups;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import md.cts.moldsign.msccm.models.ProgressBarModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modal dialog that runs a worker once it is shown, follows its "currentOperation" text and
 * "progress", then closes and shows the message of the model the worker returns (none for null).
 */
public class ProgressBarDialog extends JDialog {

    private static final Logger logger = LoggerFactory.getLogger(ProgressBarDialog.class);

    private final ResourceBundle resource = ResourceBundle.getBundle("translations");

    /**
     * A space rather than an empty text gives the label its height from the start, so pack leaves
     * room for the operation text.
     */
    private final JLabel lblOperation = new JLabel(" ");
    /**
     * The same 0 to 100 range as SwingWorker progress, so values are set without scaling.
     */
    private final JProgressBar progressBar = new JProgressBar(0, 100);

    public ProgressBarDialog(final SwingWorker<ProgressBarModel, String> worker) {
        super((java.awt.Frame) null, true);
        setTitle(resource.getString("application.name"));
        // Only the DONE state closes the dialog; the window's close button does nothing meanwhile.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        initComponents();
        worker.addPropertyChangeListener(evt -> {
            if ("currentOperation".equals(evt.getPropertyName())) {
                lblOperation.setText(String.valueOf(evt.getNewValue()));
            } else if ("progress".equals(evt.getPropertyName())) {
                // Progress events carry the Integer the worker passed to setProgress.
                progressBar.setValue((Integer) evt.getNewValue());
            } else if (SwingWorker.StateValue.DONE == evt.getNewValue()) {
                // Disposed first, so the result message appears without the progress dialog behind
                // it.
                dispose();
                showResult(worker);
            }
        });
        // Started when the dialog shows, so a quick worker cannot finish before the dialog opens.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(final WindowEvent e) {
                worker.execute();
            }
        });
    }

    private void showResult(final SwingWorker<ProgressBarModel, String> worker) {
        try {
            // The worker is done here, so get returns at once.
            final ProgressBarModel result = worker.get();
            if (result != null) {
                JOptionPane.showMessageDialog(getOwner(), result.getMessage(), getTitle(), result.getType());
            }
        } catch (final InterruptedException | ExecutionException ex) {
            logger.error("", ex);
            JOptionPane.showMessageDialog(getOwner(), ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void initComponents() {
        // Paints the percentage as text on the bar.
        progressBar.setStringPainted(true);
        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // Both rows start at 360 pixels wide and can grow with the dialog.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblOperation, 0, 360, Short.MAX_VALUE)
                .addComponent(progressBar, 0, 360, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(lblOperation)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        pack();
    }
}
