package app.lanbelor;

import com.jogamp.common.nio.Buffers;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/*
Description: Indexed vertex buffers for vertices and normals.
*/
final class BulkBagMesh {
	// Description: Cached vertex buffers for the four bulged sides
	FloatBuffer[] faceBuffers = new FloatBuffer[4];

	// Description: Normals buffers corresponding to the above vertex buffers
	FloatBuffer[] normalBuffers = new FloatBuffer[4];

	// Description: Index buffers matching the above vertex and normal buffers.
	ShortBuffer[] indexBuffers = new ShortBuffer[4];

	// Description: The number of indices in each index buffer
	int[] indexCounts = new int[4];

	/*
	Description: Creates an empty mesh; the buffers are filled by buildMesh.
	*/
	BulkBagMesh(BulkBag generator) {
	}

	/*
	Description: Fill a pair of opposite sides from an ArrayList of vertex rows.
	Parameters:
	  index - the index of the first side of the pair
	  normalOffset - the axis mirrored for the opposite side
	  bufferSize - the number of values in one row
	  vertexList - bulk bag vertex data
	*/
	final void buildMesh(int index, int normalOffset,
		final int bufferSize, final ArrayList<double[]> vertexList) {
		// The order of these calls matters. Each buildVertexBuffer call mirrors the rows in place,
		// so the index + 1 buffers receive the mirrored side, and the fourth call leaves the rows
		// as they came in.
		faceBuffers[index] = BulkBag.buildVertexBuffer(bufferSize / 2, 0,
			normalOffset, vertexList);
		faceBuffers[index + 1] = BulkBag.buildVertexBuffer(bufferSize / 2, 0,
			normalOffset, vertexList);
		normalBuffers[index] = BulkBag.buildVertexBuffer(bufferSize / 2, 3,
			normalOffset, vertexList);
		normalBuffers[index + 1] = BulkBag.buildVertexBuffer(bufferSize / 2, 3,
			normalOffset, vertexList);

		final int rowSize = bufferSize / 6;
		final int rows = vertexList.size();
		// Each cell takes one quad of four indices: 3 rows of 5 vertices give 2 × 4 quads and 32
		// indices. Indices are cast to short, so one side must stay within 65536 vertices.
		final ShortBuffer indices = Buffers.newDirectShortBuffer(4 *
			(rows - 1) * (rowSize - 1));
		int rowIndex = 0;
		int nextRowIndex = rowSize + 0;
		int i = 0;

		for(int row = 1; row < rows; ++row) {
			for(int lateralIndex = 1; lateralIndex < rowSize; ++lateralIndex) {
				// One quad per block of neighbouring vertices in two rows
				indices.put(i++, (short) rowIndex);
				rowIndex++;
				indices.put(i++, (short) rowIndex);
				indices.put(i++, (short) (nextRowIndex + 1));
				indices.put(i++, (short) nextRowIndex);
				nextRowIndex++;
			}

			// Steps past the last vertex of the row, so both counters start the next row.
			++rowIndex;
			++nextRowIndex;
		}

		// Both sides of the pair share the same indices
		indexCounts[index] = i;
		indexBuffers[index] = indices;
		index++;
		indexCounts[index] = i;
		indexBuffers[index] = indices;
	}
}
