/*
 * Draws a Renderable scene through JOGL's fixed-function pipeline, with a CubeTopology serving as
 * camera for projection, view and pick labels. Yaw and pitch are kept here in degrees and
 * converted to radians when handed to the camera. Zoom and label changes set dirty; display then
 * pushes the angles to camera and scene and rebuilds the projection before drawing. Each frame
 * draws filled geometry first, then blended outlines. reshape or resizeViewport supplies the view
 * size that rotateBy and the projection depend on.
 */
package app.layout;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.fixedfunc.GLLightingFunc;
import com.jogamp.opengl.fixedfunc.GLMatrixFunc;

import java.awt.Graphics2D;

import app.pallet2.Term;

public class SceneView implements GLEventListener {


    private double viewWidth = 0;
    private double viewHeight = 0;
    private double zoom = 1.0;
    /**
     * The isometric elevation atan(1/√2) converted from radians to degrees, about 35.26. The
     * factor 0.017453292519943295 is π/180, and multiplying by it converts degrees to radians
     * throughout.
     */
    public static final double ISO_ANGLE = Math.atan(1/Math.sqrt(2))/0.017453292519943295;

    private float ambientLight[] = {.25f, 0.25f, 0.25f, 1.0f};

    private float diffuseLight[] = {.5f, 0.5f, 0.5f, 1.0f};
    /**
     * A fourth component of 1 makes the light positional in OpenGL. The constructors replace both
     * positions with vectors built from the bounding box.
     */
    private float lightPosition0[] = {150, 300, 150, 1.0f};
    private float specularLight[] = {.3f, 0.3f, 0.3f, 1.0f};
    private float lightPosition1[] = {150, 300, 150, 1.0f};


    protected CubeTopology camera = new CubeTopology();
    private double yaw = 45;
    private double pitch = ISO_ANGLE;
    /**
     * Zoom and label setters set this flag. display tests it to recompute angles and projection,
     * then clears it.
     */
    public boolean dirty = false;


    private int[] pickIds;
    protected ViewPanel overlay;
    private String [] labels = null;
    private Renderable scene;

    //========================================================================================
    public SceneView(  double [] boundingBox, Renderable scene ) {

        this.scene = scene;
        // The camera is fitted to the bounding-box outline first, so that maxRange is available
        // for placing the lights.
        ShapeMesh.visitOutline(boundingBox, camera);


        double maxRange = camera.maxRange();
        this.lightPosition0 = ShapeMesh.toFloatVector(0.1*maxRange, boundingBox);
        this.lightPosition1 = ShapeMesh.toFloatVectorAt(0.1*maxRange, 15, 9, 12, 39, boundingBox);



        this.overlay = new ViewPanel (  this );
    }
    //========================================================================================
    public SceneView( Renderable scene,  double [] boundingBox ) {

        // This form creates no overlay, so overlay stays null and getOverlay returns null.
        this.scene = scene;
        ShapeMesh.visitOutline(boundingBox, camera);


        double maxRange = camera.maxRange();
        this.lightPosition0 = ShapeMesh.toFloatVector(0.1*maxRange, boundingBox);
        this.lightPosition1 = ShapeMesh.toFloatVectorAt(0.1*maxRange, 15, 9, 12, 39, boundingBox);

    }
    //========================================================================================
    public SceneView( boolean embed, double [] boundingBox, Renderable scene ) {

        this.scene = scene;
        ShapeMesh.visitOutline(boundingBox, camera);


        double maxRange = camera.maxRange();
        this.lightPosition0 = ShapeMesh.toFloatVector(0.1*maxRange, boundingBox);
        this.lightPosition1 = ShapeMesh.toFloatVectorAt(0.1*maxRange, 15, 9, 12, 39, boundingBox);



         this.overlay = new ViewPanel ( true,  this );

    }
    public final void setDistance( double d ) {
        this.camera.distance = d;
    }
    //========================================================================================
    public final void addText( double [] point3, int align, int pointsize, String text ) {

        camera.addText(point3, align, pointsize, text) ;
    }
    //========================================================================================
    public final void setRange( Term min, Term max ) {
        this.camera.setRange(  min, max);
    }

    public final void resetView() {
        // Sets the camera to the stored yaw and the isometric pitch but leaves this.pitch
        // unchanged, so a later dirty display pass re-applies the stored pitch.
        this.camera.setAngles( this.yaw* 0.017453292519943295, ISO_ANGLE *0.017453292519943295 );
        if (this.overlay != null)
            this.overlay.enableMouse();
    }

    public final void loadData( double [] data) {

        this.camera.loadData( data );
        // Camera state is rebuilt from the new data before the current angles are applied again.
        this.camera.update();

        this.camera.setAngles( this.yaw* 0.017453292519943295, this.pitch *0.017453292519943295 );

    }
    public final void loadDataWithLabels( double [] data, String [] data_labels ) {

        // data_labels is stored only when it holds a value. Otherwise the stored labels are kept.
        if ( data_labels != null ) {
            this.labels = data_labels;
        }

        this.camera.loadData( data );
        this.camera.update();

        this.camera.setAngles( this.yaw* 0.017453292519943295, this.pitch *0.017453292519943295 );

    }

    //========================================================================================
    public final void setRotation( double yawDegrees, double pitchDegrees) {
        this.yaw = yawDegrees;
        this.pitch = pitchDegrees;
        this.camera.setAngles(yaw * 0.017453292519943295, pitch *0.017453292519943295);


    }
    //========================================================================================
    public final void zoomBy( double dz) {
        // Zoom scales multiplicatively: starting from 1.0, calling zoomBy(1.25) twice gives
        // 1.5625.
        zoom *= dz;
        this.dirty = true;
    }

    //========================================================================================
    public final void setZoom( double z) {
        zoom = z;
        this.dirty = true;
    }
    //========================================================================================
    public final  double[] getRotation( ) {

        double [] r = this.camera.getRotation();

        // Elements 1 and 2 come back in radians and are converted to degrees. Element 0 passes
        // through unchanged.
        r[1] /= 0.017453292519943295;
        r[2] /= 0.017453292519943295;
        return r;
    }
    //========================================================================================
    public final  void applyRotation( double [] r ) {

        // Converts the caller's array in place, so after the call it holds radians.
        r[1] *= 0.017453292519943295;
        r[2] *= 0.017453292519943295;

        this.camera.setRotation( r );

    }
    //========================================================================================
    public final void setPickIds( boolean labeled, int [] pickids, String [] pickLabels ) {

        pickIds = pickids;
        // The labels are stored even when they are not shown, so updateLabels(true) can show them
        // later.
        this.labels = pickLabels;
        if( labeled ) {
            this.camera.setPickIds( pickIds, pickLabels );
        }
        else {
             this.camera.setPickIds( pickIds, null );
        }
        this.camera.update();
    }

    //========================================================================================
    public final void setSelection(int status, int [] selectedIds, boolean labeled, int [] pickids, String [] pickLabels ) {

        pickIds = pickids;
        this.labels = pickLabels;
        camera.setPickIds( pickIds, null );
        // Labels are stored but not shown. After the pick ids are reset, the selected ids are
        // marked on the camera with value 14.
        camera.markIds( 14, selectedIds);
        camera.update();
    }




    //==========================================================================================
    public final void updateLabels(boolean b) {

        if( b ) {
            this.camera.setPickIds( pickIds, this.labels );
        }
        else {
            this.camera.setPickIds( pickIds, null);
        }
        this.dirty = true;

    }
    //==========================================================================================
    public final void refreshLabels(boolean b) {

         if( b ) {
            this.camera.setPickIds( pickIds, this.labels );
        }
        else {
            this.camera.setPickIds( pickIds, null);
        }
        this.dirty = true;
    }

    public final void setLabels( boolean b, String[] labels ) {
        if( b ) {
               // These labels go only to the camera. this.labels is not replaced, so updateLabels
               // and refreshLabels keep using the set stored earlier.
               this.camera.setPickIds( pickIds, labels );
           }
           else {
               this.camera.setPickIds( pickIds, null);
           }
           this.dirty = true;
    }

    //========================================================================================
    public final ViewPanel getOverlay( ) {
        return this.overlay;
    }
    //========================================================================================
     public final void rotateBy( double dx, double dy ) {

        // A drag across the full view width turns yaw by 100 degrees, and one across the full
        // height changes pitch by 50. With a width of 800, dx = 80 adds 10 degrees. This relies on
        // reshape having set a non-zero view size.
        yaw += dx*100/viewWidth;
        pitch += dy*50/viewHeight;

        // Pitch is kept within [-90, 90]. Yaw is not wrapped and can grow without bound.
        if( 90 < pitch ) {
            pitch = 90;
        }
        else if( pitch < -90 ) {
            pitch = -90;
        }
    }
    //========================================================================================
    public final void drawTo( Graphics2D g2d ) {

        this.camera.draw( g2d );

    }

    public void display( GLAutoDrawable glDrawable ) {

        final GL2 gl = glDrawable.getGL().getGL2();

        // Recompute the projection after the view has changed
        if( this.dirty ) {

            // Angles go to the camera in radians but to the scene in degrees.
            this.camera.setAngles(yaw* 0.017453292519943295, pitch *0.017453292519943295);


            this.scene.rotate(yaw, pitch);



            this.camera.setProjection( viewWidth, viewHeight, this.zoom, gl );

            // Leaves modelview selected for the per-frame transforms below.
            gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
            gl.glLoadIdentity();


            this.dirty = false;

        }


         gl.glEnable(GL2.GL_LINE_SMOOTH);
        gl.glShadeModel(GLLightingFunc.GL_SMOOTH);

        gl.glEnable(GL.GL_POLYGON_OFFSET_FILL);
        // Pushing filled polygons slightly back in depth keeps the outlines drawn over them later
        // from being hidden by the depth test.
        gl.glPolygonOffset(1.0f, 1.0f);



        // Clear the color and depth buffers.
        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);



        gl.glLoadIdentity();


        this.camera.applyView(gl);
        // glRotated takes degrees, so the stored values are used directly. Vertices are turned by
        // yaw about y first, then by pitch about x.
        gl.glRotated(pitch, 1.0, 0.0, 0.0);
        gl.glRotated(yaw, 0.0, 1.0, 0.0);

        // Light positions are re-sent after the view transform because OpenGL transforms them by
        // the modelview matrix current at the call, which keeps the lights fixed relative to the
        // rotated scene.
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, lightPosition0, 0);
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_POSITION, lightPosition1, 0);



        this.scene.drawFilled( gl  );



        gl.glEnable(GL.GL_BLEND);
        // Standard alpha blending lets outline colours with alpha below 1 show the filled surfaces
        // beneath them.
        gl.glBlendFunc( GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        this.scene.drawOutlined(gl);
        gl.glDisable(GL.GL_BLEND);

    }
    public void init( GLAutoDrawable drawable ) {

        final GL2 gl = drawable.getGL().getGL2();



        // Setup the drawing area and shading mode
        gl.glClearColor( 1.0f, 1.0f, 1.0f, 1.0f );
        gl.glDepthFunc(GL.GL_LESS);

        gl.glShadeModel(GLLightingFunc.GL_SMOOTH);



        gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
        gl.glEnable(GL.GL_DEPTH_TEST);
        // With colour material enabled, glColor calls set the ambient and diffuse material on both
        // faces.
        gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
        gl.glEnable(GL2.GL_COLOR_MATERIAL);

        // Add some basic lights in the scene
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_AMBIENT,  ambientLight, 0);
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_AMBIENT,  ambientLight, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE,  diffuseLight, 0);
        // LIGHT1 takes the specularLight values (0.3) as its diffuse colour, so it is dimmer than
        // LIGHT0 (0.5).
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_DIFFUSE,  specularLight, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, lightPosition0, 0);
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_POSITION, lightPosition1, 0);
        gl.glEnable(GL2.GL_LIGHT0);
        gl.glEnable(GL2.GL_LIGHT1);
        gl.glEnable(GL2.GL_LIGHTING);



        Renderable scene = this.scene;



    }

     public final void setHighlight( boolean highlight ) {
         this.camera.highlight = highlight;
    }
     public void reshape( GLAutoDrawable glDrawable, int nX, int nY, int nWidth, int nHeight )  {

         // Stores the size used by rotateBy and by the projection rebuilt on dirty frames.
         viewWidth = nWidth;
         viewHeight = nHeight;


          // Get the OpenGL graphics context
          final GL2 gl = glDrawable.getGL().getGL2();

         this.camera.setProjection( nWidth, nHeight, this.zoom, gl );

         // Set the matrix mode to GL_MODELVIEW

         gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
         gl.glLoadIdentity();



     }
     /**
      * Performs the same steps as reshape but takes no viewport origin.
      */
     public final void resizeViewport( GLAutoDrawable glDrawable, int nWidth, int nHeight ) {

         viewWidth = nWidth;
         viewHeight = nHeight;


          // Get the OpenGL graphics context
          final GL2 gl = glDrawable.getGL().getGL2();

         this.camera.setProjection( nWidth, nHeight, this.zoom, gl );



         // Set the matrix mode to GL_MODELVIEW

         gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
         gl.glLoadIdentity();
     }
     public void dispose( GLAutoDrawable gLDrawable ) {

     }


}
