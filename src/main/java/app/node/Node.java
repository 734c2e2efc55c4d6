/*
 * Holds one mesh point's position and load vector, and renders it in OpenGL as a cube. The cube
 * sits at position plus ResultView.displayScale times load, minus ResultView.centroid. All nodes
 * share a static value range: call resetBounds, then recordValue on every node, before drawOutput,
 * whose red or blue shade depends on that range. updatePeak and collectEntries turn each node's
 * running peak into PeakMarker entries. copyCoords and expandBounds write coordinates and load
 * into caller-owned arrays of at least three entries.
 */
package app.node;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.util.ArrayList;

public final class Node {
    public static final Color OLIVE = new Color(153, 153, 0);
    /**
     * These float RGBA arrays go to glColor4fv in drawType, where type 1, 2 and 3 pick olive, blue
     * and spring green.
     */
    private static float[] oliveRgba = new float[]{0.6F, 0.6F, 0.0F, 1.0F};
    public static final Color BLUE = new Color(0, 0, 255);
    private static float[] blueRgba = new float[]{0.0F, 0.0F, 1.0F, 1.0F};
    public static final Color SPRING_GREEN = new Color(0, 255, 128);
    private static float[] springGreenRgba = new float[]{0.0F, 1.0F, 0.5F, 1.0F};

    /**
     * These start inverted so the first recordValue sets both; they are static, so one range spans
     * every node.
     */
    private static double globalMax = -Float.MAX_VALUE;
    private static double globalMin = Float.MAX_VALUE;
    private int type = 0;  // 0 = none, otherwise displayed color: 1=olive, 2=blue, 3=springGreen
    public double x;
    public double y;
    public double z;
    private double loadX = 0.0D;
    public double loadY = 0.0D;
    private double loadZ = 0.0D;
    private double peakValue = 0.0D;
    private double lastValue = 0.0D;
    public boolean enabled = true; // Node is included when collecting peak markers

    public Node(int type, double x, double y, double z, double loadX, double loadY, double loadZ, boolean enabled) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.z = z;
        this.loadX = loadX;
        this.loadY = loadY;
        this.loadZ = loadZ;
        this.enabled = enabled;
        if(12000.0D < this.loadY) {
            System.out.println("trace");
        }
    }

    /**
     * Compares exactly, per axis; index 0, 1 and 2 mean x, y and z.
     */
    final boolean[] differsFrom(Node other) {
        boolean[] result = new boolean[3];
        result[0] = this.x != other.x;
        result[1] = this.y != other.y;
        result[2] = this.z != other.z;
        return result;
    }

    /**
     * Call before a new round of recordValue so old extremes don't stretch the colour range.
     */
    public static void resetBounds() {
        globalMax = -Float.MAX_VALUE;
        globalMin = Float.MAX_VALUE;
    }

    public final void recordValue(double value) {
        this.lastValue = value;
        globalMax = Math.max(value, globalMax);
        globalMin = Math.min(value, globalMin);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(").append(this.x).append(", ").append(this.y).append(", ").append(this.z).append(") ").append(this.loadY);
        return sb.toString();
    }

    /**
     * Peak starts at 0, so a node never given a positive value, or disabled, adds no marker.
     */
    final void collectEntries(ArrayList<PeakMarker> list) {
        if(this.enabled && 0.0D < this.peakValue) {
            list.add(new PeakMarker(this.peakValue, this));
        }
    }

    /**
     * Keeps a running maximum that starts at 0, so negative values never change it.
     */
    final void updatePeak(double value) {
        this.peakValue = Math.max(value, this.peakValue);
    }

    final void drawVertex(GL2 gl) {
        // Each axis is coordinate + scale * load - centroid; for x=2, loadX=0.5, scale 10 and
        // centroid 1 this gives 2+5-1=6.
        gl.glVertex3d(this.x + ResultView.displayScale * this.loadX - ResultView.centroid[0], this.y + ResultView.displayScale * this.loadY - ResultView.centroid[1], this.z + ResultView.displayScale * this.loadZ - ResultView.centroid[2]);
    }

    final double[] getScaledPosition() {
        return new double[]{this.x + ResultView.displayScale * this.loadX - ResultView.centroid[0], this.y + ResultView.displayScale * this.loadY - ResultView.centroid[1], this.z + ResultView.displayScale * this.loadZ - ResultView.centroid[2]};
    }

    /**
     * The alpha of 0.3 makes the green cube translucent over what is behind it.
     */
    final void drawHighlight(GL2 gl) {
        gl.glColor4f(0.0F, 1.0F, 0.0F, 0.3F);
        ResultView.drawCube(this.getScaledPosition(), gl);
    }

    final boolean drawOutput(GL2 gl) {
        boolean hasValue;
        // A value of exactly 0 draws nothing; the return says whether a cube was drawn.
        if(hasValue = 0.0D != this.lastValue) {
            double ratio;
            if(0.0D < this.lastValue) {
                // For 5 against a max of 10, ratio 0.5 gives red 0.75; ratios above 0.99 snap to
                // 1, so red spans 0.5 to 1.
                ratio = this.lastValue / globalMax;
                if(0.99D < ratio) {
                    ratio = 1.0D;
                }

                gl.glColor4d(0.5D * (ratio + 1.0D), 0.0D, 0.0D, 1.0D);
            } else {
                // A negative value divided by the negative minimum gives a positive ratio; -2
                // against -8 gives 0.25, so blue is 0.625.
                ratio = this.lastValue / globalMin;
                if(0.99D < ratio) {
                    ratio = 1.0D;
                }

                gl.glColor4d(0.0D, 0.0D, 0.5D * (ratio + 1.0D), 1.0D);
            }

            ResultView.drawCube(this.getScaledPosition(), gl);
        }

        return hasValue;
    }

    final boolean drawType(GL2 gl) {
        boolean hasType;
        // A nonzero type other than 1 to 3 sets no colour, so its cube uses whatever colour GL
        // last had.
        if(hasType = this.type != 0) {
            if(this.type == 1) {
                gl.glColor4fv(oliveRgba, 0);
            } else if(this.type == 2) {
                gl.glColor4fv(blueRgba, 0);
            } else if(this.type == 3) {
                gl.glColor4fv(springGreenRgba, 0);
            }

            ResultView.drawCube(this.getScaledPosition(), gl);
        }

        return hasType;
    }

    /**
     * Fills dstCoords and dstLoadCoords, then copies their first three entries into dstAllCoords
     * and dstLoadValues.
     */
    final void copyCoords(double[] dstCoords, double[] dstAllCoords, double[] dstLoadCoords, double[] dstLoadValues) {
        dstCoords[0] = this.x;
        dstCoords[1] = this.y;
        dstCoords[2] = this.z;
        System.arraycopy(dstCoords, 0, dstAllCoords, 0, 3);
        dstLoadCoords[0] = this.loadX;
        dstLoadCoords[1] = this.loadY;
        dstLoadCoords[2] = this.loadZ;
        System.arraycopy(dstLoadCoords, 0, dstLoadValues, 0, 3);
    }

    /**
     * A value that sets a new minimum is not also tested against the maximum.
     */
    private static void updateBounds(double _coord, int component, double[] _min, double[] _max) {
        if(_coord < _min[component]) {
            _min[component] = _coord;
        } else if(_max[component] < _coord) {
            _max[component] = _coord;
        }
    }

    /**
     * Position widens the all-node box and the load vector widens the load box; index 0 to 2 is
     * the axis.
     */
    final void expandBounds(double[] outAllNodeMins, double[] outAllNodeMaxs, double[] outLoadMins, double[] outLoadMaxs) {
        updateBounds(this.x, 0, outAllNodeMins, outAllNodeMaxs);
        updateBounds(this.y, 1, outAllNodeMins, outAllNodeMaxs);
        updateBounds(this.z, 2, outAllNodeMins, outAllNodeMaxs);
        updateBounds(this.loadX, 0, outLoadMins, outLoadMaxs);
        updateBounds(this.loadY, 1, outLoadMins, outLoadMaxs);
        updateBounds(this.loadZ, 2, outLoadMins, outLoadMaxs);
    }
}
