package app.design;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import app.layout.ShapeMesh;
import app.layout3.LoadLayoutPanel;

/**
 * One unit load type of a shipment: the size, weight and stacking limits of a loaded pallet, taken
 * from a design, and the design itself as saved bytes. The mixed truck load editor lists these
 * types; every stack it places refers to one of them by index.
 *
 * length is the vertical size of one unit load (stacks add up lengths); width and depth are the
 * footprint, width lying along the container length when the unit is length oriented. boundsX and
 * boundsY are the pallet base under that footprint, which a unit stacked on top may not exceed.
 */
public final class UnitLoad {

	/** Noun for the packages of each package type code, singular then plural. */
	private static final String[][] packageNames = {
		{ "package", "packages" },
		{ "bag", "bags" },
		{ "block", "blocks" },
		{ "bulk bag", "bulk bags" },
		{ "drum", "drums" },
		{ "pail", "pails" },
		{ "roll", "rolls" },
		{ "RPC", "RPCs" },
		{ "package", "packages" },
		{ "box", "boxes" },
	};

	public String name = "";
	public String comment = "";
	/** Package type code (the package panel codes 1 to 9), 0 when unknown. */
	public int type = 0;
	/** Position in the editor's list of types; -1 for none. */
	public int index = -1;
	/** Weight of one unit load. */
	public double scale = 0.0;
	public double length = 0.0, width = 0.0, depth = 0.0;
	/** Height of the load on the pallet, without the pallet. */
	public double height = 0.0;
	public double boundsX = 0.0, boundsY = 0.0;
	/** Centre of mass of the unit from the middle of its footprint, along width and depth. */
	private double centerX = 0.0, centerY = 0.0;
	/** Edges of the pallet base along the footprint width, from 0 to width. */
	public double[] xSpans = new double[] { 0.0, 0.0 };
	/** Tallest stack of this type, as a length. */
	public double maxSpan = 0.0;
	/** Stack heights, counted in unit loads. */
	public int maxStackHeight = 1, safeStackHeight = 1, calculatedStackHeight = 1;
	/** Stack height limit, as a length. */
	public double stackHeightLimit = 0.0;
	/** Load carried safely by the stack, as a length of stacked units. */
	public double safeLoad = 0.0;
	/** Going above maxStackHeight asks the user first. */
	public boolean exceedAllowed = true;
	/** A stack height above maxStackHeight still has to be confirmed. */
	public boolean needsHeightCheck = true;
	private boolean sideLoad = false;
	private boolean rotatable = false;
	private int unitCount = 0;
	/** The saved design this type was taken from; empty when none. */
	private byte[] design = new byte[0];

	public UnitLoad() {
	}

	/**
	 * Takes the unit load of the current design.
	 */
	public UnitLoad(PalletDesigner host) {
		readDesign(host);
		// The design's own unit load is the only type of a single-load shipment.
		index = 0;
	}

	/**
	 * Takes the unit load of a saved session file. The session is loaded into a designer of its
	 * own; the caller puts the live design's handlers back afterwards.
	 */
	public UnitLoad(File input) throws IOException {
		DataStream stream = new DataStream(input);
		PalletDesigner reader = new PalletDesigner(null);
		reader.loadDesign(input, stream);
		readDesign(reader);
		String fileName = input.getName();
		int dot = fileName.lastIndexOf('.');
		name = dot > 0 ? fileName.substring(0, dot) : fileName;
		comment = input.getAbsolutePath();
		design = java.nio.file.Files.readAllBytes(input.toPath());
	}

	/**
	 * Reads one record of a load layout file: the block that write stores after name, comment and
	 * type.
	 */
	public UnitLoad(String name, String comment, int type, DataStream source) throws IOException {
		this.name = name;
		this.comment = comment;
		this.type = type;
		index = source.readInt();
		length = source.readDouble();
		width = source.readDouble();
		depth = source.readDouble();
		height = source.readDouble();
		boundsX = source.readDouble();
		boundsY = source.readDouble();
		centerX = source.readDouble();
		centerY = source.readDouble();
		maxSpan = source.readDouble();
		scale = source.readDouble();
		maxStackHeight = source.readInt();
		safeStackHeight = source.readInt();
		calculatedStackHeight = source.readInt();
		stackHeightLimit = source.readDouble();
		safeLoad = source.readDouble();
		exceedAllowed = source.readBoolean();
		needsHeightCheck = source.readBoolean();
		sideLoad = source.readBoolean();
		rotatable = source.readBoolean();
		unitCount = source.readInt();
		xSpans = new double[source.readInt()];
		for (int i = 0; i < xSpans.length; i++) {
			xSpans[i] = source.readDouble();
		}
		design = new byte[source.readInt()];
		source.readInto(design);
	}

	private void readDesign(PalletDesigner host) {
		width = host.unitLength();
		depth = host.unitWidth();
		boundsX = host.palletLength();
		boundsY = host.palletWidth();
		// loadHeight already counts the pallet
		length = host.loadHeight();
		height = length - host.getPalletHeight();
		scale = host.getTotalHeight();
		double[] center = host.centerOfGravity();
		if (center != null && center.length >= 2 && !Double.isNaN(center[0] + center[1])
				&& !Double.isInfinite(center[0] + center[1])) {
			centerX = center[0];
			centerY = center[1];
		}
		unitCount = host.getLayerCountTotal();
		xSpans = new double[] { 0.0, width };
		calculatedStackHeight = Math.max(1, host.getLoadsPerStack());
		safeStackHeight = calculatedStackHeight;
		maxStackHeight = calculatedStackHeight;
		stackHeightLimit = maxStackHeight * length;
		safeLoad = stackHeightLimit;
		maxSpan = stackHeightLimit;
		sideLoad = host.isCopyMode();
		rotatable = sideLoad;
		type = host.isWallLayout() ? 9 : 0;
	}

	/**
	 * Writes name, comment, type and a length-prefixed block that the four-argument constructor
	 * reads back.
	 */
	public void write(DataWriter out) throws IOException {
		DataWriter block = new DataWriter();
		block.open();
		block.writeInt(index);
		block.writeDouble(length);
		block.writeDouble(width);
		block.writeDouble(depth);
		block.writeDouble(height);
		block.writeDouble(boundsX);
		block.writeDouble(boundsY);
		block.writeDouble(centerX);
		block.writeDouble(centerY);
		block.writeDouble(maxSpan);
		block.writeDouble(scale);
		block.writeInt(maxStackHeight);
		block.writeInt(safeStackHeight);
		block.writeInt(calculatedStackHeight);
		block.writeDouble(stackHeightLimit);
		block.writeDouble(safeLoad);
		block.writeBoolean(exceedAllowed);
		block.writeBoolean(needsHeightCheck);
		block.writeBoolean(sideLoad);
		block.writeBoolean(rotatable);
		block.writeInt(unitCount);
		block.writeInt(xSpans.length);
		for (int i = 0; i < xSpans.length; i++) {
			block.writeDouble(xSpans[i]);
		}
		block.writeInt(design.length);
		block.writeBytes(design);
		block.close();
		byte[] bytes = block.toByteArray();
		out.writeString(name);
		out.writeString(comment);
		out.writeInt(type);
		out.writeInt(bytes.length);
		out.writeBytes(bytes);
	}

	/**
	 * Returns types with this one appended as a new type, or types itself when a type of the same
	 * name and size is listed already.
	 */
	public UnitLoad[] addTo(UnitLoad[] types, LoadLayoutPanel panel, File file) {
		for (int i = 0; i < types.length; i++) {
			UnitLoad other = types[i];
			if (other.name.equals(name) && other.length == length && other.width == width
					&& other.depth == depth) {
				JOptionPane.showMessageDialog(panel, "Unit load type " + name
						+ " is already listed" + (file != null ? " in " + file.getName() : "") + ".");
				return types;
			}
		}
		UnitLoad[] merged = new UnitLoad[types.length + 1];
		System.arraycopy(types, 0, merged, 0, types.length);
		index = types.length;
		merged[index] = this;
		return merged;
	}

	/**
	 * Drops stack heights that the user confirmed above the calculated one, so they are checked
	 * again.
	 */
	public void update() {
		maxStackHeight = calculatedStackHeight;
		needsHeightCheck = true;
		exceedAllowed = true;
		safeLoad = stackHeightLimit;
	}

	/**
	 * Adds the unit's weight times its centre of mass into centroid (X, Y of the grid; a unit that
	 * is not oriented swaps them) and returns the weight.
	 */
	public double accumulateWeight(boolean oriented, double[] centroid) {
		centroid[0] += scale * (oriented ? centerX : centerY);
		centroid[1] += scale * (oriented ? centerY : centerX);
		return scale;
	}

	/** Whether a fork truck can take the unit from its side as well. */
	public boolean hasSideLoad() {
		return sideLoad;
	}

	/** Whether the unit may be turned by 90 degrees in the container. */
	public boolean isRotatable() {
		return rotatable;
	}

	/** Packages on one unit load. */
	public int countUnits() {
		return unitCount;
	}

	/** Name of the packages, in the singular for a count of 1. */
	public String getLabel(int count) {
		String[] names = packageNames[(type >= 0 && type < packageNames.length) ? type : 0];
		return count == 1 ? names[0] : names[1];
	}

	/** Draws the unit as a filled box, centred at the origin. */
	public void drawBack(GL2 gl) {
		double[] vertices = ShapeMesh.buildBox(depth, width, length);
		gl.glColor3d(0.6, 0.45, 0.25);
		ShapeMesh.drawFaces(vertices, gl);
	}

	/** Draws the twelve edges of the unit's box. */
	public void drawFront(GL2 gl) {
		double[] vertices = ShapeMesh.buildBox(depth, width, length);
		gl.glColor3d(0.0, 0.0, 0.0);
		gl.glBegin(GL.GL_LINES);
		for (int i = 0; i < ShapeMesh.edgeIndices.length; i++) {
			gl.glVertex3dv(vertices, ShapeMesh.edgeIndices[i]);
		}
		gl.glEnd();
	}
}
