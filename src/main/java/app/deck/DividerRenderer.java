/*
 * Draws one divider mesh with JOGL immediate mode. The constructor takes per-face vertex arrays
 * from a LinerPanel built on PulseFrame's shared divider data. drawFilled pairs each face with
 * PulseFrame's normal and color triples.
 */
package app.deck;

import com.jogamp.opengl.GL2;

import app.lanbelor.LinerPanel;
import app.layout.Renderable;

final class DividerRenderer implements Renderable {
	
	private double[][] faceVertices = null;
	private double[][] edgeVertices = new double[][] {};
	
	DividerRenderer(PulseFrame panel, int index) {
		LinerPanel divider = new LinerPanel(PulseFrame.dividerCoords, false, index);
		faceVertices = divider.getEdges();
	}

	/*
	 * Draws each face as quads, using the face's normal and color.
	 */
	@Override
	public final void drawFilled(GL2 gl) {
		// k walks the flat normal and color arrays in steps of three while index walks
		// faceVertices one face at a time, so face n uses offset 3n; with six normals,
		// faceVertices needs at least six entries.
		int k = 0;
		int index = 0;
		gl.glBegin(GL2.GL_QUADS);
		while (k < PulseFrame.dividerNormals.length) {
	    	 gl.glNormal3fv(PulseFrame.dividerNormals, k);
	    	 gl.glColor3fv(PulseFrame.dividerColors, k);
	    	 double[] etch = faceVertices[index];
	    	 if (etch != null) {
	 // Each vertex takes three doubles, so a face array of 12 values gives four vertices, one
	 // quad.
	 for (int z = 0; z < etch.length; z += 3) {
		 gl.glVertex3dv(etch, z);
	 }
	    	 }
	     k += 3;
	     index++;
	}
		gl.glEnd();		
	}
	
    /*
     * Draws the edge segments in black, six coordinates per segment.
     */
	@Override
	public final void drawOutlined(GL2 gl) {
	   gl.glColor3f(0, 0, 0);
	   gl.glBegin(GL2.GL_LINES);
 
 	   for (int k = 0; k < edgeVertices.length; k++) {
 		   double[] frame = edgeVertices[k];
 		   
 		   gl.glVertex3d(frame[0], frame[1], frame[2]);
 		   gl.glVertex3d(frame[3], frame[4], frame[5]);
 	   }
 	   gl.glEnd();
       }

	@Override
	public final void rotate(double xSpread, double ySpread) {
	}
}
