package app.lanbelor;

import app.hardware.ColorAttribute;
import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Mesh data for rounded rectangular parallelepiped 3D models 
 */
final class BlockMesh
{
	/**
	 * The vertex coordinates
	 */
	private FloatBuffer vertexBuffer;
	
	/**
	 * The normal components matching the vertices
	 */
	private FloatBuffer normalBuffer;
	
	/**
	 * The quadrilateral indices of the flat faces
	 */
	private ShortBuffer faceIndexBuffer;
	
	/**
	 * The number of indices in the face buffer
	 */
	private int faceIndexCount=0;
	
	/**
	 * The quadrilateral indices of the curved edges
	 */
	private ShortBuffer edgeIndexBuffer;
	
	/**
	 * The number of indices in the edge buffer
	 */
	private int edgeIndexCount=0;

	/**
	 * Creates the mesh for a rectangular parallelepiped
	 * 
	 * @param corner
	 * @param dims
	 */
	BlockMesh(BagType corner, final double[] dims)
	{		
		// The loops below must add exactly as many points as countPoints returns, one for each
		// grid point on the surface. For gridSize (2,2,2) they add 3*(6+2)+2*1*1=26, which is the
		// 27 grid points minus the one interior point. A zero gridSize[2] would add every k=0
		// point twice, and binarySearch needs each point to be unique.
		int[] gridSize=new int[3];
		// determine the number of points needed
		final GridPoint[] points=new GridPoint[BagType.computeVertexCount(dims, gridSize)];
		
		// transfer the points on the six faces to the array
		GridPoint gridPoint;
		int index=0;
		int i, j, k;
		for(i=0; i<=gridSize[0]; i++)
		{
			for(j=0; j<=gridSize[1]; j++)
			{
				gridPoint=new GridPoint(corner, i, j, 0);
				points[index++]=gridPoint;
				
				gridPoint=new GridPoint(corner, i, j, gridSize[2]);
				points[index++]=gridPoint;
			}
			
			for(k=1; k<gridSize[2]; k++)
			{
				gridPoint=new GridPoint(corner, i, 0, k);
				points[index++]=gridPoint;
				
				gridPoint=new GridPoint(corner, i, gridSize[1], k);
				points[index++]=gridPoint;
			}
		}
		
		for(j=1; j<gridSize[1]; j++)
		{
			for(k=1; k<gridSize[2]; k++)
			{
				gridPoint=new GridPoint(corner, 0, j, k);
				points[index++]=gridPoint;
				
				gridPoint=new GridPoint(corner, gridSize[0], j, k);
				points[index++]=gridPoint;
			}
		}
		
		// the size of the NIO buffers
		final int count=3*points.length;
		
		// sort the points
		Arrays.sort(points);

		// create the vertex buffer with the original length, width, and height		
		vertexBuffer=Buffers.newDirectFloatBuffer(count);
		
		// create a matching buffer for the normal components
		normalBuffer=Buffers.newDirectFloatBuffer(count);
		
		// transfer the sorted points to the buffer
		index=0;
		// Vertices are written in sorted order, so a point's position in the sorted array is also
		// its vertex index. addQuads relies on binarySearch returning that position.
		for(i=0; i<points.length; i++)
			index=points[i].fillVertices(gridSize, dims, index, vertexBuffer, normalBuffer);

		// a list used to gather the quadrant indices below
		final ArrayList<short[]> faceList=new ArrayList<>(), edgeList=new ArrayList<>();
		
		int m;
		
		// initialize the current grid point that will be used to search the list of sorted grid points
		final int[] coords=new int[3];
		// The probe holds the coords array itself, not a copy, so every write to coords below
		// moves the probe without creating new points.
		final GridPoint gridProbe=new GridPoint(corner, coords);

		// add edge curve faces if necessary
		final int[] edgeFaceLayers=BagType.selectFaces(dims);
			
		// an index into the coordinates for the layers
		int m0=0; 
		// the current position of the index
		int smallLayer=edgeFaceLayers[0];
		
		// enumerate the coordinates for the vertices in each of the faces
		for(m=0; m<BagType.countVertices.length; m++)
		{				
			// Each entry m describes one face: u is the axis held fixed, at 0 or gridSize[u] as
			// atOrigin says, and v and w span the face.
			final int u=BagType.countVertices[m];
			coords[u]=BagType.flipFlags[m]?0:gridSize[u];
			final int v=BagType.altCounts[m];
			final int w=BagType.sideCounts[m];
				
			// include the whole face or split it if requested
			if(m!=smallLayer)
				addQuads(coords, gridProbe, v, 0, gridSize[v], w, 0, gridSize[w], points, faceList);
			else
			{
				// add the face
				int n1;
				int n2;
					
				// A split face keeps a band one fifth of the cells wide on each side as flat face
				// and sends the middle to the edge list. For gridSize[w]=10 and gridSize[v]=12,
				// n1=2 and n2=2: w rows 0-2 and 8-10 are face, and in rows 2-8 the v columns 2-10
				// are edge. Below five cells the bands are empty and the whole face goes to the
				// edge list.
				n1=gridSize[w]/5;
				addQuads(coords, gridProbe, v, 0, gridSize[v], w, 0, n1, points, faceList);
				n2=gridSize[v]/5;
				addQuads(coords, gridProbe, v, 0, n2, w, n1, gridSize[w]-n1, points, faceList);

				// add the edge
				addQuads(coords, gridProbe, v, n2, gridSize[v]-n2, w, n1, gridSize[w]-n1, points, edgeList);
					
				// add another face
				addQuads(coords, gridProbe, v, gridSize[v]-n2, gridSize[v], w, n1, gridSize[w]-n1, points, faceList);
				addQuads(coords, gridProbe, v, 0, gridSize[v], w, gridSize[w]-n1, gridSize[w], points, faceList);
					
				// advance the index, if possible
				m0++;
				// Split faces are used in order, so layerSplits must list face indices in
				// ascending order. Once the list runs out, smallLayer keeps an index that m has
				// already passed.
				if(m0<edgeFaceLayers.length)
					smallLayer=edgeFaceLayers[m0];
			}
		}
		
		// the size of the buffer for the face quadrants' array indices
		faceIndexCount=4*faceList.size();
							
		// create the quadrant index buffer for the faces
		faceIndexBuffer=Buffers.newDirectShortBuffer(faceIndexCount);
					
		// fill the buffer with the vertex indices
		corner.putQuads(faceList, faceIndexBuffer);

		// the size of the buffer for the edge quadrants' array indices
		edgeIndexCount=4*edgeList.size();
							
		// create the quadrant index buffer for the curved edges
		edgeIndexBuffer=Buffers.newDirectShortBuffer(edgeIndexCount);
					
		// fill the buffer with the vertex indices
		corner.putQuads(edgeList, edgeIndexBuffer);
	}
	
	/**
	 * Adds quadrilateral facets to a mesh's indices
	 * 
	 * @param coords the index vector shared with the probe, so changing it moves the probe
	 * @param gridProbe the grid point used to locate the grid coordinate points
	 * @param v an outer axis of the rendered coordinates
	 * @param startV the initial index value for the outer axis
	 * @param limitV one-past-the-end index value for the outer axis
	 * @param w an inner axis of the rendered coordinates
	 * @param startW the initial index value for the inner axis
	 * @param limitW one-past-the-end index value for the inner axis
	 * @param points a set of grid coordinates previously arranged for neighbor searches
	 * @param indices the array of indices being constructed
	 */
	private static void addQuads(final int[] coords, final GridPoint gridProbe,
		final int v, final int startV, final int limitV,
		final int w, final int startW, final int limitW,
		final GridPoint[] points, final ArrayList<short[]> indices)
	{
		int i, j;
		for(i=startV; i<limitV; i++)
		{
			coords[v]=i;
			for(j=startW; j<limitW; j++)
			{
				coords[w]=j;
				
				// Corners go (i,j), (i+1,j), (i+1,j+1), (i,j+1) around the cell. Each corner must
				// be a generated surface point, which holds because coords[u] sits on a boundary.
				// A point that is not found would give a negative index. Indices are cast to short
				// and drawn as unsigned shorts, so the mesh must stay under 65536 vertices.
				final short[] quadrilateral=new short[4];
				// corner initialized at origin
				quadrilateral[0]=(short)Arrays.binarySearch(points, gridProbe);
							
				// next corner along v
				coords[v]++;
				quadrilateral[1]=(short)Arrays.binarySearch(points, gridProbe);

				// next corner along w
				coords[w]++;
				quadrilateral[2]=(short)Arrays.binarySearch(points, gridProbe);
				
				// final corner with only w-dimension changed
				coords[v]--;
				quadrilateral[3]=(short)Arrays.binarySearch(points, gridProbe);
				
				// compile all four corners
				indices.add(quadrilateral);
			}
		}
	}
	
	/**
	 * Draws the saved mesh as a solid object
	 * 
	 * @param fill the material of the flat faces
	 * @param strokes the material of the curved edges
	 * @param gl
	 */
	final void draw(final ColorAttribute fill, final ColorAttribute strokes, final GL2 gl)
	{
		// activate OpenGL buffering
		gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);

		// A stride of 0 means tightly packed x, y, z triples. Vertex and normal i share one index,
		// and both index buffers use it.
		gl.glVertexPointer(3, GL2.GL_FLOAT, 0, vertexBuffer);
		gl.glNormalPointer(GL2.GL_FLOAT, 0, normalBuffer);
	
		// select the face material
		fill.applyTo(gl);
		
		// render the flat faces
		gl.glDrawElements(GL2.GL_QUADS, faceIndexCount, GL2.GL_UNSIGNED_SHORT, faceIndexBuffer);
		
		gl.glFlush();
		
		// select the edge material
		strokes.applyTo(gl);
	
		// render the curved edges
		gl.glDrawElements(GL2.GL_QUADS, edgeIndexCount, GL2.GL_UNSIGNED_SHORT, edgeIndexBuffer);

		gl.glFlush();
		
		// turn the buffer off
		gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
		// Both arrays are switched off again so later drawing does not read these buffers.
		gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
	}
}
