/*
 * Wraps a SceneView renderer in a GLJPanel and turns mouse drags into rotations of the view. The
 * renderer is registered as the GL event listener, and most public methods forward straight to it,
 * some then repainting. Mouse listeners are attached either at construction or later through
 * enableMouse, with listening making sure they are added only once. Pressing records an anchor,
 * each drag passes the pixel change since the last event to renderer.rotateBy, and releasing marks
 * the renderer dirty. paint draws the GL content and, only while no drag is in progress, the
 * renderer's Graphics2D overlay.
 */
package app.layout;

import com.jogamp.opengl.awt.GLJPanel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

//== CLASS ================================================================
public class   ViewPanel
extends        GLJPanel
implements     MouseListener, MouseMotionListener
//=========================================================================
{
  /**
   * Last pointer position seen; each drag event measures its change from here and then replaces
   * it.
   */
  protected int       mouseX          = 0,
                      mouseY          = 0;
  protected boolean   dragging        = false;
  private   SceneView renderer        = null;
  /**
   * listening records whether this panel is registered as its own mouse listener; dragEnabled is
   * the constructor flag that duplicate passes on.
   */
  private   boolean   listening       = false,
                      dragEnabled     = false;


  //-----------------------------------------------------------------------
  public ViewPanel( SceneView r )
  //-----------------------------------------------------------------------
  {
    renderer  = r;

    addGLEventListener( renderer );
  }


  //-----------------------------------------------------------------------
  public ViewPanel( boolean ignore, SceneView r )
  //-----------------------------------------------------------------------
  {
    renderer  = r;

    addGLEventListener( renderer );

    // The flag named ignore decides whether mouse listeners are attached right away.
    dragEnabled = ignore;

    if ( dragEnabled )
    {
      addMouseMotionListener( this );
      addMouseListener( this );
      listening  = true;
    }
  }


  //-----------------------------------------------------------------------
  public final ViewPanel  duplicate( )
  //-----------------------------------------------------------------------
  {
    // The copy shares this renderer and the constructor flag, so a panel whose mouse was turned on
    // only through enableMouse yields a copy without listeners.
    return new ViewPanel( dragEnabled, this.renderer );
  }


  //-----------------------------------------------------------------------
  public final SceneView  getRenderer( )
  //-----------------------------------------------------------------------
  {
    return renderer;
  }


  //-----------------------------------------------------------------------
  public final void  zoomBy( double factor )
  //-----------------------------------------------------------------------
  {
    // Only this method checks for a missing renderer; the others call it directly.
    if ( renderer != null )
    {
      renderer.zoomBy( factor );

    }
  }


  //-----------------------------------------------------------------------
  public final void  enableMouse( )
  //-----------------------------------------------------------------------
  {
    // AWT delivers an event once per registration, so the flag keeps repeat calls from doubling
    // every rotation.
    if ( !listening )
    {
      addMouseMotionListener( this );
      addMouseListener( this );

      listening  = true;
    }
  }


  //-----------------------------------------------------------------------
  public final void  setData( double[] values, int normals, int faces, String overlay )
  //-----------------------------------------------------------------------
  {
    // Hands the values, the two counts and the overlay string to the renderer's addText.
    renderer.addText( values, normals, faces, overlay );
  }


  //-----------------------------------------------------------------------
  public final void  setAnimating( boolean o )
  //-----------------------------------------------------------------------
  {
    // The flag goes to the renderer's updateLabels.
    renderer.updateLabels( o );
  }


  //-----------------------------------------------------------------------
  public final void  toggleTrack( boolean o, int[] ids )
  //-----------------------------------------------------------------------
  {
    // Only the flag reaches the renderer, through refreshLabels.
    renderer.refreshLabels( o );
  }


  //-----------------------------------------------------------------------
  public final void  setNames( boolean o, String[] names )
  //-----------------------------------------------------------------------
  {
    renderer.setLabels( o, names );
  }


  //-----------------------------------------------------------------------
  public final double[]  getValues()
  //-----------------------------------------------------------------------
  {
    // Returns what the renderer's getRotation gives; setValues passes an array back through
    // applyRotation.
    return renderer.getRotation();
  }


  //-----------------------------------------------------------------------
  public final void  setValues( double[] a )
  //-----------------------------------------------------------------------
  {
    renderer.applyRotation( a );
  }

  //-----------------------------------------------------------------------
  public final void  moveTo( double yaw, double pitch )
  //-----------------------------------------------------------------------
  {
    // Zoom is reset to 1.0 before the yaw and pitch are applied, and the panel is then redrawn.
    renderer.setZoom( 1.0 );
    renderer.setRotation( yaw, pitch );
    repaint( );
  }


  //-----------------------------------------------------------------------
  public final void  rotateBy( double delta )
  //-----------------------------------------------------------------------
  {
    // The change goes through the renderer's zoomBy, the same call zoomBy above makes, but this
    // method also repaints.
    renderer.zoomBy( delta );
    repaint( );    
  }


  //-----------------------------------------------------------------------
  public final void  scaleBy( double amount )
  //-----------------------------------------------------------------------
  {
    // Unlike rotateBy, this uses setZoom, the call moveTo uses to reset zoom to 1.0.
    renderer.setZoom( amount );
    repaint( );    
  }


  // MouseMotionListener Methods
  //-----------------------------------------------------------------------
  public void  mouseDragged( MouseEvent e )
  //-----------------------------------------------------------------------
  {
    if ( dragging )
    {
      // Pressed at (100, 50) and dragged to (110, 45), the view rotates by (10, -5), and the new
      // point becomes the anchor for the next event.
      double  mx  = mouseX,
              my  = mouseY;

      mouseX = e.getX( );
      mouseY = e.getY( );

      renderer.rotateBy( mouseX-mx, mouseY-my );

      repaint( );
    }
  }


  //-----------------------------------------------------------------------
  public void  mouseMoved( MouseEvent e )
  //-----------------------------------------------------------------------
  {
    // Applies the same rotation as a drag whenever dragging is set; release clears the flag.
    if ( dragging )
    {
      double  mx  = mouseX,
              my  = mouseY;

      mouseX = e.getX( );
      mouseY = e.getY( );

      renderer.rotateBy( mouseX-mx, mouseY-my );

      repaint( );
    }
  }


  // MouseListener Methods
  //-----------------------------------------------------------------------
  public void  mouseClicked( MouseEvent e )
  //-----------------------------------------------------------------------
  {
  }


  //-----------------------------------------------------------------------
  public void  mouseEntered( MouseEvent e )
  //-----------------------------------------------------------------------
  {
  }


  //-----------------------------------------------------------------------
  public void  mouseExited( MouseEvent e )
  //-----------------------------------------------------------------------
  {
  }


  //-----------------------------------------------------------------------
  public void  mousePressed( MouseEvent e )
  //-----------------------------------------------------------------------
  {
    // Storing the press point makes the first drag delta count from where the button went down,
    // not from a stale position.
    mouseX          = e.getX( );
    mouseY          = e.getY( );
    dragging        = true;

    repaint( );
  }


  //-----------------------------------------------------------------------
  public void  mouseReleased( MouseEvent e )
  //-----------------------------------------------------------------------
  {
    dragging        = false;
    // Marks the renderer dirty, and the repaint lets paint draw the overlay again now that
    // dragging is false.
    renderer.dirty  = true;

    repaint( );
  }


  //-----------------------------------------------------------------------
  public void  paint( Graphics g )
  //-----------------------------------------------------------------------
  {
    // The GL scene is painted first; the overlay is skipped while dragging, so a rotation in
    // progress shows only the GL content.
    super.paint( g );

    if ( !dragging )
    {
      Graphics2D  g2 = (Graphics2D)g;

      renderer.drawTo( g2 );
    }
  }



}


//eof: ViewPanel.java
