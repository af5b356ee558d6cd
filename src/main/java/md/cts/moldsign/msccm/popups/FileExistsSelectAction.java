/*
 * Shows a modal question naming an existing file, with two buttons that each store their Action
 * and close the dialog. The caller shows the dialog, which blocks in setVisible, and reads
 * getResult afterwards.
 */
package md.cts.moldsign.msccm.popups;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Asks whether an existing destination file is overwritten or kept; closing the dialog keeps it.
 */
public class FileExistsSelectAction extends JDialog {

    public enum Action {
        OVERWRITE, KEEP
    }

    private final ResourceBundle resource = ResourceBundle.getBundle("translations");

    /**
     * Read by getResult after the dialog has closed.
     */
    private Action result = Action.KEEP;

    public FileExistsSelectAction(final String fileName) {
        // A null owner still gives a modal dialog, so setVisible blocks until choose or the
        // window's close button hides it.
        super((java.awt.Frame) null, true);
        setTitle(resource.getString("application.name"));
        // The file name becomes argument {0} of the message.
        final JLabel lblMessage = new JLabel(MessageFormat.format(resource.getString("file.exists"), fileName));
        final JButton btnOverwrite = new JButton(resource.getString("btn.overwrite"));
        btnOverwrite.addActionListener(e -> choose(Action.OVERWRITE));
        final JButton btnKeep = new JButton(resource.getString("btn.keep"));
        btnKeep.addActionListener(e -> choose(Action.KEEP));

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(lblMessage)
                .addGroup(layout.createSequentialGroup().addComponent(btnOverwrite).addComponent(btnKeep)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(lblMessage)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnOverwrite).addComponent(btnKeep)));
        pack();
    }

    private void choose(final Action action) {
        // Set before dispose, so the value is in place when setVisible returns to the caller.
        result = action;
        dispose();
    }

    public Action getResult() {
        return result;
    }
}
