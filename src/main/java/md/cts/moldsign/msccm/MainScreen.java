/*
 * Builds the application's main window: a logo strip above a tabbed pane holding four panels for
 * signing, signature verification, encryption/decryption and safe deletion. The no-arg constructor
 * has to run setUI, initComponents and initTabs in that order. UIManager defaults must be in place
 * before the tabbed pane is created, and the tabs need that pane to exist. The panels map, filled
 * by initTabs, lets the command-line constructor find the panel for an operation, hand it the file
 * name through TabPanel.setSelectedFile and bring its tab to the front.
 */
package md.cts.moldsign.msccm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;

import md.cts.moldsign.msccm.panels.SignMultipleFilesPanel;
import md.cts.moldsign.msccm.panels.SignatureInfoPanel;
import md.cts.moldsign.msccm.panels.tabs.EncryptionDecryptionPanel;
import md.cts.moldsign.msccm.panels.tabs.SafeDeletePanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MainScreen extends javax.swing.JFrame {

    private final static Logger logger = LoggerFactory.getLogger(MainScreen.class);

    /**
     * Keys into panels; initTabs adds the tabs in this same order, so each key also equals its
     * tab's index.
     */
    private final static Integer SIGN_TAB                   = 0;
    private final static Integer VERIFY_TAB                 = 1;
    private final static Integer ENCRYPT_DECRYPT_TAB        = 2;
    private final static Integer SAFE_DELETE_TAB            = 3;

    
    /**
     * Looked up with the default locale when the frame is constructed, so the locale that main
     * sets before creating the window decides the tab titles.
     */
    private final ResourceBundle resource = ResourceBundle.getBundle("translations");

    /**
     * Every value is also cast to Component when added to tabMenu, so each TabPanel stored here
     * has to be a Swing component.
     */
    private final Map<Integer, TabPanel> panels = new HashMap<>(4);
    
    /**
     * Creates new form MainScreen
     */
    public MainScreen() {
        setUI();

        initComponents();

        initTabs();
    }
    
    /**
     * Creates the form and opens the tab matching the command line operation.
     * @param args operation (e.g. -sign, -verify) followed by the file name
     */
    public MainScreen(String[] args){
    	// A lone operation with no file name opens the window on its default tab.
    	this();
    	// Only the first two arguments are read; any further ones are ignored.
    	if(args.length > 1){
    		String operation = args[0];
    		String fileName = args[1];
    		// Only the operation is trimmed and lower-cased, so "-SIGN " matches "-sign" and the
    		// panel receives the normalized form; the file name is passed on as given.
    		operation = operation.trim().toLowerCase();
    		TabPanel selectedPanel = null;
    		if("-sign".equals(operation)){
    			selectedPanel = panels.get(SIGN_TAB);
    			// Strip the protocol prefix, in any case, and the trailing character of a moldsign:// link
    			if(fileName.toLowerCase().contains("moldsign://")){
    				fileName = fileName.replaceAll("(?i)moldsign://", "");
    				fileName = fileName.substring(0, fileName.length()-1);
    			}
    		}
    		
    		if("-verify".equals(operation)){
    			selectedPanel = panels.get(VERIFY_TAB);
    		}
    		
    		// All four encryption and decryption operations open the same tab; the panel tells
    		// them apart by the operation string it receives.
    		if("-encr_pass".equals(operation)){
    			selectedPanel = panels.get(ENCRYPT_DECRYPT_TAB);
    		}

    		if("-decr_pass".equals(operation)){
    			selectedPanel = panels.get(ENCRYPT_DECRYPT_TAB);
    		}
    		if("-encr_cert".equals(operation)){
    			selectedPanel = panels.get(ENCRYPT_DECRYPT_TAB);
    		}
    		
    		if("-decr_cert".equals(operation)){
    			selectedPanel = panels.get(ENCRYPT_DECRYPT_TAB);
    		}

    		if("-delete".equals(operation)){
    			selectedPanel = panels.get(SAFE_DELETE_TAB);
    		}    		

    		// An unrecognised operation leaves selectedPanel null, so the window opens on its
    		// default tab and the file name is not used.
    		if(null != selectedPanel){
    		    selectedPanel.setSelectedFile(operation, fileName);
    		    tabMenu.setSelectedComponent((Component) selectedPanel);
    		}
    	}
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     * @param path The path inside the jar (Usually starts with /)
     * @return ImageIcon
     */
    private static ImageIcon createImageIcon(String path) {
      // A path starting with "/" is looked up from the classpath root; otherwise it is resolved
      // relative to this class's package.
      java.net.URL imgURL = MainScreen.class.getResource(path);
      if (imgURL != null) {
          return new ImageIcon(imgURL);
      } else {
          logger.warn("Couldn't find file: {}", path);
          // Callers pass the result straight to addTab, which accepts a null icon and shows the
          // tab with its text only.
          return null;
      }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

    	final JLabel logo = new JLabel();
    	logo.setOpaque(true);
    	logo.setBackground(new Color(15, 24, 56));
        // If the image is not found, the label still shows its dark opaque background strip.
        URL logoImage = MainScreen.class.getResource("/MoldSign 2.jpg");
        if( logoImage != null ) {
        	logo.setIcon(new ImageIcon(logoImage));
        }
        
        final javax.swing.JPanel mainPanel = new javax.swing.JPanel();
        tabMenu = new javax.swing.JTabbedPane();

        // Closing this window ends the whole JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        final ResourceBundle bundle = ResourceBundle.getBundle("translations"); //$NON-NLS-1$

        // The title text comes from the bundle and so follows the default locale.
        setTitle(bundle.getString("application.name") + " " + "2.2.5"); //$NON-NLS-1$ //$NON-NLS-2$

        final URL icon = MainScreen.class.getResource("/applogo.png"); //$NON-NLS-1$
        if (icon != null) {
            setIconImage(Toolkit.getDefaultToolkit().getImage(icon));
        }

        tabMenu.setDoubleBuffered(true);

        tabMenu.setOpaque(true);
        tabMenu.addChangeListener(this::tabMenuStateChanged);

        final javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // Horizontally the logo and the tab pane share the panel width and may stretch without
        // limit.
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(logo, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(tabMenu, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
        );
        // Vertically the logo keeps its natural height and only the tab pane takes up extra space.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createSequentialGroup()
            .addComponent(logo)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(tabMenu,  javax.swing.GroupLayout.DEFAULT_SIZE,
                    javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // 1000 by 550 are the preferred sizes that pack() uses for the initial window; the minimum
        // of 0 lets the user shrink it freely.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addComponent(mainPanel, 0, 1000, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(mainPanel, 0, 550, Short.MAX_VALUE)
        );

        // Runs before initTabs adds any panel, so the initial frame size comes from the 1000 by
        // 550 layout hints.
        pack();
    }

    private void tabMenuStateChanged(javax.swing.event.ChangeEvent evt) {
        tabMenu.getSelectedIndex();
    }

    private void initTabs() {

        panels.put(SIGN_TAB, new SignMultipleFilesPanel());
        // Only the verification panel receives the frame itself.
        panels.put(VERIFY_TAB, new SignatureInfoPanel(this));
        panels.put(ENCRYPT_DECRYPT_TAB, new EncryptionDecryptionPanel());
        panels.put(SAFE_DELETE_TAB, new SafeDeletePanel());

        // Icons
        final ImageIcon icon_sign = createImageIcon("/icon_sign.png");
        final ImageIcon icon_verify = createImageIcon("/icon_verify.png");
        final ImageIcon icon_encrypt = createImageIcon("/icon_encrypt.png");
        final ImageIcon icon_delete = createImageIcon("/icon_trash.png");

        // Tab titles come from the bundle held in resource.
        tabMenu.addTab(resource.getString("sign.btn.sign"), icon_sign, (Component) panels.get(SIGN_TAB));
        tabMenu.addTab(resource.getString("verify.btn.verify"), icon_verify, (Component) panels.get(VERIFY_TAB));
        tabMenu.addTab(resource.getString("btn.encrypt_decrypt"), icon_encrypt, (Component) panels.get(ENCRYPT_DECRYPT_TAB));
        tabMenu.addTab(resource.getString("btn.safe_delete"), icon_delete, (Component) panels.get(SAFE_DELETE_TAB));
        
        // Border outline
        tabMenu.setBorder(null);

        tabMenu.putClientProperty("TabbedPane.textIconGap", 10);
    }

    private void setUI() {
    	// These are global UIManager defaults and apply to every tabbed pane created afterwards,
    	// which is why setUI runs before initComponents creates tabMenu.
    	UIManager.put( "TabbedPane.tabInsets", new Insets(5, 5, 5, 5) );
        UIManager.put( "TabbedPane.textIconGap", 10 );
    }
    
    /**
     * Created in initComponents and filled in initTabs; it is null until the constructor reaches
     * initComponents.
     */
    private javax.swing.JTabbedPane tabMenu;
}
