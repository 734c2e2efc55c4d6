/*
 * A Swing panel that shows a LicensePanel2 inside a scroll pane; the LicensePanel2 is built with
 * this panel, which also holds the agreement text.
 */
package app.license;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import app.ui.PalletReportPanel;

/**
 * This class is used for
 * displaying the license
 * information.
 *
 */
public final class LicensePanel
extends JPanel
{
    /**
     * Package-private, so classes in this package can read the agreement text from an instance.
     */
    String licenseText =
    "THIS AGREEMENT (“Agreement”) IS A LEGAL AGREEMENT BETWEEN YOU AND EXAMPLE SOFTWARE GROUP INC. (“Licensor”). YOU SHOULD CAREFULLY READ THE FOLLOWING TERMS AND CONDITIONS BEFORE INSTALLING OR USING THE BEST LOAD SOFTWARE (INCLUDING ITS DOCUMENTATION) (TOGETHER, THE “Software”). BY USING THIS SOFTWARE, YOU AGREE TO THE TERMS OF THIS AGREEMENT. IF YOU DO NOT ACCEPT THE TERMS OF THIS AGREEMENT, YOU MAY NOT USE THE SOFTWARE. FOR PURPOSES OF THE PRECEDING SENTENCE, “USE” MEANS LOADING THE SOFTWARE INTO RAM AND/OR ONTO A COMPUTER HARD DRIVE, AS WELL AS INSTALLATION OF THE SOFTWARE ON A HARD DISK OR OTHER STORAGE DEVICE.";

  public LicensePanel() {
    setLayout( new BorderLayout() );

    // Added with no constraint, so BorderLayout places the scroll pane in the center, where it
    // fills the panel.
    this.add( PalletReportPanel.wrapInScrollPane( new LicensePanel2( this ) ) );
  }
}
