package app.lanbelor;

import app.hardware.ColorAttribute;
import app.layout.CubeTopology;
import app.layout.Renderable;
import app.layout.SceneView;
import app.layout.ShapeMesh;
import app.layout.ViewPanel;
import com.jogamp.opengl.GL2;
import format2.Millimeter;

/**
 * View of a block mesh inside its dimensioned frame
 *
 */
final class DeckView implements Renderable
{
	/**
	 * The view being displayed
	 */
	private SceneView view;
	
	/**
	 * The materials for the faces and the edges
	 */
	private ColorAttribute faceMaterial, edgeMaterial;
	
	/**
	 * The mesh being drawn
	 */
	private BlockMesh mesh;

	/**
	 * The frame boundaries
	 */
	private double[] bounds;
	
	/**
	 * The formatted dimension labels
	 */
	private String[] labels=null;
	
	/**
	 * The grid indices used with the labels
	 */
	private int[] gridIndices;
	
	/**
	 * Creates a view of one of the bag's meshes
	 */
	DeckView(BagType bag, final boolean second)
	{
		// A null sideFaceA is taken to mean the bag's meshes have not been loaded yet.
		if(bag.sideFaceA==null)
			bag.buildSideFaces();
		
		// get the scaled metrics
		final double h=bag.getHeight();
		double w, d;
		
		// The second mesh swaps width and length, so the frame's two horizontal axes trade places,
		// and it uses the label colors.
		if(second)
		{
			mesh=bag.sideFaceB;
			w=bag.getLength2();
			d=bag.getWidth();
			faceMaterial=bag.labelColor;
			edgeMaterial=bag.labelColorAlt;
		}
		else
		{
			mesh=bag.sideFaceA;
			w=bag.getWidth();
			d=bag.getLength2();
			faceMaterial=bag.bagColor;
			edgeMaterial=bag.bagColorAlt;
		}
		
		// create the frame boundaries
		bounds=ShapeMesh.buildFrame(w, d, w, d, h);		
		gridIndices=CubeTopology.gridIndices;
		
		labels=new String[5];
		labels[0]=Millimeter.formatWithDigits(h, 0, 3);
		labels[1]=Millimeter.formatWithDigits(d, 0, 3);
		labels[2]=Millimeter.formatWithDigits(w, 0, 3);
		// Labels 3 and 4 repeat the depth and width for the opposite frame edges.
		labels[3]=labels[1];
		labels[4]=labels[2];
		
		view=new SceneView(bounds, this);
		view.setPickIds(false, gridIndices, labels);
	}
	
	final ViewPanel getGeometry()
	{
		return view.getOverlay();
	}
	
	@Override
	public final void drawFilled(final GL2 gl)
	{
		// delegate the rendering to the saved model		
		mesh.draw(faceMaterial, edgeMaterial, gl);
	}
	
	@Override
	public final void drawOutlined(final GL2 gl)
	{
	}

	@Override
	public final void rotate(final double angle, final double elevation)
	{
		view.setRotation(angle, elevation);
	}
}
