/*
 * Builds a 3D mesh for the mixed-SKU view from the panel's data source and draws it through the
 * Renderable callbacks. The constructor takes the largest upper bound on each axis as the overall
 * extent, builds a frame and dimension labels from it, fills six face arrays with 3-unit-thick
 * boxes chosen by the mode index, and wraps it all in a SceneView. Geometry is centred on the
 * origin, so the draw methods shift to the minimum corner while the panel's settings draw.
 * Rotations are written back into the panel.
 */
package app.deck;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;

import app.layout.CubeTopology;
import app.layout.Renderable;
import app.layout.SceneView;
import app.layout.ShapeMesh;
import app.layout.ViewPanel;
import app.license.AppUtils;
import app.pallet2.Term;
import format2.Millimeter;

final class MeshModel implements Renderable {
    /**
     * Frame from ShapeMesh.buildFrame; drawn as the outline and also read, three doubles per face,
     * as the normal for each face array.
     */
    private double[] normalVectors;
    private String[] labels;
    private int[] colors;
    private SceneView scene;
    private double width;
    private double height;
    private double depth;
    /**
     * Six face arrays filled by updateFaces; each box added takes 12 doubles (one quad) in every
     * array, so each case sizes them at 12 times its box count.
     */
    private double[][] triangles;
    private MixedSkuViewPanel panel;

    MeshModel(final MixedSkuViewPanel panel) {
        super();
        this.panel = panel;
        this.labels = null;
        this.scene = null;
        this.triangles = new double[6][];
        final int modeIndex = panel.dataSource.getModeIndex();
        // Each entry holds a (min, max) pair per axis; only the max at index 1 feeds the extent.
        final double[][][] bounds = panel.dataSource.getBounds();
        // overall extent: the largest upper bound on each axis
        final double[] extent = new double[3];
        for (int i = 0; i < bounds.length; ++i) {
            for (int j = 0; j < 3; ++j) {
                extent[j] = Math.max(bounds[i][j][1], extent[j]);
            }
        }
        // Axis 0 is the width, axis 1 the height and axis 2 the depth.
        this.width = extent[0];
        this.depth = extent[2];
        this.height = extent[1];
        this.colors = CubeTopology.colors;
        this.normalVectors = ShapeMesh.buildFrame(this.height, this.width, this.height, this.width, this.depth);
        (this.labels = new String[5])[0] = Millimeter.formatWithDigits(this.depth, 0, 3);
        this.labels[1] = Millimeter.formatWithDigits(this.width, 0, 3);
        this.labels[2] = Millimeter.formatWithDigits(this.height, 0, 3);
        this.labels[3] = this.labels[1];
        this.labels[4] = this.labels[2];
        final double halfWidth = 0.5 * this.width;
        final double halfDepth = 0.5 * this.depth;
        final double halfHeight = 0.5 * this.height;
        panel.settings.setStackHeight(this.depth);
        final double[] lower = new double[3];
        final double[] upper = new double[3];
        final int[] faceIndices = new int[6];
        switch (modeIndex) {
            case 1:
            // Modes 0 and 1 draw one box: a 3-unit plate just below the minimum of the second
            // coordinate, spanning the full width and height.
            case 0:
                for (int k = 0; k < this.triangles.length; ++k) {
                    this.triangles[k] = new double[12];
                }
                ShapeMesh.setVertex(-halfWidth, -halfDepth - 3.0, -halfHeight, lower);
                ShapeMesh.setVertex(halfWidth, -halfDepth, halfHeight, upper);
                ShapeMesh.updateFaces(lower, upper, faceIndices, this.triangles);
                break;
            // Mode 2 adds to that plate a wall 3 units beyond the minimum of the first axis and
            // one 3 units beyond the minimum of the third axis.
            case 2:
                for (int l = 0; l < this.triangles.length; ++l) {
                    this.triangles[l] = new double[36];
                }
                ShapeMesh.setVertex(-halfWidth, -halfDepth - 3.0, -halfHeight, lower);
                ShapeMesh.setVertex(halfWidth, -halfDepth, halfHeight, upper);
                ShapeMesh.updateFaces(lower, upper, faceIndices, this.triangles);
                ShapeMesh.setVertex(-halfWidth - 3.0, -halfDepth - 3.0, -halfHeight - 3.0, lower);
                ShapeMesh.setVertex(-halfWidth, halfDepth, halfHeight, upper);
                ShapeMesh.updateFaces(lower, upper, faceIndices, this.triangles);
                ShapeMesh.setVertex(-halfWidth, -halfDepth - 3.0, -halfHeight - 3.0, lower);
                ShapeMesh.setVertex(halfWidth, halfDepth, -halfHeight, upper);
                ShapeMesh.updateFaces(lower, upper, faceIndices, this.triangles);
                break;
            // Mode 3 keeps the plate and first wall, splits the third-axis wall into pieces left
            // of -60 and right of 60 plus a middle piece starting 128 above the minimum, leaving a
            // 120-wide opening, and adds a wall 3 units past the first-axis maximum.
            case 3:
                for (int n5 = 0; n5 < this.triangles.length; ++n5) {
                    this.triangles[n5] = new double[72];
                }
                ShapeMesh.setVertex(-halfWidth, -halfDepth - 3.0, -halfHeight, lower);
                ShapeMesh.setVertex(halfWidth, -halfDepth, halfHeight, upper);
                ShapeMesh.updateFaces(lower, upper, faceIndices, this.triangles);
                ShapeMesh.setVertex(-halfWidth - 3.0, -halfDepth - 3.0, -halfHeight - 3.0, lower);
                ShapeMesh.setVertex(-halfWidth, halfDepth, halfHeight, upper);
                ShapeMesh.updateFaces(lower, upper, faceIndices, this.triangles);
                ShapeMesh.setVertex(-halfWidth, -halfDepth - 3.0, -halfHeight - 3.0, lower);
                ShapeMesh.setVertex(-60.0, halfDepth, -halfHeight, upper);
                ShapeMesh.updateFaces(lower, upper, faceIndices, this.triangles);
                ShapeMesh.setVertex(-60.0, -halfDepth + 128.0, -halfHeight - 3.0, lower);
                ShapeMesh.setVertex(60.0, halfDepth, -halfHeight, upper);
                ShapeMesh.updateFaces(lower, upper, faceIndices, this.triangles);
                ShapeMesh.setVertex(60.0, -halfDepth - 3.0, -halfHeight - 3.0, lower);
                ShapeMesh.setVertex(halfWidth, halfDepth, -halfHeight, upper);
                ShapeMesh.updateFaces(lower, upper, faceIndices, this.triangles);
                ShapeMesh.setVertex(halfWidth, -halfDepth - 3.0, -halfHeight - 3.0, lower);
                ShapeMesh.setVertex(halfWidth + 3.0, halfDepth, halfHeight, upper);
                ShapeMesh.updateFaces(lower, upper, faceIndices, this.triangles);
                break;
            case 4:
                for (int n6 = 0; n6 < this.triangles.length; ++n6) {
                    // Sized for n boxes plus n - 1 joining walls. For example, 3 bounds give 5
                    // boxes, which is 60 doubles. Empty bounds give a size of 0.
                    this.triangles[n6] = new double[12 * Math.max(0, -1 + 2 * bounds.length)];
                }
                final ArrayList<double[]> lowerCorners = new ArrayList<double[]>();
                final ArrayList<double[]> upperCorners = new ArrayList<double[]>();
                for (int n7 = 0; n7 < bounds.length; ++n7) {
                    final double[][] box;
                    // Each bound becomes a 3-unit plate whose top sits box[2][1] below halfDepth.
                    // For example, with halfDepth 500 and box[2][1] 200 the plate spans 297 to
                    // 300.
                    ShapeMesh.setVertex((box = bounds[n7])[0][0] - halfWidth, halfDepth - 3.0 - box[2][1], box[1][0] - halfHeight, lower);
                    ShapeMesh.setVertex(box[0][1] - halfWidth, halfDepth - box[2][1], box[1][1] - halfHeight, upper);
                    // Copies are kept because lower and upper are reused for the next box and for
                    // the joining walls.
                    lowerCorners.add(AppUtils.cloneDoubles(lower));
                    upperCorners.add(AppUtils.cloneDoubles(upper));
                    ShapeMesh.updateFaces(lower, upper, faceIndices, this.triangles);
                }
                // join each box to the next one with a 3-unit wall
                for (int n8 = 1; n8 < lowerCorners.size(); ++n8) {
                    final double[] previousUpper = upperCorners.get(n8 - 1);
                    final double[] currentLower = lowerCorners.get(n8);
                    // If the previous top lies below the next bottom, the wall sits at the next
                    // plate's minimum first coordinate and runs from 3 below the previous top up
                    // to the next bottom; tops of 300 and a bottom of 497 give 297 to 497.
                    // Otherwise it sits just inside the previous plate's maximum first coordinate.
                    if (previousUpper[1] < currentLower[1]) {
                        lower[0] = currentLower[0];
                        upper[0] = currentLower[0] + 3.0;
                        lower[1] = previousUpper[1] - 3.0;
                        upper[1] = currentLower[1];
                        // The third coordinate spans the previous plate's maximum and the next
                        // plate's minimum, in whichever order they fall.
                        lower[2] = Math.min(previousUpper[2], currentLower[2]);
                        upper[2] = Math.max(previousUpper[2], currentLower[2]);
                        ShapeMesh.updateFaces(lower, upper, faceIndices, this.triangles);
                    } else {
                        lower[0] = previousUpper[0] - 3.0;
                        upper[0] = previousUpper[0];
                        lower[1] = currentLower[1];
                        upper[1] = previousUpper[1] - 3.0;
                        lower[2] = Math.min(previousUpper[2], currentLower[2]);
                        upper[2] = Math.max(previousUpper[2], currentLower[2]);
                        ShapeMesh.updateFaces(lower, upper, faceIndices, this.triangles);
                    }
                }
                break;
            default:
                break;
        }
        this.scene = new SceneView(this.normalVectors, this);
        this.scene.setPickIds(false, this.colors, this.labels);
        this.scene.updateLabels(true);
        // A value range is set only when the data source reports a trailer or shipping load;
        // otherwise it is cleared with nulls.
        if (this.panel.dataSource.hasTrailerOrShipping()) {
            this.scene.setRange(CubeTopology.lowTerm, CubeTopology.highTerm);
            return;
        }
        this.scene.setRange((Term) null, (Term) null);
    }

    @Override
    public final void drawFilled(final GL2 gl2) {
        gl2.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
        ShapeMesh.drawOutline(1, this.normalVectors, gl2);
        // Moves the origin to the minimum corner for the settings' front geometry; the matching
        // translation after it undoes this so later drawing is not offset.
        gl2.glTranslated(-0.5 * this.width, -0.5 * this.depth, -0.5 * this.height);
        this.panel.settings.drawGLFront(gl2);
        gl2.glTranslated(0.5 * this.width, 0.5 * this.depth, 0.5 * this.height);
    }

    @Override
    public final void drawOutlined(final GL2 gl2) {
        gl2.glColor4f(0.8f, 0.8f, 0.8f, 1.0f);
        gl2.glTranslated(-0.5 * this.width, -0.5 * this.depth, -0.5 * this.height);
        this.panel.settings.drawGLBack(gl2);
        gl2.glTranslated(0.5 * this.width, 0.5 * this.depth, 0.5 * this.height);
        // The settings'
        // back geometry is drawn first so the 70%-opaque walls blend over it.
        gl2.glEnable(GL2.GL_BLEND);
        gl2.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
        gl2.glColor4f(0.8f, 0.8f, 0.8f, 0.7f);
        gl2.glColor4f(0.8f, 0.8f, 0.8f, 0.7f);
        // Faces are drawn as quads, three doubles per vertex and four vertices per quad.
        for (int i = 0; i < this.triangles.length; ++i) {
            gl2.glNormal3dv(this.normalVectors, 3 * i);
            final double[] face = this.triangles[i];
            // Each face array must hold a multiple of 12 doubles.
            gl2.glBegin(GL2.GL_QUADS);
            for (int j = 0; j < face.length; j += 3) {
                gl2.glVertex3dv(face, j);
            }
            gl2.glEnd();
        }
        gl2.glFlush();
        // Blending is turned off again so later drawing stays opaque.
        gl2.glDisable(GL2.GL_BLEND);
    }

    /**
     * The panel embeds this overlay as its visible view.
     */
    final ViewPanel getView() {
        return this.scene.getOverlay();
    }

    @Override
    public final void rotate(final double rotationX, final double rotationY) {
        // Stored on the panel because rebuildView turns each new view to these angles.
        this.panel.rotationX = rotationX;
        this.panel.rotationY = rotationY;
        this.scene.setRotation(rotationX, rotationY);
    }
}
