package app.lanbelor;

import app.hardware.ColorAttribute;
import app.layout.Renderable2;
import com.jogamp.opengl.GL2;

/**
 * Draws one of a bag's block meshes with its materials
 *
 */
final class DeckFramer implements Renderable2
{	
	/**
	 * The materials for the faces and the edges
	 */
	private ColorAttribute faceMaterial, edgeMaterial;
	
	/**
	 * The mesh being drawn
	 */
	private BlockMesh mesh;

	/**
	 * 
	 * @param bag the source of the meshes and materials
	 * @param choice 0 for the second mesh, 1 for the first mesh
	 */
	DeckFramer(final BagType bag, final int choice)
	{
		// make sure the meshes are loaded
		if(bag.sideFaceA==null)
			bag.buildSideFaces();
		
		// choose the second mesh
		if(choice==0)
		{
			// Choice 0 pairs the second mesh with the label colors, as DeckView does for its
			// second view.
			faceMaterial=bag.labelColor;
			edgeMaterial=bag.labelColorAlt;
			mesh=bag.sideFaceB;
		}
		// choose the first mesh
		else if(choice==1)
		{
			faceMaterial=bag.bagColor;
			edgeMaterial=bag.bagColorAlt;
			mesh=bag.sideFaceA;
		}
	}

	@Override
	public final void drawFilled(final GL2 gl)
	{
		// delegate the rendering to the saved model
		if(mesh==null)
		{
			// Reached when choice was neither 0 nor 1, which leaves mesh null. Nothing is drawn.
			System.out.println("no framer");
			return;
		}
		
		mesh.draw(faceMaterial, edgeMaterial, gl);
	}

	@Override
	public final void drawOutlined(final GL2 gl)
	{
	}	
}
