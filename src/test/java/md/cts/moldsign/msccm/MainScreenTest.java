/*
 * Builds MainScreen from command-line style arguments and checks which tab it opens and what that
 * tab holds. It also checks that a failed verify clears the signatures shown earlier. Screens are
 * built on the event thread through invokeAndWait, and components are looked up by type with a
 * depth-first search. The public helpers find and showingDialog are reused by other tests to look
 * inside dialogs.
 */
package md.cts.moldsign.msccm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import md.cts.moldsign.msccm.panels.SignMultipleFilesPanel;
import md.cts.moldsign.msccm.panels.SignatureInfoPanel;
import md.cts.moldsign.msccm.rest.clients.SignAndVerifyTest;

import org.junit.Test;

import standin.TestServer;

public class MainScreenTest {

    /**
     * Depth-first, in component order, with the root checked first. It returns the first component
     * of the given type, or null when the tree has none.
     */
    public static <T> T find(final Component root, final Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (final Component child : ((Container) root).getComponents()) {
                final T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JTabbedPane tabsFor(final String... args) throws Exception {
        final JTabbedPane[] tabs = new JTabbedPane[1];
        // The one-element array carries the result out of the lambda, which cannot assign a local
        // variable. invokeAndWait makes the value ready before it is read.
        SwingUtilities.invokeAndWait(() -> tabs[0] = find(new MainScreen(args).getContentPane(), JTabbedPane.class));
        return tabs[0];
    }

    private static void assertSignTabHolds(final JTabbedPane tabs, final String file) {
        // Expects four tabs, with the sign panel selected and the file in the first row, first
        // column of its table.
        assertEquals(4, tabs.getTabCount());
        assertTrue(tabs.getSelectedComponent() instanceof SignMultipleFilesPanel);
        assertEquals(file, find(tabs.getSelectedComponent(), JTable.class).getValueAt(0, 0));
    }

    @Test
    public void signOperationOpensTheSignTabWithTheFile() throws Exception {
        assertSignTabHolds(tabsFor("-sign", "/tmp/a.txt"), "/tmp/a.txt");
    }

    @Test
    public void signLinkIsStrippedToTheFile() throws Exception {
        assertSignTabHolds(tabsFor("-SIGN", "moldsign:///tmp/a.txt/"), "/tmp/a.txt");
    }

    @Test
    public void loneOperationOpensTheDefaultTab() throws Exception {
        // An operation given without a file opens the first tab.
        assertEquals(0, tabsFor("-delete").getSelectedIndex());
    }

    @Test(timeout = 30000)
    public void failedVerifyForgetsTheEarlierSignatures() throws Exception {
        TestServer.start();
        final File a = TestServer.file("shown.txt", "signed");
        final String signatureFile = a.getPath() + ".xades";
        // Makes a real detached signature so that the verify tab first shows exactly one
        // signature.
        SignAndVerifyTest.sign(signatureFile, "Detached", a.getPath());
        final SignatureInfoPanel panel = (SignatureInfoPanel) tabsFor("-verify", signatureFile).getSelectedComponent();
        final JTree signatures = find(panel, JTree.class);
        assertEquals(1, signatures.getModel().getChildCount(signatures.getModel().getRoot()));

        // Verifying a file that does not exist is expected to raise an error dialog.
        SwingUtilities.invokeLater(() -> panel.setSelectedFile("-verify", signatureFile + ".missing"));
        // The method reference evaluates showingDialog() on the test thread, so this blocks until
        // the dialog shows and only then queues its dispose.
        SwingUtilities.invokeLater(showingDialog()::dispose);
        // Queued after the dispose, so the tree is checked once the failed verify has cleared it.
        SwingUtilities.invokeAndWait(() -> assertEquals(0, signatures.getModel().getChildCount(signatures.getModel().getRoot())));
    }

    /** Waits for a dialog to show, and returns it. */
    public static JDialog showingDialog() throws InterruptedException {
        // Polls every 50 ms with no limit of its own and returns the first showing JDialog, so
        // callers need a test timeout.
        while (true) {
            for (final Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
    }
}
