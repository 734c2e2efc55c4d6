/*
 * Starts the application window. After ImageLoader.initialize, the constructor builds a frame
 * whose content panel holds either the MainPanel or whatever ActivationManager.showStatePanel puts
 * there, depending on checkLicense and isActivated. The frame is its own ActionListener:
 * actionPerformed maps handleAction's result to exiting, building the main panel, or a repaint. It
 * is also its own WindowListener and watches the shared SaveFile.openFiles list before exiting on
 * close.
 */
import app.design.MainPanel;
import app.design.SettingsStore;
import app.gui.LoadScreenHelper;
import app.hardware.SaveFile;
import app.license.ActivationManager;
import geom.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class VellaNo extends JFrame implements SettingsStore, ActionListener, WindowListener 
{
    private JPanel panel;
    private MainPanel mainPanel;
    private ActivationManager activation = null;
	
	public static void main(String args[])
	{
		ImageLoader.initialize(); 
		new VellaNo();
	}

	public VellaNo()
	{
        activation = new ActivationManager();
		
		setTitle(LoadScreenHelper.appTitle);
		String imagePath = "VendorLogo.jpg";
		Image customImage = new ImageIcon(imagePath).getImage();
		setIconImage(customImage);
		
        panel = new JPanel( new BorderLayout() );
        getContentPane().add( panel );

        // When checkLicense is true the outcome is final: an activated licence goes straight to
        // the main panel, and anything else ends the process before the frame is shown.
        if (activation.checkLicense())
        {
            if (activation.isActivated()) {
                showMainPanel();
            } else {
                System.exit(0);
            }
        } else {
            activation.showStatePanel(panel, this);
        }

        panel.updateUI();
        addWindowListener( this );
        pack();
        setExtendedState( JFrame.MAXIMIZED_BOTH );
        setVisible( true );
	}

    private void showMainPanel() {
        mainPanel = new MainPanel(this, activation, panel);
        panel.add( mainPanel, BorderLayout.CENTER );
        setJMenuBar( mainPanel.menuBar);

        panel.updateUI();
        try {
            mainPanel.loadInitialFile();
            mainPanel.loadUserLogo();
        } catch( IOException ex ) { ex.printStackTrace(); }
    }
    
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	/**
	 * confirmExit runs only when SaveFile.openFiles is empty and the main panel exists. If files
	 * are then still open, the loop polls every 500 ms for at most 20 rounds, about 10 seconds.
	 * The process exits whether or not the list has emptied.
	 */
	public void windowClosing(WindowEvent e) 
	{
		if( SaveFile.openFiles.size() <= 0 &&
			mainPanel != null )
		{
			mainPanel.confirmExit();
		}
		if( 0 < SaveFile.openFiles.size() ) {
			for( int n = 20; 0 < SaveFile.openFiles.size() && 0 < n; --n) {
				try { Thread.sleep(500); } catch( InterruptedException ex ) { ex.printStackTrace(); }
			}
		}
		System.exit( 0 );
	}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}

    public void actionPerformed( ActionEvent e ) {
        int action = activation.handleAction(e.getSource());

        if (action == 1) System.exit(0);
        else if (action == 2) {
            // removeAll clears the panel's current contents before showMainPanel adds the new
            // MainPanel.
            panel.removeAll(); showMainPanel();
        } else if (action == 3) panel.updateUI();
    }
}
