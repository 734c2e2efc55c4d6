package app.layout3;

import com.jogamp.opengl.GL2;

import app.layout.CubeTopology;
import app.layout.Renderable;
import app.layout.SceneView;
import app.layout.ShapeMesh;
import app.layout.ViewPanel;

/**
 * This class manages the OpenGL view of the selected load type.  Generalized ShapeMesh primitives are used.
 *
 * @see ShapeMesh
 */

final class RenderController
implements Renderable
{
   private double[] cameraPosition;
   private SceneView camera;
   private LoadLayoutPanel owner;
   
   /**
    * Initialize new instance
    * @see ShapeMesh
    */
   RenderController( LoadLayoutPanel owner)
   {
   	this.owner = owner;
      camera = null;

      final int rI[] = CubeTopology.faceOrder;

      // The box is built from depth, width and length in that order. The result is the position
      // array handed to the view.
      cameraPosition = ShapeMesh.buildBox(
         owner.selectedType.depth,
         owner.selectedType.width,
         owner.selectedType.length);

      // The view receives this instance as its Renderable, so it calls back drawFilled and
      // drawOutlined.
      camera = new SceneView( cameraPosition, this);

      camera.updateLabels( false);
      // Needs the view created above. The view starts rotated 45 degrees about Z and by
      // SceneView.ISO_ANGLE about X.
      rotate( 45., SceneView.ISO_ANGLE);
   }
   
   // Rendering
   
   /**
    * Calls the selected type's back drawing.
    */
   @Override
   public final void drawFilled( GL2 gl)
   {
   	owner.selectedType.drawBack( gl);
   }

   /**
    * Calls the selected type's front drawing.
    */
   @Override
   public final void drawOutlined( GL2 gl)
   {
   	owner.selectedType.drawFront( gl);
   }

   /**
    * Return a UI element such as overlay info text.
    */
   final ViewPanel getCamera()
   {
      return camera.getOverlay();
   }
   
   @Override
   public final void rotate( double rotateZ, double rotateX)
   {
   	camera.setRotation( rotateZ, rotateX);
   }
   
} // end class
