/*
 * Holds a view slot and an edit slot. Each slot is a JPanel showing either a live ViewPanel
 * document or an OffscreenPanel snapshot of that document's renderer. switchView moves both slots
 * between the two states. The static helpers apply the portrait or landscape page size to any
 * panel.
 */
package ui3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

import app.layout.ViewPanel;
import geom.Sizes;

public class PageLayoutPanel extends JPanel {
  /**
   * Portrait is the landscape page with width and height swapped.
   */
  private static Sizes landscapePage = new Sizes(931, 631);
  private static Sizes portraitPage = new Sizes(631, 931);
  private static Dimension landscapeSize = new Dimension(931, 631);
  private static Dimension portraitSize = new Dimension(631, 931);
  public static final Dimension LARGE_SIZE = new Dimension(1862, 1232);
  private static Dimension largePortraitSize = new Dimension(1232, 1862);
  public int mode = 1;
  protected JPanel viewPanel = null;
  protected ViewPanel viewDocument = null;
  protected double zoom = 1.0;
  private OffscreenPanel viewPreview = null;
  private boolean viewDetached = false;
  protected JPanel editPanel = null;
  protected ViewPanel editDocument = null;
  private OffscreenPanel editPreview = null;
  private boolean editDetached = false;
  public Object userData = null;
  public int flags = 0;

  /**
   * Passing false swaps each non-null slot to its preview, which is created once and reused;
   * passing true puts the document back. A slot changes only when its state differs, so a second
   * false call in a row does nothing. Returns this panel.
   */
  public JPanel switchView(boolean toDocument) {
    if (this.viewPanel != null) {
      if (this.viewDetached) {
        if (toDocument) {
          this.viewPanel.removeAll();
          // "Center" relies on the BorderLayout that initViewPanel gives the slot.
          this.viewPanel.add(this.viewDocument, "Center");
          this.viewPanel.updateUI();
        }
      } else if (!toDocument) {
        if (this.viewPreview == null) {
          this.viewPreview = new OffscreenPanel(this.mode, this.viewDocument.getRenderer());
          this.viewPreview.setScale(this.zoom);
        }

        this.viewPanel.removeAll();
        this.viewPanel.add(this.viewPreview, "Center");
        this.viewPanel.updateUI();
      }

      // Recorded on every call for an existing slot, even when nothing changed.
      this.viewDetached = !toDocument;
    }

    if (this.editPanel != null) {
        if (this.editDetached) {
            if (toDocument) {
                this.editPanel.removeAll();
                this.editPanel.add(this.editDocument, "Center");
                this.editPanel.updateUI();
            }
        } else if (!toDocument) {
            if (this.editPreview == null) {
                this.editPreview = new OffscreenPanel(this.mode, this.editDocument.getRenderer());
                this.editPreview.setScale(this.zoom);
            }

            this.editPanel.removeAll();
            this.editPanel.add(this.editPreview, "Center");
            this.editPanel.updateUI();
        }

        this.editDetached = !toDocument;
    }

    return this;
  }

  public final void initViewPanel() {
     this.viewPanel = new JPanel(new BorderLayout());
     this.viewPanel.setBackground(Color.white);
  }

  @Override
  public void paint(Graphics g) {
     super.paint(g);
  }

  public static void applySize(boolean pageOrientation, JPanel panel) {
     applySizeTo(pageOrientation, panel);
  }

  public final void setPageSize(boolean pageOrientation) {
     applySizeTo(pageOrientation, this);
  }

  /**
   * true selects the 631×931 portrait page and false the 931×631 landscape page; the maximum size
   * is set equal to the preferred size.
   */
  public static void applySizeTo(boolean pageOrientation, JPanel panel) {
     Sizes size = pageOrientation ? portraitPage : landscapePage;
     panel.setPreferredSize(size.toDimension());
     panel.setMaximumSize(size.toDimension());
  }

  public static Dimension pageDimension(boolean pageOrientation) {
    return pageOrientation ? portraitSize : landscapeSize;
  }
}
