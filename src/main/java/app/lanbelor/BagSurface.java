package app.lanbelor;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;

import app.hardware.ColorAttribute;
import app.layout.CubeTopology;
import app.layout.Renderable;
import app.layout.Renderable2;
import app.layout.SceneView;
import app.layout.ShapeMesh;
import app.layout.ViewPanel;
import format2.Millimeter;

/*
Description: Generator for the surfaces of a bulk bag.
*/
final class BagSurface implements Renderable, Renderable2 {
	// Description: Color of the bag surface
	private ColorAttribute surfaceColor;

	// Description: Color of the bag cover
	private ColorAttribute coverColor;

	// Description: Color of the bag seam
	private ColorAttribute seamColor;

	// Description: The frame of the bag including the bulge
	private double[] outline;

	// Description: The frame of the bag without the bulge
	private double[] footprint;

	// Description: Dimension labels
	private String[] labels;

	// Description: The line colors for the frame
	private int[] lineColors;

	// Description: The overlay showing the dimension labels
	private SceneView labelRenderer;

	// Description: The height of the bulk bag, halved after construction
	private double height;

	// Description: The length of the bulk bag edge along the deck boards, halved after construction
	private double halfLength;

	// Description: The width of the bulk bag edge across the deck boards, halved after construction
	private double halfWidth;

	// Description: Geometry data for the bulk bag
	private BulkBagMesh mesh;

	// Description: The base model for this type of object
	private BulkBag owner;

	/*
	Description: Creates a rendered image of the specified bulk bag from the specified side
	Parameters:
	  bulkBag - source data creating this bulk bag
	  orientation - 0 for the length orientation, 1 for the width orientation
	*/
	BagSurface(final BulkBag bulkBag, final int orientation) {
		// orientation must be 0 or 1; any other value leaves the colors unset. halfLength,
		// halfWidth and height hold full sizes until the end of this constructor, and
		// buildEdgeMesh relies on that.
		owner = bulkBag;
		labels = null;
		mesh = null;
		height = bulkBag.heightField.getValue();

		// Prepare for mesh instantiation
		double dimX = 0.0;
		double dimY = 0.0;

		// Store the model parameters
		if(orientation == 0) {
			// Record mesh parameters, computed for the length-wise bulk
			// bag orientation
			halfLength = bulkBag.lengthField.getValue();
			// dimX and dimY are the outer sizes, each including the bulge on both sides.
			dimX = halfLength + 2.0*bulkBag.lengthBulge;
			halfWidth = bulkBag.widthField.getValue();
			dimY = halfWidth + 2.0*bulkBag.widthBulge;
			surfaceColor = bulkBag.bagColorLength;
			coverColor = bulkBag.coverColorLength;
			seamColor = bulkBag.seamColorLength;

			// Check if mesh construction is necessary
			if(0.0 < bulkBag.widthBulge && bulkBag.lengthMesh == null) {
				// The mesh is built only when widthBulge is positive and no mesh is cached.
				// Otherwise the cached mesh is used, and if that is null, flat sides are drawn.
				bulkBag.lengthMesh = new BulkBagMesh(bulkBag);

				ArrayList<double[]> meshEdge = new ArrayList<double[]>();
				// The first pair bulges along axis 2 and is mirrored along axis 2; the second pair
				// uses axis 0 for both.
				int bufferSize = buildEdgeMesh(bulkBag.lengthBulge, 2, halfLength, 0, halfWidth, meshEdge);

				bulkBag.lengthMesh.buildMesh(0, 2, bufferSize, meshEdge);
				// buildEdgeMesh appends rows, so the list is cleared before it is reused for the
				// other pair.
				meshEdge.clear();
				bufferSize = buildEdgeMesh(bulkBag.widthBulge, 0, halfWidth, 2, halfLength, meshEdge);
				bulkBag.lengthMesh.buildMesh(2, 0, bufferSize, meshEdge);
				meshEdge.clear();
			}

			mesh = bulkBag.lengthMesh;
		} else if(orientation == 1) {
			// The width orientation swaps roles: the width lies along halfLength and the length
			// along halfWidth.
			halfLength = bulkBag.widthField.getValue();
			dimX = halfLength + 2.0*bulkBag.widthBulge;
			halfWidth = bulkBag.lengthField.getValue();
			dimY = halfWidth + 2.0*bulkBag.lengthBulge;
			surfaceColor = bulkBag.bagColorWidth;
			coverColor = bulkBag.coverColorWidth;
			seamColor = bulkBag.seamColorWidth;

			// Check if mesh construction is necessary
			if(0.0 < bulkBag.widthBulge && bulkBag.widthMesh == null) {
				bulkBag.widthMesh = new BulkBagMesh(bulkBag);

				ArrayList<double[]> meshEdge = new ArrayList<double[]>();
				int bufferSize = buildEdgeMesh(bulkBag.widthBulge, 2, halfLength, 0, halfWidth, meshEdge);

				bulkBag.widthMesh.buildMesh(0, 2, bufferSize, meshEdge);
				meshEdge.clear();
				bufferSize = buildEdgeMesh(bulkBag.lengthBulge, 0, halfWidth, 2, halfLength, meshEdge);
				bulkBag.widthMesh.buildMesh(2, 0, bufferSize, meshEdge);
				meshEdge.clear();
			}

			mesh = bulkBag.widthMesh;
		}

		// Create the 3D frames of this object
		outline = ShapeMesh.buildFrame(halfLength, halfWidth, dimX, dimY, height);
		// Passing the plain sizes as the outer sizes gives a frame without bulge, which is used
		// for the seam outline.
		footprint = ShapeMesh.buildFrame(halfLength, halfWidth, halfLength, halfWidth, height);
		lineColors = CubeTopology.lineColors;
		labels = new String[5];
		// Labels use the full sizes, so the halving below must stay after them.
		labels[0] = Millimeter.formatWithDigits(height, 0, 3);
		labels[1] = Millimeter.formatWithDigits(halfWidth, 0, 3);
		labels[2] = Millimeter.formatWithDigits(halfLength, 0, 3);
		labels[3] = Millimeter.formatWithDigits(dimY, 0, 3);
		labels[4] = Millimeter.formatWithDigits(dimX, 0, 3);

		// Halve the dimensions for drawing
		height *= 0.5;
		halfWidth *= 0.5;
		halfLength *= 0.5;
	}

	/*
	Description: Creates a rendered image of the specified bulk bag from the specified side,
	with an overlay for the dimension labels.
	Parameters:
	  bulkBag - source data creating this bulk bag
	  orientation - 0 for the length orientation, 1 for the width orientation
	  notUsed - not used: there for the constructor signature
	*/
	BagSurface(final BulkBag bulkBag, final int orientation, final byte notUsed) {
		this(bulkBag, orientation);

		// Create an overlay to display dimension information
		labelRenderer = new SceneView(outline, this);

		labelRenderer.setPickIds(false, lineColors, labels);
	}

	/*
	Description: Returns the view of the label overlay
	*/
	final ViewPanel getLabelView() {
		return labelRenderer.getOverlay();
	}

	/*
	Description: Draws the seam outline
	Parameters:
	  gl - rendering context
	*/
	public final void drawOutlined(final GL2 gl) {
		ShapeMesh.drawOutlineWith(seamColor, footprint, gl);
	}

	/*
	Description: Draws the cover and the sides of the bag
	Parameters:
	  gl - rendering context
	*/
	public final void drawFilled(final GL2 gl) {
		coverColor.apply(gl);
		ShapeMesh.drawQuad(1, height, -halfWidth, -halfLength,
			halfWidth, halfLength, gl);
		ShapeMesh.drawQuad(-1, -height, -halfWidth, -halfLength,
			halfWidth, halfLength, gl);
		surfaceColor.apply(gl);

		// Without a mesh, draw flat sides
		if(mesh == null) {
			double dim = owner.widthBulge;

			drawEdge(2, halfLength, 0, halfWidth, gl);
			dim = owner.lengthBulge;
			drawEdge(0, halfWidth, 2, halfLength, gl);
		} else {
			// Draw the cached geometry for bag
			final BulkBagMesh bufferData = mesh;

			// Both client states are switched off after drawing, so later draw calls do not read
			// these arrays.
			gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
			// Draw the four sides
			for(int bufferIndex = 0; bufferIndex < 4; ++bufferIndex) {
				gl.glVertexPointer(3, GL2.GL_FLOAT, 0,
					bufferData.faceBuffers[bufferIndex]);
				gl.glNormalPointer(GL2.GL_FLOAT, 0, bufferData.normalBuffers[bufferIndex]);
				gl.glDrawElements(GL2.GL_QUADS, bufferData.indexCounts[bufferIndex],
					GL2.GL_UNSIGNED_SHORT, bufferData.indexBuffers[bufferIndex]);
				gl.glFlush();
			}

			gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
		}
	}

	/*
	Description: Draw both opposite flat sides of one direction
	Parameters:
	  mainBulge - the axis passed to the first quad, negated for the second
	  startDim - the offset of the first side, negated for the second
	  depthAxis - 0 or 2, selects the order of the extents
	  endDim - the half extent of the sides
	  gl - rendering context
	*/
	private void drawEdge(final int mainBulge, final double startDim, final int depthAxis,
		final double endDim, final GL2 gl) {
		// depthAxis 0 and 2 swap the order of the two extents given to drawQuad. The second quad
		// is the opposite side, with its axis and offset negated.
		if(depthAxis == 0) {
			ShapeMesh.drawQuad(mainBulge, startDim, -endDim, -height, endDim, height, gl);

			final int sideBulge =  -mainBulge;

			ShapeMesh.drawQuad(sideBulge, -startDim, -endDim, -height, endDim, height, gl);
		} else {
			ShapeMesh.drawQuad(mainBulge, startDim, -height, -endDim, height, endDim, gl);

			final int sideBulge =  -mainBulge;

			ShapeMesh.drawQuad(sideBulge, -startDim, -height, -endDim, height, endDim, gl);
		}
	}

	/*
	Description: Creates the vertex rows for one bulged side. Each vertex takes
	six values: three for the position and three for the normal.
	Parameters:
	  bulgeAmount - the amount the side of the bag is bulged
	  bulgeAxis - the axis of the bulge
	  endX - the extent along the bulge axis
	  depthAxis - the axis across the side
	  endY - the extent across the side
	  meshEdge - receives one row of values per height sample
	Returns: The number of values in one row
	*/
	private int buildEdgeMesh(double bulgeAmount,
		final int bulgeAxis, double endX,  final int depthAxis,
		double endY, final ArrayList<double[]> meshEdge) {
		// Set up constants for the simulation
		final double originX = 0.5 * endX;
		final double originY = 0.5 * endY;
		final double originZ = 0.5 * height;
		final double sectionRadiusY = originY;
		// Chosen so the bulge peaks at bulgeAmount in the middle. Bulge 10, originY 20 and originZ
		// 24 give a ratio of 10/480; the centre residuals are 8.33 and 12, their product is 100,
		// and its root is 10.
		final double bulgeRatio = (bulgeAmount / originY) / originZ;

		final SurfaceSample[] samplesY = createSamples(bulgeRatio, sectionRadiusY);
		final SurfaceSample[] samplesZ = createSamples(bulgeRatio, originZ);
		final int sensorCount = 6*samplesY.length;
		int sampleRow = samplesZ.length;

		// Rows are added from the last Z sample down to the first.
		while(0 < sampleRow) {
			--sampleRow;

			final SurfaceSample sZ = samplesZ[sampleRow];
			final double[] vertexBufferLine = new double[sensorCount];
			int bufferIndex = 0;

			for(int lateralRow = 0; lateralRow < samplesY.length; ++lateralRow) {
				final SurfaceSample sY = samplesY[lateralRow];

				// Vertex position
				vertexBufferLine[bufferIndex + depthAxis] = sY.value;
				// Axis 1 is up. bulgeAxis and depthAxis must be 0 and 2 in either order, since
				// only components 0 and 2 are divided by the length below.
				vertexBufferLine[bufferIndex + 1] = sZ.value;

				// At the rim a residual is exactly zero, so the surface meets the flat face at
				// originX.
				final double product = sY.residual * sZ.residual;
				final double root = Math.sqrt(product);

				vertexBufferLine[bufferIndex + bulgeAxis] = originX + root;

				// Normal, stored after the position
				final int normalIndex = bufferIndex + 3;
				final double normalBulge = root / (sY.value * sY.value * sZ.residual +
					sZ.value * sZ.value * sY.residual + product);

				vertexBufferLine[normalIndex + bulgeAxis] = normalBulge;

				final double ratio = Math.sqrt(sY.residual / sZ.residual);
				final double normalDepth = sY.value / ratio;

				vertexBufferLine[normalIndex + depthAxis] = normalDepth;

				final double normalUp = sZ.value * ratio;
				final double normalLengthSquared = normalBulge * normalBulge +
					normalDepth * normalDepth + normalUp * normalUp;

				// A zero or non-finite normal falls back to a unit normal along the bulge axis.
				if(normalLengthSquared == 0.0 || Double.isNaN(normalLengthSquared) ||
					Double.isInfinite(normalLengthSquared)) {
					vertexBufferLine[normalIndex + bulgeAxis] = 1.0;
					vertexBufferLine[normalIndex + depthAxis] = 0.0;
					vertexBufferLine[normalIndex + 1] = 0.0;
				} else {
					final double normalLength = Math.sqrt(normalLengthSquared);

					vertexBufferLine[normalIndex + 1] = normalUp / normalLength;
					vertexBufferLine[normalIndex] /= normalLength;
					vertexBufferLine[normalIndex + 2] /= normalLength;
				}

				bufferIndex += 6;
			}

			// Save the vertex buffer line for this sample to the list of buffers
			meshEdge.add(vertexBufferLine);
		}

		// Return the length of a vertex buffer for use in the caller
		return sensorCount;
	}

	/*
	Description: Creates evenly spaced samples from -sectionRadius to sectionRadius,
	with the last array entry at sectionRadius.
	Parameters:
	  bulgeRatio - the ratio applied to the squared position
	  sectionRadius - half the sampled range
	*/
	private SurfaceSample[] createSamples(final double bulgeRatio,
		final double sectionRadius) {
		// Roughly one step per unit of the full range, with at least two steps: radius 20 gives 40
		// steps and 41 samples.
		final int sampleCount = Math.max(2, (int) Math.ceil(sectionRadius * 2.0));
		final SurfaceSample[] samples = new SurfaceSample[sampleCount + 1];
		double position = -sectionRadius;
		final double sectionResidual = bulgeRatio * sectionRadius *
			sectionRadius;

		// The last entry is set directly at the radius, so summing steps cannot miss the edge; the
		// first sample starts exactly at minus the radius.
		samples[sampleCount] = new SurfaceSample(owner, sectionRadius,
			sectionResidual, bulgeRatio);

		final double stepSize = sectionRadius * 2.0 / sampleCount;

		for(int sampleIndex = 0; sampleIndex < sampleCount; ++sampleIndex) {
			samples[sampleIndex] = new SurfaceSample(owner, position,
				sectionResidual, bulgeRatio);
			position += stepSize;

		}
		return samples;
	}

	/*
	Description: Passes the view rotation to the label overlay.
	*/
	public final void rotate(final double originX, final double originZ) {
		// labelRenderer exists only after the three-argument constructor, so this fails on a
		// two-argument instance.
		labelRenderer.setRotation(originX, originZ);
	}
}
