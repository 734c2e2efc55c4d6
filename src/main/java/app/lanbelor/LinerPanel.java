/*
 * Turns a partition type chosen in a combo box into wall geometry for a box liner, a score and a
 * cell size, and persists the choice through two save-file slots. Each type indexes parallel
 * static tables: names, cell sizes, edge templates and two score factors. buildEdges (live combo
 * and caliper) and getEdges (values fixed by the second constructor) both feed buildSegments,
 * which scales template segments into Edge faces and groups them by face type. loadAt adjusts
 * stored partition indices depending on whether a count record has been read.
 */
package app.lanbelor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;

import geom.Sizes;
import app.hardware.ChoiceParameter;
import app.hardware.CountListener;
import app.hardware.Persistent;
import app.hardware.SaveFile;

public final class LinerPanel implements Persistent
{
        /**
         * Item order matches the type constants, so getSelectedIndex is used directly as an index
         * into the static tables; it returns -1 when nothing is selected.
         */
        public JComboBox partitionCombo = new JComboBox(partitionNames);
private ChoiceParameter comboBinding;
        private BoardGradePanel geometry;
        private CountListener secondBinding;

        /**
         * These three are set only by the second constructor and read by getEdges; params holds
         * pitchSize, transversePitchSize, pitch, transversePitch and caliper in that order.
         */
        private double[] params = null;
        private boolean reversed = false;
        private int partitionIndex = 0;

        /**
         * Each per-type table has fifteen slots, one per constant below; a new type needs a slot
         * in each of them and a row in edgeTemplates.
         */
        static private final String[] partitionNames = new String[15];
        static private final int NONE_SELECTED = 0;
        static private final int VERTICAL_PAD = 1;
        static private final int HORIZONTAL_PAD = 2;
        static private final int LONG_Z = 3;
        static private final int SHORT_Z = 4;
        static private final int OMEGA = 5;
        static private final int TWO_PIECE_PARTITION = 6;
        static private final int THREE_PIECE_PARTITION = 7;
        static private final int LINER_CORNER_ABUTTING = 8;
        static private final int LINER_PANEL_ABUTTING = 9;
        static private final int JOINED = 10;
        static private final int DOUBLE_Z = 11;
        static private final int LENGTH_H = 12;
        static private final int WIDTH_H = 13;
        static private final int DOUBLE_OMEGA = 14;

        static private final double[] cellSizes = new double[15];

static
{
	partitionNames[NONE_SELECTED] = "None Selected";
	partitionNames[VERTICAL_PAD] = "Vertical Pad";
	partitionNames[HORIZONTAL_PAD] = "Horizontal Pad";
	partitionNames[LONG_Z] = "Long Z";
	partitionNames[SHORT_Z] = "Short Z";
	partitionNames[OMEGA] = "Omega";
	partitionNames[TWO_PIECE_PARTITION] = "2-Piece 4 Cell Partition";
	partitionNames[THREE_PIECE_PARTITION] = "3-Piece 6 Cell Partition";
	partitionNames[LINER_CORNER_ABUTTING] = "Liner-Corner Abutting";
	partitionNames[LINER_PANEL_ABUTTING] = "Liner-Panel Abutting";
	partitionNames[JOINED] = "Joined Liner";
	partitionNames[DOUBLE_Z] = "Double Z";
	partitionNames[LENGTH_H] = "Length H";
	partitionNames[WIDTH_H] = "Width H";
	partitionNames[DOUBLE_OMEGA] = "Double Omega";

	cellSizes[NONE_SELECTED] = 1;
	cellSizes[VERTICAL_PAD] = 0.12;
	cellSizes[HORIZONTAL_PAD] = 0.2;
	cellSizes[LONG_Z] = 0.26;
	cellSizes[SHORT_Z] = 0.43;
	cellSizes[OMEGA] = 0.49;
	cellSizes[TWO_PIECE_PARTITION] = 0.48;
	cellSizes[THREE_PIECE_PARTITION] = 0.6;
	cellSizes[LINER_CORNER_ABUTTING] = 0.58;
	cellSizes[LINER_PANEL_ABUTTING] = 0.82;
	cellSizes[JOINED] = 0.75;
	cellSizes[DOUBLE_Z] = 1.1;
	cellSizes[LENGTH_H] = 0.83;
	cellSizes[WIDTH_H] = 0.95;
	cellSizes[DOUBLE_OMEGA] = 1.33;

}

        /**
         * One row per type in constant order; row length must be a multiple of five, and the empty
         * NONE_SELECTED row yields no faces. A thickness factor of 2 doubles the caliper for that
         * wall.
         */
        private static final double edgeTemplates[][];

static
{
	final int[] firstCounts = {2, 2, 1};
	final int[] secondCounts = {4, 4, 3};
	// each template is a sequence of tuples: thickness factor, Ax, Ay, Bx, By
	// the points are scaled by the box sizes when the pieces are built
	final double THIRD = 1.0 / 3;

	edgeTemplates = new double[][]
	{
		{ //NONE_SELECTED
		},
		{ //VERTICAL_PAD
			1, -1, 0,  1, 0,
		},
		{ //HORIZONTAL_PAD
			1,  0, -1,  0, 1,
		},
		{ //LONG_Z
			1, -1, 0, -1, 1,
			1, -1, 0,  1, 0,
			1,  1, -1, 1, 0,
		},
		{ //SHORT_Z
			1, -1, 1,  0, 1,
			1,  0, -1, 0, 1,
			1,  0, -1, 1, -1,
		},
		{ //OMEGA
			1, -1, 1, -THIRD, 1,
			1, -THIRD, -1, -THIRD, 1,
			1, -THIRD, -1, THIRD, -1,
			1, THIRD, -1, THIRD, 1,
			1, THIRD, 1, 1, 1,
		},
		{ //TWO_PIECE_PARTITION
			1, -1, 0, 1, 0,
			1, 0, -1, 0, 1,
		},
		{ // THREE_PIECE_PARTITION
			1, -1, 0, 1, 0,
			1, -THIRD, -1, -THIRD, 1,
			1, THIRD, -1, THIRD, 1,
		},
		{ // LINER_CORNER_ABUTTING
			1, -1, 1, 1, 1,
			1, 1, -1, 1, 1,
			1, -1, -1, 1, -1,
			1, -1, -1, -1, 0.9,
		},
		{ // LINER_PANEL_ABUTTING
			1, -1, 1, 1, 1,
			1, 1, -1, 1, 1,
			1, -1, -1, 1, -1,
			1, -1, -1, -1, -0.05,
			1, -1, 0.05, -1, 1,
		},
		{ // JOINED
			1, -1, 1, 1, 1,
			1, 1, -1, 1, 1,
			1, -1, -1, 1, -1,
			1, -1, -1, -1, 1,
		},
		{ // DOUBLE_Z
			2, THIRD, 1, 1, 1,
			1, -THIRD, 1, THIRD, 1,
			1, -THIRD, -1, -THIRD, 1,
			1, THIRD, -1, THIRD, 1,
			1, -THIRD, -1, THIRD, -1,
			2, -1, -1, -THIRD, -1,
		},
		{ // LENGTH_H
			1, -1, -1, -1, 1,
			2, -1, 0, 1, 0,
			1, 1, -1, 1, 1,
		},
		{ // WIDTH_H
			1, -1, 1, 1, 1,
			1, -1, -1, 1, -1,
			2, 0, 1, 0, -1,
		},
		{ // DOUBLE_OMEGA
			1, -1, 1, -THIRD, 1,
			1, -THIRD, -1, -THIRD, 1,
			1, -1, -1, -THIRD, -1,
			2, -THIRD, 0, THIRD, 0,
			1, THIRD, 1, 1, 1,
			1, THIRD, -1, THIRD, 1,
			1, THIRD, -1, 1, -1,
		},
	};
}
        /**
         * Per-type multipliers read by computeScore; index 0 is zero in both.
         */
        private static final double secondFactors[];
        private static final double firstFactors[];

static
{
	secondFactors = new double[15];
	firstFactors = new double[15];

	secondFactors[NONE_SELECTED] = 0;
	secondFactors[VERTICAL_PAD] = 0;
	secondFactors[HORIZONTAL_PAD] = 1;
	secondFactors[LONG_Z] = 1;
	secondFactors[SHORT_Z] = 1;
	secondFactors[OMEGA] = 2;
	secondFactors[TWO_PIECE_PARTITION] = 1;
	secondFactors[THREE_PIECE_PARTITION] = 2;
	secondFactors[LINER_CORNER_ABUTTING] = 2;
	secondFactors[LINER_PANEL_ABUTTING] = 2;
	secondFactors[JOINED] = 2;
	secondFactors[DOUBLE_Z] = 2;
	secondFactors[LENGTH_H] = 2;
	secondFactors[WIDTH_H] = 2;
	secondFactors[DOUBLE_OMEGA] = 2;

	firstFactors[NONE_SELECTED] = 0;
	firstFactors[VERTICAL_PAD] = 1;
	firstFactors[HORIZONTAL_PAD] = 0;
	firstFactors[LONG_Z] = 1;
	firstFactors[SHORT_Z] = 1;
	firstFactors[OMEGA] = 2;
	firstFactors[TWO_PIECE_PARTITION] = 1;
	firstFactors[THREE_PIECE_PARTITION] = 1;
	firstFactors[LINER_CORNER_ABUTTING] = 2;
	firstFactors[LINER_PANEL_ABUTTING] = 2;
	firstFactors[JOINED] = 2;
	firstFactors[DOUBLE_Z] = 2;
	firstFactors[LENGTH_H] = 2;
	firstFactors[WIDTH_H] = 2;
	firstFactors[DOUBLE_OMEGA] = 2;

}
        /**
         * locked turns true on the first count record read by loadAt and is never cleared, so
         * later partition records are taken as stored; seenFirstEvent records whether the latest
         * partition record was shifted up.
         */
        private boolean locked = false;
	private boolean seenFirstEvent = false;

/**
 * Only this constructor sets geometry and the save-file bindings, so buildEdges, loadAt, loadFrom,
 * reset and isDirty need it. The partition is bound to slot 22800 and the count to slot 22801, and
 * loadAt tells them apart by those tags.
 */
public LinerPanel(final CorrugatedBoxPanel boxPanel)
{
	geometry = boxPanel.getDividerCardboard();
	partitionCombo.setPreferredSize(Sizes.of(220, 20));
	partitionCombo.setBackground(Color.WHITE);
	comboBinding = new ChoiceParameter(22800, partitionCombo);
	secondBinding = new CountListener(22801);
	SaveFile.bindSlot(true, 22800, this);
	SaveFile.bindSlot(false, 22801, this);
}

/**
 * Snapshot form for getEdges: keeps a reference to params and sets no geometry or bindings.
 */
public LinerPanel(final double[] params, final boolean reversed, final int partitionIndex)
{
	this.params = params;
	this.reversed = reversed;
	this.partitionIndex = partitionIndex;
}

/**
 * index must lie in 0 to 14.
 */
static public String getLabel(int index)
{
	return partitionNames[index];
}

/**
 * Example: Omega has both factors 2, so firstValue 3, second 4 and scale 0.5 give (6 + 8) * 0.5 =
 * 7. Index 0 and -1 fail the test and return 0.
 */
public final double computeScore(final double firstValue, final double second, final double scale)
{
	double score = 0;
	final int selectedIndex = partitionCombo.getSelectedIndex();
	if( 0 < selectedIndex )
	{
		final double weight = firstFactors[selectedIndex]*firstValue + secondFactors[selectedIndex]*second;
		score = weight * scale;
	}
	return score;
}

public final String getSelectedName()
{
	return (String)partitionCombo.getSelectedItem();
}

/**
 * Needs a selection, since index -1 lies outside cellSizes.
 */
public final double getSelectedSize()
{
	return cellSizes[partitionCombo.getSelectedIndex()];
}

public final double[][] buildEdges(double pitchSize, double transversePitchSize, double pitch,
				   double transversePitch, boolean flipY)
{
	// The caliper comes from geometry for the perimeter of the 2·pitchSize by
	// 2·transversePitchSize rectangle that the template points, running from -1 to 1, are scaled
	// into.
	final double caliper = geometry.caliperFor(4 * (pitchSize + transversePitchSize));
	return buildSegments(pitchSize, transversePitchSize, pitch, transversePitch, flipY, caliper, partitionCombo.getSelectedIndex());
}

public final double[][] getEdges()
{
	// Rebuilds from stored values; params must hold at least five entries.
	return buildSegments(params[0], params[1], params[2], params[3], reversed, params[4], partitionIndex);
}

/**
 * Returns six arrays indexed by Edge type, each packing twelve doubles per face. buckets[0] always
 * gets an array, types 1 to 4 without faces stay null, and index 5 is always an empty array.
 */
private double[][] buildSegments(double pitchSize, double transversePitchSize, double pitch,
				 double transversePitch, boolean flipY, final double caliper,  final int partition)
{
	final ArrayList edgeSegments;
	edgeSegments = new ArrayList();

	final double edgeTemplate[] = edgeTemplates[partition];
	for(int i = 0; i < edgeTemplate.length; i += 5)
	{
		// For example, factor 2 with caliper 0.15 gives a 0.3 wall.
		final double thickness = edgeTemplate[i]*caliper;
		final double ptAx, ptBx;
		final double ptAy, ptBy;
		// Flipping maps A to (Ay, -Bx) and B to (By, -Ax), a quarter turn. Example: Horizontal
		// Pad's 0,-1 to 0,1 becomes A (-1, 0) and B (1, 0), a horizontal wall.
		if( flipY )
		{
			ptAx = edgeTemplate[i + 2];
			ptAy = -edgeTemplate[i + 3];
			ptBx = edgeTemplate[i + 4];
			ptBy = -edgeTemplate[i + 1];
		}
		else
		{
			ptAx = edgeTemplate[i + 1];
			ptAy = edgeTemplate[i + 2];
			ptBx = edgeTemplate[i + 3];
			ptBy = edgeTemplate[i + 4];
		}

		final double lineAx;
		final double lineBx;
		final double lineAy;
		final double lineBy;
		// Equal x means a wall along the second axis; its x decides which side faces are made.
		if( ptAx == ptBx )
		{
			lineAy = transversePitchSize * ptAy;
			lineBy = transversePitchSize * ptBy;
			// At the left boundary only the inward face at thickness - pitchSize is added;
			// pitchSize 10 and thickness 0.2 put it at -9.8.
			if( ptAx == -1 )
			{
				lineAx = -pitchSize;
				lineBx = thickness - pitchSize;
				edgeSegments.add(new Edge(this, Edge.RIGHT_OUTER, lineBx, pitch, transversePitch, lineAy, lineBy));
			}
			else if( ptAx < 1 )
			{
				lineAx = pitchSize * ptAx - thickness * 0.5;
				lineBx = lineAx + thickness;
				edgeSegments.add(new Edge(this, Edge.RIGHT_INNER, lineAx, pitch, transversePitch, lineAy, lineBy));
				edgeSegments.add(new Edge(this, Edge.RIGHT_OUTER, lineBx, pitch, transversePitch, lineAy, lineBy));
			}
			else
			{
				lineAx = pitchSize - thickness;
				lineBx = pitchSize;
				edgeSegments.add(new Edge(this, Edge.RIGHT_INNER, lineAx, pitch, transversePitch, lineAy, lineBy));
			}
		}
		else
		{
			// Otherwise the wall runs along x, and the y branches mirror the x ones. Example:
			// Vertical Pad's -1,0 to 1,0 with pitchSize 10 spans x from -10 to 10 and, for
			// thickness 0.2, puts faces at y -0.1 and 0.1.
			lineAx = pitchSize * ptAx;
			lineBx = pitchSize * ptBx;
			if( ptAy == -1 )
			{
				lineAy = -transversePitchSize;
				lineBy = thickness - transversePitchSize;
				edgeSegments.add(new Edge(this, Edge.BOTTOM_OUTER, lineBy, lineAx, lineBx, pitch, transversePitch));
			}
			else if( ptAy < 1 )
			{
				lineAy = ptAy * transversePitchSize - thickness * 0.5;
				lineBy = lineAy + thickness;
				edgeSegments.add(new Edge(this, Edge.BOTTOM_INNER, lineAy, lineAx, lineBx, pitch, transversePitch));
				edgeSegments.add(new Edge(this, Edge.BOTTOM_OUTER, lineBy, lineAx, lineBx, pitch, transversePitch));
			}
			else
			{
				lineAy = transversePitchSize - thickness;
				lineBy = transversePitchSize;
				edgeSegments.add(new Edge(this, Edge.BOTTOM_INNER, lineAy, lineAx, lineBx, pitch, transversePitch));
			}
		}
		// Each tuple also adds one BOTTOM face covering the wall's footprint, lineAx to lineBx by
		// lineAy to lineBy.
		edgeSegments.add(new Edge(this, Edge.BOTTOM, transversePitch, lineAx, lineBx, lineAy, lineBy));
	}
	final Edge[] edges = new Edge[edgeSegments.size()];
	edgeSegments.toArray(edges);
	// Sorting by type makes each face type one contiguous run, which the grouping loop relies on.
	Arrays.sort(edges);
	final double[][] buckets = new double[6][];
	buckets[5] = new double[0];
	int edgeIndex = 0;
	int lastType = 0;
	int writtenIndex = 0;
	int bucketOffset = 0;
	// The scan starts at 1 and flushes the run from edgeIndex up to bucketIndex whenever the type
	// changes. Example: sorted types 0, 3, 4 give three twelve-value arrays at indices 0, 3 and 4.
	for(int bucketIndex = 1; bucketIndex < edges.length; bucketIndex++)
	{
		if( edges[bucketIndex].type != lastType )
		{
			// a new face type starts here, flush the previous one
			final int edgeCount = bucketIndex - edgeIndex;
			final double[] bucket = new double[12*edgeCount];
			buckets[lastType] = bucket;
			bucketOffset = 0;
			while( edgeIndex < bucketIndex )
			{
				bucketOffset = edges[edgeIndex++].writeTo(bucket, bucketOffset);
			}
			lastType = edges[bucketIndex].type;
		}
	}
	// Flushes the last run; with zero edges this makes buckets[0] an empty array.
	final double[] bucket = new double[12*(edges.length - edgeIndex)];
	buckets[lastType] = bucket;
	bucketOffset = 0;
	while( edgeIndex < edges.length )
	{
		bucketOffset = edges[edgeIndex++].writeTo(bucket, bucketOffset);
	}
	return buckets;
}

        @Override
        public final void loadFrom(final SaveFile file)
		{
			// Hands the file to both bindings' saveTo, partition first.
			comboBinding.saveTo(file);
			secondBinding.saveTo(file);
		}

        @Override
        public final void reset()
		{
			// Only the partition binding is reset; locked and seenFirstEvent keep their values.
			comboBinding.reset();
		}

        @Override
        public final boolean isDirty()
		{
			// Dirty state follows the partition binding alone.
			return comboBinding.isDirty();
		}

        @Override
        public final boolean loadAt(final int tag, final SaveFile file)
		{
			final boolean retCode;
			// Every tag goes to the partition binding first, and its result is what this method
			// returns.
			retCode = comboBinding.loadAt(tag, file);
			if( tag == 22800 )
			{
				if( !locked )
				{
					// until a count record was read, stored indices past Omega, except the last, move up by one
					final int partitionType = partitionCombo.getSelectedIndex();
					// Example: a stored 7 is shown as 8, while 5 and 14 are left alone.
					seenFirstEvent = OMEGA < partitionType && partitionType < DOUBLE_OMEGA;
					if( seenFirstEvent )
					{
						// Combo and binding are both set so they agree on the index.
						partitionCombo.setSelectedIndex(partitionType + 1);
						comboBinding.select(partitionType + 1);
					}
				}
			}
			if( tag == 22801 && !locked)
			{
				// Set before the check, so only the first count record undoes a shift, and a count
				// read before any partition record blocks all later shifts.
				locked = true;
				// a partition read before the count gets its earlier shift taken back
				if( seenFirstEvent )
				{
					final int savedPartition = partitionCombo.getSelectedIndex();
					// Only indices above 6 move back; a stored 7 shifted to 8 returns to 7.
					int valueCount = TWO_PIECE_PARTITION;
					if( valueCount < savedPartition )
					{
						partitionCombo.setSelectedIndex(savedPartition - 1);
						comboBinding.select(savedPartition - 1);
					}
				}
			}
			return retCode;
		}
}
