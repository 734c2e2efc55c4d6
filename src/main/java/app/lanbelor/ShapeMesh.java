/*
 * Builds and draws a 3D model made of rectangular slabs, using the dimensions, thickness, style
 * and colour settings read from a CorrugatedBoxPanel. The private constructor picks colours and
 * outer sizes by kind, then dispatches on the style index to builder methods. Those builders
 * append Cube pieces to faces and six-number line segments to frontTriangles and backTriangles.
 * When building ends, each Cube is moved by kind, vertices are counted, the float buffers are
 * sized and then filled, with the collected segments written first and Cube output after.
 * drawFilled and drawOutlined replay those buffers through GL2 in immediate mode, while rotate and
 * getMesh pass view work to the SceneView.
 */
package app.lanbelor;

import app.hardware.ColorAttribute;
import app.layout.Cube;
import app.layout.CubeTopology;
import app.layout.Renderable;
import app.layout.Renderable2;
import app.layout.SceneView;
import app.layout.ViewPanel;
import app.layout2.Vertex;
import format2.Millimeter;
import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * All geometry is produced during construction, and no method here rebuilds it; rotate only
 * changes the SceneView's rotation. faces holds only Cube objects (the final passes cast it to
 * ArrayList<Cube>), and the two segment lists hold only double[6] arrays in {x0, y0, z0, x1, y1,
 * z1} order. Builders depend on the half sizes and unit fields being set before the style switch
 * runs.
 */
final class ShapeMesh implements Renderable, Renderable2 {
    private SceneView mesh;
    private ColorAttribute topMaterial;
    private ColorAttribute sideMaterial;
    private ColorAttribute frontMaterial;
    private ColorAttribute backMaterial;
    /**
     * Six quad vertex arrays, three floats per vertex. drawFilled pairs slot n with normal triple
     * n of CorrugatedBoxPanel.FACE_NORMALS. Each slot is sized from the per-slot counts that
     * Cube.advance gathers and is then filled by Cube.fillBuffers.
     */
    private float[][] vertexBuffers;
    /**
     * Print geometry from printOptions.buildPrintVertices, indexed like vertexBuffers, and
     * individual entries may be null. It stays null unless computeShadow ran with a nonzero
     * shadeMode and kind 0 or 1. Each call overwrites the previous one, so only the last builder
     * call that reaches computeShadow counts.
     */
    private double[][] shadowVertices;
    /**
     * Line vertices for slot 1: all frontTriangles segments first, then whatever the Cubes write
     * after the offset writeVertices returned. drawOutlined draws these with sideMaterial.
     */
    private float[] edgeVerts;
    /**
     * Line vertices for slot 2: backTriangles segments first, then Cube output at the returned
     * offset. drawOutlined draws these with frontMaterial, before the slot 1 lines.
     */
    private float[] outlineVerts;
    /**
     * Selects the colour set and outer sizes, the axis order in writeVertices, and the argument
     * order in computeShadow, and it is passed to each Cube's applyMove. Only 0 and 1 have their
     * own branches. Any other value takes the secondary colours with no backMaterial.
     */
    private int kind;
    private boolean mirrored;
    int variant;
    /**
     * Selected index of the print options combo, read once in the constructor. Zero turns
     * computeShadow into a no-op, so shadowVertices stays null and drawFilled skips the print
     * pass.
     */
    private int shadeMode;
    double width;
    double height;
    double depth;
    private double halfWidth;
    private double halfHeight;
    private double halfDepth;
    private double[] corners;
    private int[] indices;
    /**
     * Material thickness from the panel's material selector. Nearly every offset in the builders
     * is a multiple of it (halfUnit, twoUnits, 3 or 4 units), so a zero thickness collapses slabs
     * and bevels to zero width.
     */
    private double unit;
    private double halfUnit;
    private double twoUnits;
    /**
     * Cube pieces in the order they were added. A turned copy only appears if it is added as well,
     * which addChild and the explicit faces.add calls do. Pieces that are built but never added,
     * such as some bottom blocks, are not drawn.
     */
    private ArrayList faces;
    // line segments, each stored as {x0, y0, z0, x1, y1, z1}
    private ArrayList frontTriangles;
    /**
     * Receives segments only from buildRoofSection's mirrored path with extended false. Those
     * segments end up in outlineVerts rather than edgeVerts.
     */
    private ArrayList backTriangles;
    final CorrugatedBoxPanel owner;

    /**
     * Reads every setting from ref, builds the geometry for the selected style, and packs it into
     * GL buffers. It also writes insideLabels and outsideLabels back onto ref as a side effect.
     * The style switch must finish before the counting pass, because the buffers are sized from
     * faces and the segment lists as they stand at that point.
     */
    private ShapeMesh(final CorrugatedBoxPanel ref, boolean flag, int kind) {
        this.mirrored = false;
        this.variant = 0;
        this.shadeMode = 0;
        this.width = 0.0;
        this.height = 0.0;
        this.depth = 0.0;
        this.faces = new ArrayList();
        this.frontTriangles = new ArrayList();
        this.backTriangles = new ArrayList();
        this.owner = ref;
        this.vertexBuffers = new float[6][];
        this.shadowVertices = null;
        this.kind = kind;
        this.mirrored = flag;
        // unit, halfUnit and twoUnits must be set before any builder runs, because every builder
        // reads them for slab thickness and bevel offsets.
        this.unit = ref.materialSelector.getThickness();
        this.halfUnit = 0.5 * this.unit;
        this.twoUnits = 2.0 * this.unit;
        this.shadeMode = ref.printOptions.combo.getSelectedIndex();
        final double innerDepth = ref.depthField.getValue();
        final double outerDepth = ref.outerDepthField.getValue();
        // Only the corner frame and the inside labels use these rotated dimensions. The slab
        // geometry below uses the unrotated field values and relies on applyMove(kind) to reorient
        // each Cube afterwards.
        final double[] dimensions = Vertex.rotateByKind(ref.widthField.getValue(), innerDepth, ref.heightField.getValue(), kind);
        double outerBreadth = 0.0;
        double outerLength = 0.0;
        ColorAttribute frontMaterial = null;
        ColorAttribute backMaterial = null;
        ColorAttribute topMaterial = null;
        ColorAttribute sideMaterial = null;
        // Kind 1 swaps the outer width and height relative to kind 0, so outerBreadth and
        // outerLength follow the rotated inner axes. The default branch leaves backMaterial null
        // and both outer sizes at 0.0.
        switch (kind) {
            case 0: {
                topMaterial = ref.primaryFillColor;
                sideMaterial = ref.primaryEdgeColor;
                frontMaterial = ref.primaryLineColor;
                backMaterial = ref.primaryPrintColor;
                outerBreadth = ref.outerWidthField.getValue();
                outerLength = ref.outerHeightField.getValue();
                break;
            }
            case 1: {
                topMaterial = ref.secondaryFillColor;
                sideMaterial = ref.secondaryEdgeColor;
                frontMaterial = ref.secondaryLineColor;
                backMaterial = ref.secondaryPrintColor;
                outerBreadth = ref.outerHeightField.getValue();
                outerLength = ref.outerWidthField.getValue();
                break;
            }
            // backMaterial stays null here. drawFilled only uses it when shadowVertices is
            // non-null, and computeShadow only sets that for kinds 0 and 1, so this kind never
            // reaches the null material.
            default: {
                topMaterial = ref.secondaryFillColor;
                sideMaterial = ref.secondaryEdgeColor;
                frontMaterial = ref.secondaryLineColor;
                break;
            }
        }
        this.topMaterial = topMaterial;
        this.sideMaterial = sideMaterial;
        this.frontMaterial = frontMaterial;
        this.backMaterial = backMaterial;
        this.corners = app.layout.ShapeMesh.buildFrame(dimensions[2], dimensions[0], dimensions[2], dimensions[0], dimensions[1]);
        this.indices = CubeTopology.LABEL_INDICES;
        // The two label sets are stored on the panel. The public constructor later picks one of
        // them according to the outside checkbox.
        ref.insideLabels = formatCoordinates(innerDepth, dimensions[0], dimensions[2]);
        ref.outsideLabels = formatCoordinates(outerDepth, outerLength, outerBreadth);
        this.mesh = new SceneView(this.corners, this);
        this.variant = ref.styleCombo.getSelectedIndex();
        // The half sizes are the base for every builder's coordinates. The geometry is centred on
        // the origin, running from -half to +half on each axis before applyMove is applied.
        this.width = ref.widthField.getValue();
        this.halfWidth = 0.5 * this.width;
        this.height = ref.heightField.getValue();
        this.halfHeight = 0.5 * this.height;
        this.depth = ref.depthField.getValue();
        this.halfDepth = 0.5 * this.depth;
        // Style index from the panel. Values with no case (for example 0, 6, 7, 12, 13, 18, 19)
        // build nothing, so faces and both segment lists stay empty and every buffer ends up zero
        // length.
        switch (this.variant) {
            case 1: {
                final Cube[] sideBlocks = this.createDefaultBlocks();
                final Cube back = this.createBlock(4);
                final Cube front = this.createBlock(0);
                // Mirrored style 1 lowers the front's top by one unit. It then adds rims, a cap,
                // an eave flap on the back and a gable flap on its turned copy, plus side flaps
                // sized min(halfHeight, halfWidth). Join slabs tie the two flaps together one unit
                // below the top.
                if (this.mirrored) {
                    front.setCoord(3, this.halfDepth - this.unit);
                    this.addFrame(sideBlocks);
                    this.buildCap(this.halfWidth - this.unit, -this.halfDepth + this.twoUnits, this.halfDepth - this.unit, this.halfHeight - this.unit);
                    this.buildEave(this.halfHeight, back);
                    final Cube backCopy = back.turn(4);
                    this.faces.add(backCopy);
                    this.buildGable(this.halfHeight, backCopy);
                    this.addSideFace(Math.min(this.halfHeight, this.halfWidth), front);
                    final Cube frontCopy = front.turn(0);
                    this.faces.add(frontCopy);
                    this.addJoinFaces(this.halfDepth - this.unit, back, backCopy);
                    this.addSymmetricPlane(this.halfWidth - this.unit, this.halfDepth - this.twoUnits, this.halfHeight - this.unit);
                    break;
                }
                // Non-mirrored style 1 colours the back edges before turning it, then bevels the
                // two side blocks. addSideQuad marks the near ends of the first block and
                // addInnerQuad marks the far ends of its copy.
                back.setColor(2, 1);
                back.setColor(6, 1);
                final Cube leftFlap = sideBlocks[0].turn(2);
                final Cube rightFlap = sideBlocks[1].turn(2);
                this.addSideQuad(1, 0, leftFlap);
                this.addSideQuad(1, 4, leftFlap);
                this.addInnerQuad(1, 0, rightFlap);
                this.addInnerQuad(1, 4, rightFlap);
                this.faces.add(leftFlap);
                this.faces.add(rightFlap);
                this.faces.add(front.turn(0));
                this.faces.add(back.turn(4));
                break;
            }
            // Style 2 always uses the cap and wedge outline, marks faces and edges on the back and
            // front, and then requests print geometry for the same rectangle the cap spans.
            case 2: {
                final Cube[] sideBlocks = this.createDefaultBlocks();
                final Cube back = this.createBlock(4);
                final Cube front = this.createBlock(0);
                this.addFrame(sideBlocks);
                this.buildCap(this.halfWidth - this.unit, -this.halfDepth + this.twoUnits, this.halfDepth, this.halfHeight - this.unit);
                this.buildWedge(this.halfWidth - this.unit, this.halfDepth, this.halfHeight - this.unit);
                back.setFace(5, 1);
                front.setFace(1, 1);
                back.setFace(3, 1);
                back.setColor(2, 1);
                back.setColor(6, 1);
                back.setColor(10, 1);
                front.setFace(3, 1);
                front.setColor(1, 1);
                this.faces.add(back.turn(4));
                this.faces.add(front.turn(0));
                this.computeShadow(this.halfWidth - this.unit, -this.halfDepth + this.twoUnits, this.halfDepth, this.halfHeight - this.unit);
                break;
            }
            case 3: {
                // Style 3 insets everything: the side blocks are two units narrower and one unit
                // shorter, and the back and front walls are one unit thick, placed two units in
                // from the x ends. For example, with halfWidth 10 and unit 1 the back wall spans x
                // from -8 to 8.
                final Cube[] sideBlocks = this.createBlockPair(this.halfWidth - this.twoUnits, this.halfHeight - this.unit);
                final Cube back = new Cube(-this.halfWidth + this.twoUnits, this.halfWidth - this.twoUnits, -this.halfDepth, this.halfDepth - this.unit, -this.halfHeight + this.unit, -this.halfHeight + this.twoUnits);
                back.setColor(2, 1);
                back.setColor(6, 1);
                back.setFace(4, 1);
                this.addChild(4, back);
                final Cube front = new Cube(-this.halfWidth + this.twoUnits, -this.halfWidth + 3.0 * this.unit, -this.halfDepth, this.halfDepth - this.unit, -this.halfHeight + this.unit, this.halfHeight - this.unit);
                front.setFace(0, 1);
                this.addChild(0, front);
                if (this.mirrored) {
                    this.addEdgeFrame(this.halfWidth - this.twoUnits, this.halfHeight - this.unit, sideBlocks);
                    this.buildCap(this.halfWidth - 3.0 * this.unit, -this.halfDepth + this.twoUnits, this.halfDepth - this.unit, this.halfHeight - this.twoUnits);
                    this.buildWedge(this.halfWidth - 3.0 * this.unit, this.halfDepth - this.unit, this.halfHeight - this.twoUnits);
                    back.setFace(5, 1);
                    front.setFace(1, 1);
                    back.setFace(3, 1);
                    back.setColor(2, 1);
                    back.setColor(6, 1);
                    back.setColor(10, 1);
                    front.setFace(3, 1);
                    front.setColor(1, 1);
                    this.faces.add(back.turn(4));
                    this.faces.add(front.turn(0));
                    this.computeShadow(this.halfWidth - 3.0 * this.unit, -this.halfDepth + this.twoUnits, this.halfDepth - this.unit, this.halfHeight - this.twoUnits);
                    break;
                }
                // Non-mirrored style 3 replaces the cap with a slope whose height comes from the
                // panel's minimum height.
                this.buildSlope(this.owner.getMinHeight());
                break;
            }
            case 4: {
                // Step height is the larger of halfHeight + 0.5 and 1.125 × halfHeight, capped at
                // height - unit. With height 20 and unit 1 this gives max(10.5, 11.25) = 11.25,
                // well under 19. With height 2 it gives max(1.5, 1.125) = 1.5, which the cap cuts
                // to 1.
                this.buildEdgeStep(2, Math.min(Math.max(this.halfHeight + 0.5, 1.125 * this.halfHeight), this.height - this.unit));
                break;
            }
            case 5: {
                this.buildEdgeStep(3, this.height);
                break;
            }
            case 8: {
                this.buildStep(this.depth);
                break;
            }
            case 9: {
                this.buildStep(this.owner.getMinHeight());
                break;
            }
            // Style 10 builds a lower band up to minHeight above the bottom. The top is then
            // either capped (mirrored) or given a matching upper band mirrored about the centre
            // (non-mirrored).
            case 10: {
                final double minHeight = this.owner.getMinHeight();
                final Cube frontPanel = new Cube(this.halfWidth - this.unit, this.halfDepth - this.unit, this.halfHeight - this.twoUnits);
                frontPanel.setCoord(1, -this.halfWidth + this.twoUnits);
                frontPanel.setColor(2, 1);
                frontPanel.setColor(3, 1);
                frontPanel.setFace(0, 1);
                final Cube backPanel = new Cube(this.halfWidth - this.unit, this.halfDepth - this.unit, this.halfHeight - this.twoUnits);
                backPanel.setCoord(5, -this.halfHeight + 3.0 * this.unit);
                backPanel.setFace(4, 1);
                // Height of the lower band's top edge. With halfDepth 10 and minHeight 4 it is -6,
                // which is four units above the bottom face at -10.
                final double lowerLevel = -this.halfDepth + minHeight;
                final Cube lowerSide = new Cube(-this.halfWidth, -this.halfWidth + this.unit, -this.halfDepth, lowerLevel, -this.halfHeight + this.unit, this.halfHeight - this.unit);
                lowerSide.setFace(0, 1);
                lowerSide.setFace(3, 1);
                lowerSide.setColor(1, 1);
                this.addChild(0, lowerSide);
                this.addLinesZ(-this.halfWidth, this.halfWidth, lowerLevel, lowerSide.getCoord(4), lowerSide.getCoord(5), this.frontTriangles);
                this.addLinesZ(-this.halfWidth + this.unit, this.halfWidth - this.unit, lowerLevel, -this.halfHeight + this.twoUnits, this.halfHeight - this.twoUnits, this.frontTriangles);
                final Cube lowerBack = this.createBlock(4);
                lowerBack.setCoord(3, lowerLevel);
                lowerBack.setMode(1);
                lowerBack.setFace(2, 0);
                lowerBack.markFace(3, 1);
                lowerBack.setColor(2, 1);
                lowerBack.setColor(6, 1);
                this.addSideQuad(2, 3, lowerBack);
                this.addSideQuad(2, 7, lowerBack);
                final Cube lowerFront = lowerBack.turn(4);
                this.faces.add(lowerFront);
                this.addSideQuad(2, 2, lowerFront);
                this.addSideQuad(2, 6, lowerFront);
                final Cube bottom = this.createBlock(2);
                bottom.markFace(2, 1);
                final double lowerEdge = lowerBack.getCoord(5);
                // The strip runs from the left end to at most the centre line. With halfWidth 10
                // and depth 6 the limit is min(-4, 0) = -4, and with depth 15 it is clamped to 0,
                // so the strip and its turned copy never overlap.
                final double lowerLimit = Math.min(-this.halfWidth + this.depth, 0.0);
                final Cube lowerStrip = new Cube(-this.halfWidth, lowerLimit, -this.halfDepth + this.unit, lowerLevel, lowerEdge, lowerEdge + this.unit);
                lowerStrip.setFace(3, 1);
                lowerStrip.setFace(1, 1);
                lowerStrip.setColor(10, 1);
                lowerStrip.markFace(1, 1);
                // The second call mirrors the first about x = 0 by negating the limit, so the two
                // gaps in the line pair stay symmetric.
                this.addLinesX(-this.halfWidth + this.unit, lowerLimit, lowerLevel, lowerEdge + this.unit, -lowerEdge - this.unit, this.frontTriangles);
                this.addLinesX(-lowerLimit, this.halfWidth - this.unit, lowerLevel, lowerEdge + this.unit, -lowerEdge - this.unit, this.frontTriangles);
                this.faces.add(lowerStrip);
                this.addSideQuad(2, 11, lowerStrip);
                final Cube lowerStripBack = lowerStrip.turn(4);
                this.faces.add(lowerStripBack);
                this.addSideQuad(2, 10, lowerStripBack);
                final Cube lowerStripSide = lowerStrip.turn(0);
                this.faces.add(lowerStripSide);
                this.addInnerQuad(2, 11, lowerStripSide);
                final Cube lowerStripCorner = lowerStripSide.turn(4);
                this.faces.add(lowerStripCorner);
                this.addInnerQuad(2, 10, lowerStripCorner);
                // The mirrored path adds the cap slab to faces itself, because buildCap only
                // returns it. Print geometry comes from addSymmetricPlane over the same rectangle.
                if (this.mirrored) {
                    frontPanel.setFace(3, 1);
                    frontPanel.setColor(1, 1);
                    backPanel.setFace(3, 1);
                    backPanel.setColor(10, 1);
                    final Cube cap = this.buildCap(this.halfWidth - this.twoUnits, -this.halfDepth + this.unit, this.halfDepth - this.unit, this.halfHeight - 3.0 * this.unit);
                    this.buildWedge(this.halfWidth - this.twoUnits, this.halfDepth - this.unit, this.halfHeight - 3.0 * this.unit);
                    this.faces.add(cap);
                    this.addSymmetricPlane(this.halfWidth - this.twoUnits, this.halfDepth - this.unit, this.halfHeight - 3.0 * this.unit);
                } else {
                    // Mirror of lowerLevel about the centre. With halfDepth 10 and minHeight 4 the
                    // upper band starts at 6.
                    final double upperLevel = this.halfDepth - minHeight;
                    final Cube upperSide = new Cube(-this.halfWidth, -this.halfWidth + this.unit, upperLevel, this.halfDepth, -this.halfHeight + this.unit, this.halfHeight - this.unit);
                    upperSide.setFace(0, 1);
                    upperSide.setFace(2, 1);
                    upperSide.setColor(0, 1);
                    this.addChild(0, upperSide);
                    this.addLinesZ(-this.halfWidth, this.halfWidth, upperLevel, upperSide.getCoord(4), upperSide.getCoord(5), this.frontTriangles);
                    this.addLinesZ(-this.halfWidth + this.unit, this.halfWidth - this.unit, upperLevel, -this.halfHeight + this.twoUnits, this.halfHeight - this.twoUnits, this.frontTriangles);
                    final Cube upperBack = this.createBlock(4);
                    upperBack.setCoord(2, upperLevel);
                    upperBack.setMode(1);
                    upperBack.setFace(3, 0);
                    upperBack.markFace(2, 1);
                    upperBack.setColor(2, 1);
                    upperBack.setColor(6, 1);
                    this.addSideQuad(2, 3, upperBack);
                    this.addSideQuad(2, 7, upperBack);
                    final Cube upperFront = upperBack.turn(4);
                    this.faces.add(upperFront);
                    this.addSideQuad(2, 2, upperFront);
                    this.addSideQuad(2, 6, upperFront);
                    final Cube top = this.createBlock(3);
                    top.markFace(3, 1);
                    final double upperEdge = upperBack.getCoord(5);
                    final double upperLimit = Math.min(-this.halfWidth + this.depth, 0.0);
                    final Cube upperStrip = new Cube(-this.halfWidth, upperLimit, upperLevel, this.halfDepth - this.unit, upperEdge, upperEdge + this.unit);
                    upperStrip.setFace(2, 1);
                    upperStrip.setFace(1, 1);
                    upperStrip.setColor(8, 1);
                    upperStrip.markFace(1, 1);
                    this.addLinesX(-this.halfWidth + this.unit, upperLimit, upperLevel, upperEdge + this.unit, -upperEdge - this.unit, this.frontTriangles);
                    this.addLinesX(-upperLimit, this.halfWidth - this.unit, upperLevel, upperEdge + this.unit, -upperEdge - this.unit, this.frontTriangles);
                    this.faces.add(upperStrip);
                    this.addSideQuad(2, 9, upperStrip);
                    final Cube upperStripBack = upperStrip.turn(4);
                    this.faces.add(upperStripBack);
                    this.addSideQuad(2, 8, upperStripBack);
                    final Cube upperStripSide = upperStrip.turn(0);
                    this.faces.add(upperStripSide);
                    this.addInnerQuad(2, 9, upperStripSide);
                    final Cube upperStripCorner = upperStripSide.turn(4);
                    this.faces.add(upperStripCorner);
                    this.addInnerQuad(2, 8, upperStripCorner);
                }
                this.addChild(0, frontPanel);
                this.addChild(4, backPanel);
                break;
            }
            // Style 11 builds walls three units thick. Besides the slabs, it emits corner detail
            // lines that are mirrored onto each wall through sign flips.
            case 11: {
                final double minHeight = this.owner.getMinHeight();
                final Cube frontPanel = new Cube(this.halfWidth - 3.0 * this.unit, this.halfDepth - this.unit, this.halfHeight - 3.0 * this.unit);
                frontPanel.setCoord(1, -this.halfWidth + 4.0 * this.unit);
                frontPanel.setColor(2, 1);
                frontPanel.setColor(3, 1);
                frontPanel.setFace(0, 1);
                final Cube backPanel = new Cube(this.halfWidth - 3.0 * this.unit, this.halfDepth - this.unit, this.halfHeight - 3.0 * this.unit);
                backPanel.setCoord(5, -this.halfHeight + 4.0 * this.unit);
                backPanel.setFace(4, 1);
                final double threeUnits = 3.0 * this.unit;
                final Cube floor = new Cube(this.halfWidth - threeUnits, this.halfDepth, this.halfHeight - threeUnits);
                floor.setCoord(3, -this.halfDepth + this.unit);
                floor.setFace(2, 1);
                this.faces.add(floor);
                final Cube sideWall = new Cube(-this.halfWidth, -this.halfWidth + threeUnits, -this.halfDepth, -this.halfDepth + minHeight, -this.halfHeight + threeUnits, this.halfHeight - threeUnits);
                sideWall.setMode(1);
                sideWall.setFace(1, 0);
                sideWall.setStyle(1);
                sideWall.setColor(4, 0);
                final double baseZ = -this.halfDepth + minHeight;
                final double depthZ = -this.halfHeight + 3.0 * this.unit;
                final double frontZ = -this.halfWidth + 3.0 * this.unit;
                // Nine two-point segments in the plane z = depthZ near the -x, -y corner.
                // addAxisNormals later mirrors them into place for each wall by flipping signs per
                // axis.
                final double[][][] frontLines = new double[9][2][3];
                frontLines[0][0][0] = -this.halfWidth + this.halfUnit;
                frontLines[0][0][1] = -this.halfDepth + this.halfUnit;
                frontLines[0][0][2] = depthZ;
                frontLines[0][1][0] = -this.halfWidth + this.unit;
                frontLines[0][1][1] = -this.halfDepth + this.unit;
                frontLines[0][1][2] = depthZ;
                frontLines[1][0][0] = -this.halfWidth + this.halfUnit;
                frontLines[1][0][1] = baseZ - this.halfUnit;
                frontLines[1][0][2] = depthZ;
                frontLines[1][1][0] = -this.halfWidth + this.unit;
                frontLines[1][1][1] = baseZ - this.unit;
                frontLines[1][1][2] = depthZ;
                frontLines[2][0][0] = frontZ - this.halfUnit;
                frontLines[2][0][1] = baseZ - this.halfUnit;
                frontLines[2][0][2] = depthZ;
                frontLines[2][1][0] = frontZ - this.unit;
                frontLines[2][1][1] = baseZ - this.unit;
                frontLines[2][1][2] = depthZ;
                frontLines[3][0][0] = -this.halfWidth + this.unit;
                frontLines[3][0][1] = baseZ - this.unit;
                frontLines[3][0][2] = depthZ;
                frontLines[3][1][0] = -this.halfWidth + this.unit;
                frontLines[3][1][1] = -this.halfDepth + this.unit;
                frontLines[3][1][2] = depthZ;
                frontLines[4][0][0] = -this.halfWidth + this.twoUnits;
                frontLines[4][0][1] = -this.halfDepth + this.twoUnits;
                frontLines[4][0][2] = depthZ;
                frontLines[4][1][0] = -this.halfWidth + this.twoUnits;
                frontLines[4][1][1] = baseZ - this.unit;
                frontLines[4][1][2] = depthZ;
                frontLines[5][0][0] = frontZ;
                frontLines[5][0][1] = -this.halfDepth + this.unit;
                frontLines[5][0][2] = depthZ;
                frontLines[5][1][0] = -this.halfWidth + this.unit;
                frontLines[5][1][1] = -this.halfDepth + this.unit;
                frontLines[5][1][2] = depthZ;
                frontLines[6][0][0] = frontZ;
                frontLines[6][0][1] = -this.halfDepth + this.twoUnits;
                frontLines[6][0][2] = depthZ;
                frontLines[6][1][0] = frontZ - this.unit;
                frontLines[6][1][1] = -this.halfDepth + this.twoUnits;
                frontLines[6][1][2] = depthZ;
                frontLines[7][0][0] = frontZ - this.unit;
                frontLines[7][0][1] = baseZ - this.unit;
                frontLines[7][0][2] = depthZ;
                frontLines[7][1][0] = frontZ - this.twoUnits;
                frontLines[7][1][1] = baseZ - this.unit;
                frontLines[7][1][2] = depthZ;
                frontLines[8][0][0] = -this.halfWidth + 1.5 * this.unit;
                frontLines[8][0][1] = -this.halfDepth + 1.5 * this.unit;
                frontLines[8][0][2] = depthZ;
                frontLines[8][1][0] = -this.halfWidth + this.twoUnits;
                frontLines[8][1][1] = -this.halfDepth + this.twoUnits;
                frontLines[8][1][2] = depthZ;
                final double baseZ2 = -this.halfDepth + minHeight;
                final double depthZ2 = -this.halfHeight + 3.0 * this.unit;
                final double frontZ2 = -this.halfWidth + 3.0 * this.unit;
                // Nine two-point segments in the plane x = frontZ2, the side counterpart of
                // frontLines. addOppositeNormals mirrors them per wall.
                final double[][][] sideLines = new double[9][2][3];
                sideLines[0][0][0] = frontZ2;
                sideLines[0][0][1] = -this.halfDepth + this.halfUnit;
                sideLines[0][0][2] = -this.halfHeight + this.halfUnit;
                sideLines[0][1][0] = frontZ2;
                sideLines[0][1][1] = -this.halfDepth + this.unit;
                sideLines[0][1][2] = -this.halfHeight + this.unit;
                sideLines[1][0][0] = frontZ2;
                sideLines[1][0][1] = baseZ2 - this.halfUnit;
                sideLines[1][0][2] = -this.halfHeight + this.halfUnit;
                sideLines[1][1][0] = frontZ2;
                sideLines[1][1][1] = baseZ2 - this.unit;
                sideLines[1][1][2] = -this.halfHeight + this.unit;
                sideLines[2][0][0] = frontZ2;
                sideLines[2][0][1] = baseZ2 - this.halfUnit;
                sideLines[2][0][2] = depthZ2 - this.halfUnit;
                sideLines[2][1][0] = frontZ2;
                sideLines[2][1][1] = baseZ2 - this.unit;
                sideLines[2][1][2] = depthZ2 - this.unit;
                sideLines[3][0][0] = frontZ2;
                sideLines[3][0][1] = baseZ2 - this.unit;
                sideLines[3][0][2] = -this.halfHeight + this.unit;
                sideLines[3][1][0] = frontZ2;
                sideLines[3][1][1] = -this.halfDepth + this.unit;
                sideLines[3][1][2] = -this.halfHeight + this.unit;
                sideLines[4][0][0] = frontZ2;
                sideLines[4][0][1] = -this.halfDepth + this.twoUnits;
                sideLines[4][0][2] = -this.halfHeight + this.twoUnits;
                sideLines[4][1][0] = frontZ2;
                sideLines[4][1][1] = baseZ2 - this.unit;
                sideLines[4][1][2] = -this.halfHeight + this.twoUnits;
                sideLines[5][0][0] = frontZ2;
                sideLines[5][0][1] = -this.halfDepth + this.unit;
                sideLines[5][0][2] = depthZ2;
                sideLines[5][1][0] = frontZ2;
                sideLines[5][1][1] = -this.halfDepth + this.unit;
                sideLines[5][1][2] = -this.halfHeight + this.unit;
                sideLines[6][0][0] = frontZ2;
                sideLines[6][0][1] = -this.halfDepth + this.twoUnits;
                sideLines[6][0][2] = depthZ2;
                sideLines[6][1][0] = frontZ2;
                sideLines[6][1][1] = -this.halfDepth + this.twoUnits;
                sideLines[6][1][2] = depthZ2 - this.unit;
                sideLines[7][0][0] = frontZ2;
                sideLines[7][0][1] = baseZ2 - this.unit;
                sideLines[7][0][2] = depthZ2 - this.unit;
                sideLines[7][1][0] = frontZ2;
                sideLines[7][1][1] = baseZ2 - this.unit;
                sideLines[7][1][2] = depthZ2 - this.twoUnits;
                sideLines[8][0][0] = frontZ2;
                sideLines[8][0][1] = -this.halfDepth + 1.5 * this.unit;
                sideLines[8][0][2] = -this.halfHeight + 1.5 * this.unit;
                sideLines[8][1][0] = frontZ2;
                sideLines[8][1][1] = -this.halfDepth + this.twoUnits;
                sideLines[8][1][2] = -this.halfHeight + this.twoUnits;
                this.addAxisNormals(frontLines, sideWall);
                final Cube backWall = new Cube(-this.halfWidth + threeUnits, this.halfWidth - threeUnits, -this.halfDepth, -this.halfDepth + minHeight, -this.halfHeight, -this.halfHeight + threeUnits);
                backWall.setMode(1);
                backWall.setFace(5, 0);
                backWall.setStyle(1);
                backWall.setColor(9, 0);
                this.addOppositeNormals(sideLines, backWall);
                // Mirrored style 11 caps the model and adds a rim and lip along the back panel's
                // top edge and along its left edge. Each lip is duplicated by addChild and
                // bevelled at its ends.
                if (this.mirrored) {
                    frontPanel.setFace(3, 1);
                    backPanel.setFace(3, 1);
                    final Cube cap = this.buildCap(this.halfWidth - 4.0 * this.unit, -this.halfDepth + this.unit, this.halfDepth - this.unit, this.halfHeight - 4.0 * this.unit);
                    this.faces.add(cap);
                    this.buildWedge(this.halfWidth - 4.0 * this.unit, this.halfDepth - this.unit, this.halfHeight - 4.0 * this.unit);
                    final Cube capBottom = cap.turn(2);
                    capBottom.setFace(2, 0);
                    final double rimTop = backPanel.getCoord(3);
                    backPanel.getCoord(4);
                    // Lip bottom. With rimTop 9, unit 1 and minHeight 4 it is 9 + 2 - 4 = 7,
                    // giving a lip two units tall under a one-unit rim.
                    final double rimBottom = rimTop + this.twoUnits - minHeight;
                    final double left = backPanel.getCoord(0);
                    final double right = backPanel.getCoord(1);
                    final double rimZ = backPanel.getCoord(4);
                    final Cube backRim = new Cube(left, right, rimTop - this.unit, rimTop, rimZ - this.unit, rimZ);
                    backRim.setMode(1);
                    backRim.setFace(4, 0);
                    backRim.setFace(5, 0);
                    backRim.setColor(0, 1);
                    backRim.setColor(4, 1);
                    backRim.setColor(1, 1);
                    backRim.setColor(5, 1);
                    this.addChild(4, backRim);
                    final Cube backLip = new Cube(left, right, rimBottom, rimTop, rimZ - this.twoUnits, rimZ - this.unit);
                    backLip.setMode(1);
                    backLip.markFace(4, 1);
                    backLip.markFace(2, 1);
                    backLip.setColor(1, 1);
                    backLip.setColor(5, 1);
                    this.addInnerQuad(2, 3, backLip);
                    this.addInnerQuad(2, 7, backLip);
                    final Cube frontLip = this.addChild(4, backLip);
                    this.addInnerQuad(2, 2, frontLip);
                    this.addInnerQuad(2, 6, frontLip);
                    final Cube sideRim = new Cube(left - this.unit, left, rimTop - this.unit, rimTop, rimZ, -rimZ);
                    sideRim.setMode(1);
                    sideRim.setFace(0, 0);
                    sideRim.setFace(1, 0);
                    sideRim.setColor(8, 1);
                    sideRim.setColor(9, 1);
                    sideRim.setColor(10, 1);
                    sideRim.setColor(11, 1);
                    this.addChild(0, sideRim);
                    final Cube sideLip = new Cube(left - this.twoUnits, left - this.unit, rimBottom, rimTop, rimZ, -rimZ);
                    sideLip.setMode(1);
                    sideLip.markFace(0, 1);
                    sideLip.markFace(2, 1);
                    sideLip.setColor(10, 1);
                    sideLip.setColor(11, 1);
                    this.addInnerQuad(0, 6, sideLip);
                    this.addInnerQuad(0, 7, sideLip);
                    final Cube oppositeLip = this.addChild(0, sideLip);
                    this.addInnerQuad(0, 2, oppositeLip);
                    this.addInnerQuad(0, 3, oppositeLip);
                    this.addSymmetricPlane(this.halfWidth - 4.0 * this.unit, this.halfDepth - this.unit, this.halfHeight - 4.0 * this.unit);
                } else {
                    // The non-mirrored path adds turned bottom copies of both walls and the floor,
                    // and repeats the corner lines for each new wall.
                    final Cube sideWallBottom = sideWall.turn(2);
                    this.addAxisNormals(frontLines, sideWallBottom);
                    this.addAxisNormals(frontLines, this.addChild(0, sideWallBottom));
                    final Cube backWallBottom = backWall.turn(2);
                    this.addOppositeNormals(sideLines, backWallBottom);
                    this.addOppositeNormals(sideLines, this.addChild(4, backWallBottom));
                    this.faces.add(floor.turn(2));
                }
                // These four pieces and their copies are added in both branches. The corner lines
                // are emitted again for the copies that addChild returns.
                this.addChild(0, frontPanel);
                this.addChild(4, backPanel);
                this.addAxisNormals(frontLines, this.addChild(0, sideWall));
                this.addOppositeNormals(sideLines, this.addChild(4, backWall));
                break;
            }
            case 14: {
                this.buildRoofSection(false, false);
                break;
            }
            case 15: {
                this.buildRoofSection(true, false);
                break;
            }
            case 16: {
                this.buildRoofSection(false, true);
                break;
            }
            case 17: {
                this.buildRoofSection(true, true);
                break;
            }
            case 20: {
                // Divider depth along z. With height 16, halfHeight is 8 and flapDepth is 4, so
                // the divider spans from -halfHeight + unit to four units past that.
                final double flapDepth = this.halfHeight / 2.0;
                final Cube bottom = this.createBlock(2);
                bottom.markFace(2, 1);
                final Cube floor = new Cube(this.halfWidth - this.unit, this.halfDepth, this.halfHeight - this.unit);
                floor.setCoord(3, -this.halfDepth + this.unit);
                floor.markFaces(3, 1, 1);
                this.faces.add(floor);
                final Cube front = this.createBlock(0);
                front.setMode(1);
                front.setFace(2, 0);
                front.markFace(3, 1);
                front.setColor(2, 1);
                front.setColor(3, 1);
                this.faces.add(front.turn(0));
                final Cube back = new Cube(this.halfWidth - this.unit, this.halfDepth, this.halfHeight);
                back.setCoord(5, -this.halfHeight + this.unit);
                back.setFace(3, 1);
                back.setFace(4, 1);
                back.setFace(5, 1);
                back.setColor(10, 1);
                final Cube backCopy = this.addChild(4, back);
                this.addLinesX(-this.halfWidth + this.twoUnits, this.halfWidth - this.twoUnits, this.halfDepth, -this.halfHeight + this.unit, this.halfHeight - this.unit, this.frontTriangles);
                this.addSideTriangle(2, 11, back);
                this.addOuterQuad(2, 11, back);
                this.addSideTriangle(2, 10, backCopy);
                this.addOuterQuad(2, 10, backCopy);
                final Cube divider = new Cube(-this.halfWidth + this.unit, -this.halfWidth + this.twoUnits, -this.halfDepth + this.unit, this.halfDepth, -this.halfHeight + this.unit, -this.halfHeight + this.unit + flapDepth);
                divider.setFace(3, 1);
                divider.setFace(1, 1);
                divider.markFaces(5, 1, 1);
                divider.setColor(4, 1);
                divider.setColor(5, 1);
                divider.setColor(6, 1);
                this.addChild(4, divider);
                this.addChild(4, divider.turn(0));
                this.computeShadow(this.halfWidth - this.twoUnits, -this.halfDepth + this.unit, this.halfDepth, this.halfHeight - this.unit);
                break;
            }
            case 21: {
                this.buildRamp();
                break;
            }
            case 22: {
                this.buildDome();
                break;
            }
            case 23: {
                this.buildTower();
                break;
            }
        }
        // Counting pass. applyMove must come before advance so that each Cube is in its final
        // orientation, and advance adds its vertex totals to faceCounts (per face slot) and
        // lineCounts (per line slot).
        final int[] faceCounts = new int[6];
        final int[] lineCounts = new int[3];
        for (final Cube face : (ArrayList<Cube>) this.faces) {
            face.applyMove(this.kind);
            face.advance(1, faceCounts, lineCounts);
        }
        // Each segment contributes two vertices of three floats each, so six floats. For example,
        // 10 frontTriangles segments add 60 to slot 1.
        lineCounts[1] += 6 * this.frontTriangles.size();
        lineCounts[2] += 6 * this.backTriangles.size();
        // Each count is reset to zero after allocation so the same array can serve as the running
        // write offset for fillBuffers.
        for (int i = 0; i < 6; ++i) {
            this.vertexBuffers[i] = new float[faceCounts[i]];
            faceCounts[i] = 0;
        }
        this.edgeVerts = new float[lineCounts[1]];
        this.outlineVerts = new float[lineCounts[2]];
        // Only slots 1 and 2 get arrays, and slot 0 stays null.
        final float[][] lineBuffers = new float[3][];
        lineBuffers[1] = this.edgeVerts;
        lineBuffers[2] = this.outlineVerts;
        // Segments are written first, starting at 0. The returned end offsets become the starting
        // offsets where the Cubes append their own line vertices.
        lineCounts[1] = this.writeVertices(0, this.frontTriangles, lineBuffers[1]);
        lineCounts[2] = this.writeVertices(0, this.backTriangles, lineBuffers[2]);
        // Fill pass in the same order as the counting pass, writing into the buffers sized above.
        for (final Cube face : (ArrayList<Cube>) this.faces) {
            face.fillBuffers(1, faceCounts, lineCounts, this.vertexBuffers, lineBuffers);
        }
    }

    /**
     * Builds the geometry through the private constructor, then makes a new SceneView over the
     * same corners and registers pick ids with either the outside or the inside labels. The choice
     * depends on the panel's outside checkbox when the constructor runs.
     */
    public ShapeMesh(final CorrugatedBoxPanel panel, final boolean flag, final boolean mirrored, final int kind) {
        this(panel, mirrored, kind);
        this.mesh = new SceneView(this.corners, this);
        if (panel.outsideCheckBox.isSelected()) {
            this.mesh.setPickIds(true, this.indices, panel.outsideLabels);
            return;
        }
        this.mesh.setPickIds(true, this.indices, panel.insideLabels);
    }

    /**
     * Copies segments into target as floats, six per segment, and returns the offset just past the
     * last one written. Kind 0 swaps x and z in each point, so {1,2,3,4,5,6} is written as
     * 3,2,1,6,5,4. Kind 1 writes the values in order. Any other kind writes nothing and returns
     * offset unchanged.
     */
    private int writeVertices(int offset, final ArrayList list, final float[] target) {
        final Iterator iterator = list.iterator();
        switch (this.kind) {
            case 0: {
                while (iterator.hasNext()) {
                    final double[] line = (double[]) iterator.next();
                    target[offset++] = (float)line[2];
                    target[offset++] = (float)line[1];
                    target[offset++] = (float)line[0];
                    target[offset++] = (float)line[5];
                    target[offset++] = (float)line[4];
                    target[offset++] = (float)line[3];
                }
                break;
            }
            case 1: {
                while (iterator.hasNext()) {
                    final double[] line = (double[]) iterator.next();
                    target[offset++] = (float)line[0];
                    target[offset++] = (float)line[1];
                    target[offset++] = (float)line[2];
                    target[offset++] = (float)line[3];
                    target[offset++] = (float)line[4];
                    target[offset++] = (float)line[5];
                }
                break;
            }
        }
        return offset;
    }

    /**
     * Builds a full block with a thick side and then adjusts its extent. (side | 1) == 1 holds
     * only for side 0 or 1, which shift by near and stretch slot 4 by far. Any other side, such as
     * 4 in buildStep, shifts by far and stretches slot 0 by near.
     */
    private Cube createSizedBlock(final int side, final double near, final double far) {
        final Cube block = this.createBlock(side);
        if ((side | 0x1) == 0x1) {
            block.shift(side, near);
            block.stretch(4, far);
        } else {
            block.shift(side, far);
            block.stretch(0, near);
        }
        return block;
    }

    /**
     * Builds styles 14 to 17. extended and inset select between eave and gable flaps, plain tab
     * flaps, or inner panels. The mirrored flag separates a capped version with flaps from a
     * version with a split top block. The posts and the front are added at the end in every case.
     */
    private void buildRoofSection(final boolean extended, final boolean inset) {
        // Corner size is the smallest of 1.5, halfHeight/3, halfWidth/3 and halfDepth/2. With
        // halfHeight 3, halfWidth 6 and halfDepth 4 that is min(1.5, 1, 2, 2) = 1, so small models
        // get proportionally smaller posts and tabs.
        final double corner = Math.min(Math.min(Math.min(1.5, this.halfHeight / 3.0), this.halfWidth / 3.0), this.halfDepth / 2.0);
        final Cube bottom = this.createBlock(2);
        bottom.markFace(2, 1);
        final double rimLevel = this.halfDepth - this.unit;
        final Cube front = new Cube(this.halfWidth - this.unit, this.halfDepth, this.halfHeight - this.unit);
        front.setCoord(1, -this.halfWidth + this.twoUnits);
        front.setCoord(3, rimLevel);
        front.setFace(0, 1);
        final Cube back = new Cube(this.halfWidth, this.halfDepth, this.halfHeight);
        Cube backCopy = null;
        back.setCoord(5, -this.halfHeight + this.unit);
        back.setFace(4, 1);
        final Cube lowerPost = new Cube(-this.halfWidth, -this.halfWidth + this.unit, -this.halfDepth, rimLevel, -this.halfHeight, -this.halfHeight + corner);
        lowerPost.setFace(0, 1);
        lowerPost.setFace(3, 1);
        lowerPost.setFace(5, 1);
        lowerPost.setColor(3, 1);
        lowerPost.setColor(7, 1);
        final Cube sidePost = new Cube(-this.halfWidth, -this.halfWidth + this.unit, -this.halfDepth, -this.halfDepth + corner, -this.halfHeight + corner, this.halfHeight - corner);
        sidePost.setFace(0, 1);
        sidePost.setFace(3, 1);
        sidePost.setColor(1, 1);
        sidePost.setColor(5, 1);
        // The mirrored path adds side panels, a floor and a lid, and puts back and its turned copy
        // into faces directly. That is why backCopy is non-null at the end and back is not added a
        // second time.
        if (this.mirrored) {
            final Cube sidePanel = new Cube(-this.halfWidth, -this.halfWidth + this.unit, -this.halfDepth, rimLevel, -this.halfHeight + this.unit, -this.halfHeight + corner);
            sidePanel.markFace(3, 1);
            this.addChild(0, sidePanel);
            this.addChild(0, sidePanel.turn(4));
            final Cube floor = new Cube(this.halfWidth - this.twoUnits, this.halfDepth, this.halfHeight - this.unit);
            floor.setCoord(3, -this.halfDepth + this.unit);
            floor.setFace(3, 1);
            floor.markFace(3, 1);
            this.faces.add(floor);
            back.setFace(5, 1);
            front.markFace(3, 1);
            if (inset) {
                // With extended set, the inner panel stops two units below the top instead of one,
                // leaving room for the eave and gable flaps.
                final double innerTop = extended ? (this.halfDepth - this.twoUnits) : (this.halfDepth - this.unit);
                final Cube innerPanel = new Cube(-this.halfWidth + this.twoUnits, -this.halfWidth + this.unit + corner, -this.halfDepth + this.unit, innerTop, -this.halfHeight + this.unit, -this.halfHeight + this.twoUnits);
                innerPanel.setFace(1, 1);
                innerPanel.setFace(3, 1);
                innerPanel.setFace(5, 1);
                innerPanel.setColor(10, 1);
                innerPanel.setColor(9, 1);
                innerPanel.markFace(1, 1);
                innerPanel.markFace(5, 1);
                if (extended) {
                    innerPanel.setColor(1, 1);
                    innerPanel.setColor(3, 1);
                }
                this.addChild(0, innerPanel);
                this.addChild(0, innerPanel.turn(4));
                if (extended) {
                    this.computeShadow(this.halfWidth - this.twoUnits, -this.halfDepth + this.unit, this.halfDepth - this.twoUnits, this.halfHeight - this.twoUnits);
                } else {
                    // The non-extended inset path draws the inner back outline and then clears
                    // colour slot 5 on the front.
                    this.addSymmetricPlane(this.halfWidth - this.twoUnits, this.halfDepth - this.unit, this.halfHeight - this.twoUnits);
                    final Cube innerBack = new Cube(this.halfWidth - this.unit, rimLevel, this.halfHeight - this.unit);
                    innerBack.setCoord(5, -this.halfHeight + this.twoUnits);
                    this.addSideTriangle(2, 11, innerBack);
                    this.addOuterQuad(2, 11, innerBack);
                    final Cube innerFront = innerBack.turn(4);
                    this.addSideTriangle(2, 10, innerFront);
                    this.addOuterQuad(2, 10, innerFront);
                    this.addLinesZ(-this.halfWidth + this.twoUnits, this.halfWidth - this.twoUnits, rimLevel, -this.halfHeight + this.twoUnits, this.halfHeight - this.twoUnits, this.frontTriangles);
                    front.setColor(5, 0);
                }
            } else if (extended) {
                this.computeShadow(this.halfWidth - this.twoUnits, -this.halfDepth + this.unit, this.halfDepth - this.twoUnits, this.halfHeight - this.unit);
            } else {
                this.addSymmetricPlane(this.halfWidth - this.twoUnits, this.halfDepth - this.unit, this.halfHeight - this.unit);
            }
            front.setMode(1);
            front.setFace(2, 0);
            front.setColor(2, 1);
            front.setColor(3, 1);
            front.setColor(6, 1);
            front.setColor(7, 1);
            this.faces.add(back);
            backCopy = back.turn(4);
            this.faces.add(backCopy);
            final Cube lid = new Cube(-this.halfWidth, this.halfWidth, rimLevel, this.halfDepth, -this.halfHeight, -this.halfHeight + this.unit);
            lid.setFace(0, 1);
            lid.setColor(3, 1);
            lid.setColor(7, 1);
            lid.setFace(1, 1);
            this.addChild(4, lid);
            // Extended uses eave and gable flaps and raises the front's top by corner. Otherwise
            // each end gets a flap with a band, two tabs and slit lines.
            if (extended) {
                this.buildEave(this.halfHeight, back);
                this.buildGable(this.halfHeight, backCopy);
                front.setCoord(3, rimLevel + corner);
            } else {
                final double flapHeight = this.halfHeight - corner;
                final double backTop = back.getCoord(3);
                final double backZ = back.getCoord(4);
                // Flap base measured down from the back's top. With backTop 9, unit 1 and
                // halfHeight 8 it is 9 + 2 - 8 = 3.
                final double flapBase = backTop + this.twoUnits - this.halfHeight;
                final double backLeft = back.getCoord(0);
                final double backRight = back.getCoord(1);
                final Cube backFlap = new Cube(backLeft, backRight, flapBase + flapHeight, backTop, backZ - this.unit, backZ);
                this.addRim(backLeft, backRight, backTop, backZ - this.unit, backZ + this.unit);
                final double flapTop = flapBase + flapHeight;
                final Cube backBand = new Cube(backLeft + this.unit, backRight - this.unit, flapBase, flapTop, backZ - this.unit, backZ);
                backBand.setMode(1);
                backBand.setFace(0, 0);
                backBand.setFace(1, 0);
                backBand.setColor(8, 2);
                backBand.setColor(9, 2);
                this.faces.add(backBand);
                final double tabEdge = backZ - corner;
                final Cube backTab = new Cube(backLeft, backLeft + this.unit, flapBase, flapTop, tabEdge, backZ);
                backTab.setMode(1);
                addLineX(backLeft, backLeft + this.unit, flapTop, backZ - this.unit, this.frontTriangles);
                addLineX(backRight - this.unit, backRight, flapTop, backZ - this.unit, this.frontTriangles);
                this.addLinesZ(backLeft, backLeft + this.unit, flapTop, tabEdge, backZ - this.unit, this.frontTriangles);
                this.addLinesZ(backRight - this.unit, backRight, flapTop, tabEdge, backZ - this.unit, this.frontTriangles);
                backTab.markFace(4, 1);
                this.addLinesYAtX(backLeft + this.unit, backRight - this.unit, flapBase, flapTop, backZ - this.unit, this.frontTriangles);
                // This segment pair goes to backTriangles, so it is drawn in outlineVerts with
                // frontMaterial rather than with the other flap lines.
                this.addLinesZ(backLeft + this.unit, backRight - this.unit, flapBase, tabEdge, backZ - this.unit, this.backTriangles);
                backTab.setColor(8, 2);
                backTab.setColor(9, 2);
                backTab.setColor(0, 2);
                final Cube backTabCopy = this.addChild(0, backTab);
                this.addOuterQuad(0, 4, backTab);
                this.addOuterQuad(0, 0, backTabCopy);
                this.addLinesZ(backLeft + this.unit, backRight - this.unit, flapBase, backZ - this.unit, tabEdge, this.frontTriangles);
                backFlap.setMode(1);
                backFlap.setFace(3, 0);
                backFlap.setFace(2, 0);
                backFlap.setColor(1, 1);
                backFlap.setColor(2, 1);
                backFlap.setColor(6, 1);
                back.setFace(5, 1);
                back.setFace(3, 1);
                back.markFace(3, 1);
                back.setColor(10, 0);
                final double backBottom = back.getCoord(2);
                // Slits end at whichever is lower: the back's bottom or corner below its top.
                final double slitEnd = Math.min(backBottom, backTop - corner);
                this.addSlitLines(slitEnd, 2, 2, back);
                this.addSlitLines(slitEnd, 2, 6, back);
                this.faces.add(backFlap);
                final double frontTop = backCopy.getCoord(3);
                final double frontZ = backCopy.getCoord(5);
                final double frontFlapBase = frontTop + this.twoUnits - this.halfHeight;
                final double frontLeft = backCopy.getCoord(0);
                final double frontRight = backCopy.getCoord(1);
                final Cube frontFlap = new Cube(frontLeft, frontRight, frontFlapBase + flapHeight, frontTop, frontZ, frontZ + this.unit);
                this.addRim(frontLeft, frontRight, frontTop, frontZ - this.unit, frontZ + this.unit);
                final double frontFlapTop = frontFlapBase + flapHeight;
                final Cube frontBand = new Cube(frontLeft + this.unit, frontRight - this.unit, frontFlapBase, frontFlapTop, frontZ, frontZ + this.unit);
                frontBand.setMode(1);
                frontBand.setFace(0, 0);
                frontBand.setFace(1, 0);
                frontBand.setColor(8, 2);
                frontBand.setColor(9, 2);
                this.faces.add(frontBand);
                final double frontTabEdge = frontZ + corner;
                final Cube frontTab = new Cube(frontLeft, frontLeft + this.unit, frontFlapBase, frontFlapTop, frontZ, frontTabEdge);
                frontTab.setMode(1);
                addLineX(frontLeft, frontLeft + this.unit, frontFlapTop, frontZ + this.unit, this.frontTriangles);
                addLineX(frontRight - this.unit, frontRight, frontFlapTop, frontZ + this.unit, this.frontTriangles);
                this.addLinesZ(frontLeft, frontLeft + this.unit, frontFlapTop, frontTabEdge, frontZ + this.unit, this.frontTriangles);
                this.addLinesZ(frontRight - this.unit, frontRight, frontFlapTop, frontTabEdge, frontZ + this.unit, this.frontTriangles);
                frontTab.markFace(5, 1);
                this.addLinesYAtX(frontLeft + this.unit, frontRight - this.unit, frontFlapBase, frontFlapTop, frontZ + this.unit, this.frontTriangles);
                this.addLinesZ(frontLeft + this.unit, frontRight - this.unit, frontFlapBase, frontZ + this.unit, frontTabEdge, this.backTriangles);
                frontTab.setColor(8, 2);
                frontTab.setColor(9, 2);
                frontTab.setColor(0, 2);
                final Cube frontTabCopy = this.addChild(0, frontTab);
                this.addSideTriangle(0, 4, frontTab);
                this.addSideTriangle(0, 0, frontTabCopy);
                this.addLinesZ(frontLeft + this.unit, frontRight - this.unit, frontFlapBase, frontZ + this.unit, frontTabEdge, this.frontTriangles);
                frontFlap.setMode(1);
                frontFlap.setFace(3, 0);
                frontFlap.setFace(2, 0);
                frontFlap.setColor(1, 1);
                frontFlap.setColor(3, 1);
                frontFlap.setColor(7, 1);
                backCopy.setFace(5, 1);
                backCopy.setFace(3, 1);
                backCopy.markFace(3, 1);
                backCopy.setColor(11, 0);
                final double frontBottom = backCopy.getCoord(2);
                final double frontSlitEnd = Math.min(frontBottom, frontTop - corner);
                this.addSlitLines(frontSlitEnd, 2, 3, backCopy);
                this.addSlitLines(frontSlitEnd, 2, 7, backCopy);
                this.faces.add(frontFlap);
            }
        } else {
            // The non-mirrored path splits the top into a block and its turned copy. The extended
            // variant bevels them with side and inner quads, while the plain one adds corner
            // triangles, outer quads and two side flaps.
            back.markFace(4, 1);
            final Cube top = this.createBlock(3);
            top.setCoord(5, 0.0);
            top.setFace(0, 1);
            top.setFace(1, 1);
            top.setColor(1, 1);
            top.setColor(5, 1);
            if (extended) {
                final Cube topCopy = top.turn(4);
                top.markFace(5, 2);
                this.faces.add(topCopy);
                this.addSideQuad(1, 0, top);
                this.addSideQuad(1, 4, top);
                this.addInnerQuad(1, 0, topCopy);
                this.addInnerQuad(1, 4, topCopy);
            } else {
                top.setColor(10, 1);
                top.setColor(11, 1);
                final Cube topCopy = top.turn(4);
                this.faces.add(topCopy);
                this.addSideTriangle(1, 0, top);
                this.addSideTriangle(1, 4, top);
                this.addLinesZ(-this.halfWidth, this.halfWidth, this.halfDepth - this.unit, -this.halfHeight + this.unit, -this.halfHeight + corner, this.frontTriangles);
                this.addOuterQuad(1, 0, topCopy);
                this.addOuterQuad(1, 4, topCopy);
                this.addLinesZ(-this.halfWidth, this.halfWidth, this.halfDepth - this.unit, this.halfHeight - this.unit, this.halfHeight - corner, this.frontTriangles);
                final Cube sideFlap = new Cube(-this.halfWidth, -this.halfWidth + this.unit, this.halfDepth - corner, this.halfDepth, -this.halfHeight + corner, 0.0);
                sideFlap.setFace(0, 1);
                sideFlap.setFace(2, 1);
                sideFlap.markFace(2, 1);
                sideFlap.setColor(11, 2);
                sideFlap.setColor(3, 2);
                sideFlap.setColor(9, 2);
                this.addChild(0, sideFlap);
                final Cube sideFlapCopy = sideFlap.turn(4);
                sideFlapCopy.setColor(10, 0);
                sideFlapCopy.setColor(2, 0);
                sideFlapCopy.setColor(8, 0);
                this.addChild(0, sideFlapCopy);
            }
        }
        this.addChild(0, front);
        // backCopy is set only on the mirrored path, which already added back to faces. This check
        // keeps back from being added again.
        if (backCopy == null) {
            this.addChild(4, back);
        }
        final Cube lowerPostCopy = lowerPost.turn(4);
        this.addChild(0, lowerPost);
        this.addChild(0, sidePost);
        this.addChild(0, lowerPostCopy);
    }

    /**
     * Builds styles 8 and 9 and stores stepHeight in depth-axis units. The mirrored path builds a
     * shelf and a bevelled strip and returns early. Otherwise a back block is added only when the
     * step is shorter than the full depth, and buildSlope finishes the model.
     */
    private void buildStep(final double stepHeight) {
        final Cube floor = new Cube(this.halfWidth - this.twoUnits, this.halfDepth, this.halfHeight - this.unit);
        floor.setCoord(3, -this.halfDepth + this.unit);
        floor.markFace(2, 1);
        floor.setFace(2, 1);
        this.faces.add(floor);
        final double rimLevel = this.halfDepth - this.unit;
        final Cube front = this.createSizedBlock(0, this.twoUnits, -this.twoUnits);
        if (this.mirrored) {
            final Cube back = this.createSizedBlock(4, -this.twoUnits, this.unit);
            back.setCoord(3, rimLevel);
            back.setColor(2, 1);
            back.setColor(6, 1);
            this.addSideQuad(2, 3, back);
            this.addSideQuad(2, 7, back);
            final Cube shelf = new Cube(this.halfWidth - 3.0 * this.unit, -this.halfDepth, this.halfHeight - this.twoUnits);
            shelf.setCoord(3, -this.halfDepth + this.unit);
            shelf.markFace(3, 1);
            shelf.setFace(3, 1);
            this.faces.add(shelf);
            back.setMode(1);
            back.markFace(3, 1);
            final Cube backCopy = back.turn(4);
            this.faces.add(backCopy);
            this.addSideQuad(2, 2, backCopy);
            this.addSideQuad(2, 6, backCopy);
            front.setCoord(3, rimLevel);
            front.setFace(0, 1);
            front.setFace(1, 1);
            front.setFace(3, 1);
            front.setColor(1, 1);
            this.faces.add(front.turn(0));
            final double frontLeft = front.getCoord(0);
            // The strip runs from the front's left edge for depth minus two units, but never past
            // the centre. With frontLeft -10, depth 6 and unit 1 it ends at min(-6, 0) = -6.
            final double stripEnd = Math.min(frontLeft + this.depth - this.twoUnits, 0.0);
            final double backEdge = back.getCoord(5);
            final Cube strip = new Cube(frontLeft, stripEnd, shelf.getCoord(3), rimLevel, backEdge, backEdge + this.unit);
            strip.setFace(1, 1);
            strip.setFace(3, 1);
            strip.setFace(5, 1);
            strip.markFace(1, 1);
            strip.setColor(10, 1);
            this.faces.add(strip);
            this.addSideQuad(2, 11, strip);
            this.addSideQuad(2, 9, strip);
            final Cube stripBack = strip.turn(4);
            this.faces.add(stripBack);
            this.addSideQuad(2, 10, stripBack);
            this.addSideQuad(2, 8, stripBack);
            final Cube stripCorner = stripBack.turn(0);
            this.faces.add(stripCorner);
            this.addInnerQuad(2, 10, stripCorner);
            this.addInnerQuad(2, 8, stripCorner);
            final Cube stripSide = strip.turn(0);
            this.faces.add(stripSide);
            this.addInnerQuad(2, 11, stripSide);
            this.addInnerQuad(2, 9, stripSide);
            final double stripEdge = strip.getCoord(5);
            final double frontRight = front.getCoord(1);
            // Lines at frontRight and -frontRight, and at stripEdge and -stripEdge, mirror the
            // outline about both centre planes.
            this.addLinesZ(frontRight, -frontRight, rimLevel, stripEdge, -stripEdge, this.frontTriangles);
            this.addLinesYAtX(frontRight, -frontRight, -rimLevel, rimLevel, stripEdge, this.frontTriangles);
            this.addLinesYAtX(frontRight, -frontRight, -rimLevel, rimLevel, -stripEdge, this.frontTriangles);
            this.addSymmetricPlane(this.halfWidth - 3.0 * this.unit, rimLevel, this.halfHeight - 3.0 * this.unit);
            return;
        }
        // Style 8 passes depth itself, so it never adds this back block. Style 9 passes the
        // panel's minimum height and gets it whenever that is less than depth.
        if (stepHeight < this.depth) {
            final Cube back = this.createSizedBlock(4, -this.twoUnits, this.unit);
            back.setCoord(3, rimLevel);
            back.setColor(2, 1);
            back.setColor(6, 1);
            this.addSideQuad(2, 3, back);
            this.addSideQuad(2, 7, back);
            back.setFace(4, 1);
            back.setFace(0, 1);
            back.setFace(1, 1);
            final Cube backCopy = back.turn(4);
            this.faces.add(backCopy);
            this.addSideQuad(2, 2, backCopy);
            this.addSideQuad(2, 6, backCopy);
        }
        front.setFace(0, 1);
        this.faces.add(front.turn(0));
        this.buildSlope(stepHeight);
    }

    /**
     * Adds a back wall from level up to the top, a side block with a turned copy, and a strip with
     * three turned copies, each bevelled at its ends. level = halfDepth - slopeHeight, so with
     * halfDepth 5 and slopeHeight 3 the slope starts at 2.
     */
    private void buildSlope(final double slopeHeight) {
        final double level = this.halfDepth - slopeHeight;
        final Cube back = new Cube(-this.halfWidth + this.unit, this.halfWidth - this.unit, level, this.halfDepth, -this.halfHeight, -this.halfHeight + this.unit);
        back.setFace(4, 1);
        back.setFace(2, 1);
        back.setColor(8, 1);
        this.addChild(4, back);
        // When slopeHeight equals depth, level equals -halfDepth and these lines would lie on the
        // bottom face, so they are skipped.
        if (-this.halfDepth < level) {
            this.addLinesX(back.getCoord(0) + this.unit, back.getCoord(1) - this.unit, level, -this.halfHeight + this.unit, this.halfHeight - this.unit, this.frontTriangles);
        }
        final Cube side = this.createBlock(0);
        side.setCoord(2, level);
        side.setMode(1);
        side.setFace(3, 0);
        side.markFace(2, 1);
        side.setColor(2, 1);
        side.setColor(3, 1);
        this.addInnerQuad(0, 6, side);
        this.addInnerQuad(0, 7, side);
        final Cube sideCopy = side.turn(0);
        this.faces.add(sideCopy);
        this.addInnerQuad(0, 2, sideCopy);
        this.addInnerQuad(0, 3, sideCopy);
        final Cube top = this.createBlock(3);
        top.markFace(3, 1);
        final double sideRight = side.getCoord(1);
        // The strip ends depth past the -z end but never past the centre. With halfHeight 10 and
        // depth 6 it ends at -4, and with depth 12 it stops at 0.
        final double stripEnd = Math.min(-this.halfHeight + this.depth, 0.0);
        final Cube strip = new Cube(sideRight, sideRight + this.unit, level, this.halfDepth, -this.halfHeight, stripEnd);
        strip.setFace(0, 1);
        strip.setFace(2, 1);
        strip.setFace(5, 1);
        strip.setColor(9, 1);
        strip.setColor(7, 1);
        this.faces.add(strip);
        this.addSideQuad(0, 4, strip);
        final Cube stripBack = strip.turn(4);
        this.faces.add(stripBack);
        this.addInnerQuad(0, 4, stripBack);
        final Cube stripSide = strip.turn(0);
        this.faces.add(stripSide);
        this.addSideQuad(0, 0, stripSide);
        final Cube stripCorner = stripSide.turn(4);
        this.faces.add(stripCorner);
        this.addInnerQuad(0, 0, stripCorner);
    }

    /**
     * Shorthand for a print rectangle centred on y = 0, spanning from -halfY to halfY.
     */
    private void addSymmetricPlane(final double halfX, final double halfY, final double z) {
        this.computeShadow(halfX, -halfY, halfY, z);
    }

    /**
     * Asks the panel's print options for print geometry over the given rectangle. Kind 0 passes
     * (z, x) and kind 1 passes (x, z) with the last flag flipped, so the print follows each kind's
     * orientation. Later calls replace earlier results, and a zero shadeMode or any other kind
     * leaves shadowVertices as it was.
     */
    private void computeShadow(final double x, final double y0, final double y1, final double z) {
        if (this.shadeMode != 0) {
            if (this.kind == 0) {
                this.shadowVertices = this.owner.printOptions.buildPrintVertices(z, x, y0, y1, true);
            } else if (this.kind == 1) {
                this.shadowVertices = this.owner.printOptions.buildPrintVertices(x, z, y0, y1, false);
            }
        }
    }

    private void addFrame(final Cube[] blocks) {
        this.addEdgeFrame(this.halfWidth, this.halfHeight, blocks);
    }

    /**
     * Builds a rim slab one unit above the bottom plus its turned copy. When halfX <= halfZ each
     * rim reaches the centre. Otherwise it stops at halfZ - halfX: with halfX 10 and halfZ 6 that
     * is -4, and the extra faces, edge marks and outline lines close the gap.
     */
    private void addEdgeFrame(final double halfX, final double halfZ, final Cube[] blocks) {
        final Cube rim = (halfX <= halfZ) ? new Cube(-halfX + this.unit, 0.0, -this.halfDepth + this.unit, -this.halfDepth + this.twoUnits, -halfZ + this.unit, halfZ - this.unit) : new Cube(-halfX + this.unit, halfZ - halfX, -this.halfDepth + this.unit, -this.halfDepth + this.twoUnits, -halfZ + this.unit, halfZ - this.unit);
        rim.setFace(3, 1);
        rim.markFace(3, 1);
        final Cube rimCopy = rim.turn(0);
        this.faces.add(rim);
        this.faces.add(rimCopy);
        if (halfX <= halfZ) {
            rim.setFace(5, 2);
            rimCopy.setFace(1, 0);
        } else {
            rim.setFace(1, 1);
            rimCopy.setFace(0, 1);
            rim.markFace(1, 2);
            rimCopy.markFace(0, 2);
            blocks[0].setFace(3, 1);
            blocks[1].setFace(3, 1);
            this.addLinesX(-halfX + this.unit, halfX - this.unit, -this.halfDepth + this.unit, -halfZ + this.unit, halfZ - this.unit, this.frontTriangles);
            blocks[0].setColor(11, 2);
        }
    }

    /**
     * Builds styles 4 and 5. layout picks which half gets the raised back and bottom pieces: even
     * layouts adjust bottom, odd ones bottomCopy. Layouts 0 and 1 clamp the lower flap height, and
     * 2 and 3 the upper one. The mirrored flag then chooses between eave and gable flaps and
     * turned flap copies.
     */
    private void buildEdgeStep(final int layout, final double stepHeight) {
        final Cube bottom = this.createBlock(2);
        bottom.setCoord(5, -this.halfHeight + stepHeight);
        bottom.setFace(0, 1);
        bottom.setFace(1, 1);
        bottom.setFace(5, 1);
        bottom.markFace(5, 2);
        bottom.setFace(0, 1);
        bottom.setFace(4, 1);
        bottom.setColor(0, 1);
        bottom.setColor(4, 1);
        final Cube bottomCopy = bottom.turn(4);
        this.faces.add(bottomCopy);
        final Cube back = this.createBlock(4);
        final Cube backCopy = back.turn(4);
        this.faces.add(backCopy);
        final Cube front = this.createBlock(0);
        front.setCoord(2, -this.halfDepth + this.unit);
        double lowerHeight = stepHeight;
        double upperHeight = stepHeight;
        switch (layout) {
            case 0: {
                back.setCoord(2, -this.halfDepth + this.unit);
                bottom.setCoord(2, -this.halfDepth + this.unit);
                bottom.setCoord(3, -this.halfDepth + this.twoUnits);
                back.setCoord(3, this.halfDepth - this.unit);
                // Caps the step at height - unit so the bottom never reaches the far wall. With
                // height 20, unit 1 and stepHeight 20, the height becomes 19 and the bottom's far
                // z edge is set to halfHeight - unit.
                if (this.height - this.unit < stepHeight) {
                    bottom.setCoord(5, this.halfHeight - this.unit);
                    lowerHeight = this.height - this.unit;
                }
                break;
            }
            case 1: {
                backCopy.setCoord(2, -this.halfDepth + this.unit);
                bottomCopy.setCoord(2, -this.halfDepth + this.unit);
                bottomCopy.setCoord(3, -this.halfDepth + this.twoUnits);
                back.setCoord(3, this.halfDepth - this.unit);
                if (this.height - this.unit < stepHeight) {
                    bottomCopy.setCoord(4, -this.halfHeight + this.unit);
                    lowerHeight = this.height - this.unit;
                }
                break;
            }
            case 2: {
                back.setCoord(2, -this.halfDepth + this.unit);
                bottom.setCoord(2, -this.halfDepth + this.unit);
                bottom.setCoord(3, -this.halfDepth + this.twoUnits);
                backCopy.setCoord(3, this.halfDepth - this.unit);
                if (this.height - this.unit < stepHeight) {
                    bottom.setCoord(5, this.halfHeight - this.unit);
                    upperHeight = this.height - this.unit;
                }
                break;
            }
            default: {
                backCopy.setCoord(2, -this.halfDepth + this.unit);
                bottomCopy.setCoord(2, -this.halfDepth + this.unit);
                bottomCopy.setCoord(3, -this.halfDepth + this.twoUnits);
                backCopy.setCoord(3, this.halfDepth - this.unit);
                if (this.height - this.unit < stepHeight) {
                    bottomCopy.setCoord(4, -this.halfHeight + this.unit);
                    upperHeight = this.height - this.unit;
                }
                break;
            }
        }
        if (this.mirrored) {
            front.setCoord(3, this.halfDepth - this.twoUnits);
            this.addSideFace(Math.min(stepHeight, this.halfWidth), front);
            this.buildEave(lowerHeight, back);
            this.buildGable(upperHeight, backCopy);
            this.buildCap(this.halfWidth - this.unit, -this.halfDepth + this.twoUnits, this.halfDepth - this.twoUnits, this.halfHeight - this.unit);
            back.setColor(8, 1);
            backCopy.setColor(9, 1);
            this.addLinesYAtX(-this.halfWidth + this.unit, this.halfWidth - this.unit, -this.halfDepth + this.twoUnits, front.getCoord(2), -this.halfHeight + this.unit, this.frontTriangles);
            this.addLinesYAtX(-this.halfWidth + this.unit, this.halfWidth - this.unit, -this.halfDepth + this.twoUnits, front.getCoord(2), this.halfHeight - this.unit, this.frontTriangles);
            this.addSymmetricPlane(this.halfWidth - this.unit, this.halfDepth - 3.0 * this.unit, this.halfHeight - this.unit);
            this.addJoinFaces(this.halfDepth - this.twoUnits, back, backCopy);
            // When the step reaches the half width, the rim runs from the front's inner edge to
            // the centre and both halves get different colour marks. Otherwise the rim stops at
            // halfHeight - halfWidth, and the outline depends on whether the step left room below
            // the far wall.
            if (this.halfWidth <= stepHeight) {
                final double rimBase = -this.halfDepth + this.twoUnits;
                final Cube rim = new Cube(front.getCoord(1), 0.0, rimBase, rimBase + this.unit, front.getCoord(4) + this.unit, front.getCoord(5) - this.unit);
                rim.setFace(3, 1);
                rim.markFace(3, 1);
                rim.setColor(5, 0);
                this.faces.add(rim.turn(0));
                rim.setColor(5, 2);
                this.faces.add(rim);
            } else {
                final Cube rim = new Cube(-this.halfWidth + this.unit, this.halfHeight - this.halfWidth, -this.halfDepth + this.twoUnits, -this.halfDepth + 3.0 * this.unit, -this.halfHeight + this.unit, this.halfHeight - this.unit);
                rim.markFace(3, 1);
                rim.setFace(3, 1);
                rim.markFace(1, 2);
                rim.setFace(1, 1);
                this.faces.add(rim);
                this.faces.add(rim.turn(0));
                if (stepHeight < this.height - this.unit) {
                    bottom.setFace(3, 1);
                    bottomCopy.setFace(3, 1);
                    addLineX(-this.halfWidth + this.unit, this.halfWidth - this.unit, bottom.getCoord(3), -this.halfHeight + this.unit, this.frontTriangles);
                    addLineX(-this.halfWidth + this.unit, this.halfWidth - this.unit, bottomCopy.getCoord(3), this.halfHeight - this.unit, this.frontTriangles);
                } else {
                    this.addLinesX(-this.halfWidth + this.unit, this.halfWidth - this.unit, rim.getCoord(2), -this.halfHeight + this.unit, this.halfHeight - this.unit, this.frontTriangles);
                    // The edge face goes on whichever bottom piece this layout adjusted: bottom
                    // for even layouts, bottomCopy for odd ones.
                    if ((layout & 0x1) == 0x0) {
                        bottom.setFace(3, 1);
                    } else {
                        bottomCopy.setFace(3, 1);
                    }
                }
            }
        } else {
            // The non-mirrored flaps are turned copies of the bottom pieces, one unit thick and
            // placed just under each back piece's top. Their z extent is set from lowerHeight and
            // upperHeight.
            front.setCoord(3, this.halfDepth - this.unit);
            final Cube lowerFlap = bottom.turn(2);
            lowerFlap.setCoord(5, lowerHeight - this.halfHeight);
            final double backTop = back.getCoord(3);
            lowerFlap.setCoord(3, backTop);
            lowerFlap.setCoord(2, backTop - this.unit);
            this.faces.add(lowerFlap);
            final Cube upperFlap = bottomCopy.turn(2);
            upperFlap.setCoord(4, this.halfHeight - upperHeight);
            final double backCopyTop = backCopy.getCoord(3);
            upperFlap.setCoord(3, backCopyTop);
            upperFlap.setCoord(2, backCopyTop - this.unit);
            this.faces.add(upperFlap);
            back.markFace(4, 1);
            backCopy.markFace(5, 1);
            this.addSideQuad(1, 0, lowerFlap);
            this.addSideQuad(1, 4, lowerFlap);
            this.addInnerQuad(1, 0, upperFlap);
            this.addInnerQuad(1, 4, upperFlap);
        }
        this.addSideQuad(1, 1, bottom);
        this.addSideQuad(1, 5, bottom);
        this.addInnerQuad(1, 1, bottomCopy);
        this.addInnerQuad(1, 5, bottomCopy);
        this.faces.add(front.turn(0));
    }

    /**
     * Adds one segment joining the same-numbered corner of two Cubes, using the first three values
     * getCorner returns for each.
     */
    private void buildTopRaw(final int corner, final Cube from, final Cube to) {
        final double[] line = new double[6];
        System.arraycopy(from.getCorner(corner), 0, line, 0, 3);
        System.arraycopy(to.getCorner(corner), 0, line, 3, 3);
        this.frontTriangles.add(line);
    }

    /**
     * Outlines a slot at height y that is one unit wide in x and length long in z, with a second
     * rectangle inset by unit/16 on every side. With unit 4 the inset is 0.25, so the inner
     * rectangle is 3.5 wide and length - 0.5 long.
     */
    private void addSlotAlongZ(final double length, final double x, final double y, final double z) {
        this.addLinesZ(x, x + this.unit, y, z, z + length, this.frontTriangles);
        this.addLinesX(x, x + this.unit, y, z, z + length, this.frontTriangles);
        final double inset = this.unit / 16.0;
        final double innerX = x + inset;
        final double innerZ = z + inset;
        final double margin = inset * 2.0;
        final double innerLength = length - margin;
        final double innerWidth = this.unit - margin;
        this.addLinesZ(innerX, innerX + innerWidth, y, innerZ, innerZ + innerLength, this.frontTriangles);
        this.addLinesX(innerX, innerX + innerWidth, y, innerZ, innerZ + innerLength, this.frontTriangles);
    }

    /**
     * Same as addSlotAlongZ with the long side along x, but the inner rectangle is inset by
     * unit/8. With unit 4 the inset is 0.5, so the inner rectangle is 3 wide.
     */
    private void addSlotAlongX(final double length, final double x, final double y, final double z) {
        this.addLinesZ(x, x + length, y, z, z + this.unit, this.frontTriangles);
        this.addLinesX(x, x + length, y, z, z + this.unit, this.frontTriangles);
        final double inset = this.unit / 8.0;
        final double innerX = x + inset;
        final double innerZ = z + inset;
        final double margin = inset * 2.0;
        final double innerLength = length - margin;
        final double innerWidth = this.unit - margin;
        this.addLinesZ(innerX, innerX + innerLength, y, innerZ, innerZ + innerWidth, this.frontTriangles);
        this.addLinesX(innerX, innerX + innerLength, y, innerZ, innerZ + innerWidth, this.frontTriangles);
    }

    /**
     * Places four slots at height y, two units in from each x end and each about two fifths of
     * halfZ long. With halfZ 10 the slots are 4 long and span z from -6 to -2 and from 2 to 6,
     * symmetric about the centre.
     */
    private void addSlots(final double halfX, final double y, final double halfZ) {
        final double slotLength = halfZ / 2.5;
        this.addSlotAlongZ(slotLength, -halfX + this.twoUnits, y, -halfZ + slotLength);
        this.addSlotAlongZ(slotLength, -halfX + this.twoUnits, y, halfZ - slotLength * 2.0);
        this.addSlotAlongZ(slotLength, halfX - 3.0 * this.unit, y, -halfZ + slotLength);
        this.addSlotAlongZ(slotLength, halfX - 3.0 * this.unit, y, halfZ - slotLength * 2.0);
    }

    /**
     * Builds style 23 with walls four units in from the x ends and slots on the bottom. The
     * mirrored path adds ledges, an inner floor, posts and a lid with print geometry, then
     * returns. Otherwise a top with slots, a lid band minHeight deep and side ledges are added.
     */
    private void buildTower() {
        final double threeUnits = 3.0 * this.unit;
        final double fourUnits = 4.0 * this.unit;
        final Cube floor = new Cube(this.halfWidth - fourUnits, this.halfDepth, this.halfHeight - this.twoUnits);
        floor.setCoord(3, -this.halfDepth + this.unit);
        floor.setFace(2, 1);
        this.faces.add(floor);
        this.addSlots(this.halfWidth - threeUnits, -this.halfDepth, this.halfHeight - this.twoUnits);
        final Cube back = new Cube(-this.halfWidth + fourUnits, this.halfWidth - fourUnits, -this.halfDepth, this.halfDepth - this.twoUnits, -this.halfHeight + this.unit, -this.halfHeight + this.twoUnits);
        back.setColor(2, 1);
        back.setColor(6, 1);
        this.addSideTriangle(2, 3, back);
        this.addSideTriangle(2, 7, back);
        final Cube side = new Cube(this.halfWidth - threeUnits, this.halfDepth, this.halfHeight - this.twoUnits);
        side.setCoord(3, this.halfDepth - this.unit);
        side.setCoord(1, -this.halfWidth + fourUnits);
        side.setColor(2, 1);
        side.setColor(3, 1);
        this.addSideTriangle(0, 6, side);
        this.addSideTriangle(0, 7, side);
        back.setMode(1);
        back.setFace(5, 0);
        back.setStyle(1);
        back.setColor(9, 0);
        final Cube front = this.addChild(4, back);
        this.addSideTriangle(2, 2, front);
        this.addSideTriangle(2, 6, front);
        side.markFaces(0, 1, 1);
        side.setFace(4, 1);
        side.setColor(10, 1);
        side.setFace(5, 1);
        side.setColor(11, 1);
        side.markFaces(2, 1, 1);
        side.setColor(4, 0);
        side.setFace(3, 1);
        this.addOuterQuad(0, 6, side);
        this.addOuterQuad(0, 7, side);
        this.addLinesYAtZ(-this.halfWidth + fourUnits, -this.halfDepth + this.unit, this.halfDepth - this.twoUnits, -this.halfHeight + this.unit, this.halfHeight - this.unit, this.frontTriangles);
        final Cube otherSide = this.addChild(0, side);
        this.addOuterQuad(0, 2, otherSide);
        this.addOuterQuad(0, 3, otherSide);
        this.addSideTriangle(0, 2, otherSide);
        this.addSideTriangle(0, 3, otherSide);
        this.addLinesYAtZ(this.halfWidth - fourUnits, -this.halfDepth + this.unit, this.halfDepth - this.twoUnits, -this.halfHeight + threeUnits, this.halfHeight - threeUnits, this.frontTriangles);
        if (this.mirrored) {
            final Cube ledge = new Cube(-this.halfWidth + fourUnits, -this.halfWidth + 6.0 * this.unit, this.halfDepth - this.twoUnits, this.halfDepth - this.unit, -this.halfHeight + this.twoUnits, this.halfHeight - this.twoUnits);
            ledge.markFaces(3, 1, 1);
            ledge.setColor(1, 0);
            ledge.setFace(4, 1);
            ledge.setColor(6, 1);
            ledge.setFace(5, 1);
            ledge.setColor(7, 1);
            ledge.setColor(5, 1);
            ledge.setFace(1, 1);
            ledge.setColor(8, 1);
            this.addOuterQuad(1, 8, ledge);
            this.addOuterQuad(1, 9, ledge);
            final Cube otherLedge = this.addChild(0, ledge);
            this.addSideTriangle(1, 8, otherLedge);
            this.addSideTriangle(1, 9, otherLedge);
            final Cube innerFloor = new Cube(this.halfWidth - 6.0 * this.unit, this.halfDepth, this.halfHeight - this.twoUnits);
            innerFloor.setCoord(3, -this.halfDepth + this.unit);
            innerFloor.setFace(3, 1);
            innerFloor.markFace(3, 1);
            this.faces.add(innerFloor);
            final Cube post = new Cube(-this.halfWidth + 5.0 * this.unit, -this.halfWidth + threeUnits * 2.0, -this.halfDepth + this.unit, this.halfDepth - this.unit, -this.halfHeight + this.twoUnits, this.halfHeight - this.twoUnits);
            post.setFace(1, 1);
            this.addChild(0, post);
            final Cube lid = new Cube(this.halfWidth - threeUnits * 2.0, this.halfDepth - this.unit, this.halfHeight - this.unit);
            lid.setCoord(3, this.halfDepth - this.twoUnits);
            lid.setCoord(5, -this.halfHeight + this.twoUnits);
            lid.setFace(5, 1);
            lid.setColor(3, 1);
            lid.setColor(7, 1);
            this.addChild(4, lid);
            this.addSymmetricPlane(this.halfWidth - threeUnits * 2.0, this.halfDepth - this.twoUnits, this.halfHeight - this.twoUnits);
            return;
        }
        final double minHeight = this.owner.getMinHeight();
        final Cube top = new Cube(this.halfWidth - this.unit, this.halfDepth, this.halfHeight - this.unit);
        top.setCoord(2, this.halfDepth - this.unit);
        top.setFace(3, 1);
        this.faces.add(top);
        this.addSlots(this.halfWidth - threeUnits, this.halfDepth, this.halfHeight - this.twoUnits);
        // The lid band hangs minHeight below the top, starting one unit up from that edge so it
        // meets the ledge beneath.
        final Cube lidBack = new Cube(-this.halfWidth + this.unit, this.halfWidth - this.unit, this.halfDepth - minHeight + this.unit, this.halfDepth, -this.halfHeight, -this.halfHeight + this.unit);
        lidBack.setMode(1);
        lidBack.setStyle(1);
        lidBack.setColor(11, 0);
        this.addOuterQuad(2, 3, lidBack);
        this.addOuterQuad(2, 7, lidBack);
        final Cube lidFront = this.addChild(4, lidBack);
        this.addOuterQuad(2, 2, lidFront);
        this.addOuterQuad(2, 6, lidFront);
        final Cube lidSide = new Cube(this.halfWidth, this.halfDepth, this.halfHeight - this.unit);
        lidSide.setCoord(2, this.halfDepth - minHeight);
        lidSide.setCoord(1, -this.halfWidth + this.unit);
        lidSide.setMode(1);
        lidSide.markFace(0, 1);
        lidSide.setFaceOption(0, 1);
        final Cube otherLidSide = this.addChild(0, lidSide);
        this.addOuterQuad(0, 6, lidSide);
        this.addOuterQuad(0, 7, lidSide);
        this.addSideTriangle(0, 6, lidSide);
        this.addSideTriangle(0, 7, lidSide);
        this.addOuterQuad(0, 2, otherLidSide);
        this.addOuterQuad(0, 3, otherLidSide);
        this.addSideTriangle(0, 2, otherLidSide);
        this.addSideTriangle(0, 3, otherLidSide);
        final Cube lidLedge = new Cube(-this.halfWidth + this.unit, -this.halfWidth + threeUnits, this.halfDepth - minHeight, this.halfDepth - minHeight + this.unit, -this.halfHeight + this.unit, this.halfHeight - this.unit);
        lidLedge.markFaces(2, 1, 1);
        lidLedge.setColor(0, 0);
        lidLedge.setFace(4, 1);
        lidLedge.setColor(6, 1);
        lidLedge.setFace(5, 1);
        lidLedge.setColor(7, 1);
        lidLedge.setColor(5, 1);
        lidLedge.setFace(1, 1);
        lidLedge.setColor(10, 1);
        this.addOuterQuad(1, 10, lidLedge);
        this.addOuterQuad(1, 11, lidLedge);
        final Cube otherLidLedge = this.addChild(0, lidLedge);
        this.addSideTriangle(1, 10, otherLidLedge);
        this.addSideTriangle(1, 11, otherLidLedge);
    }

    /**
     * Builds style 22: a floor with slots, walls one unit thick, and ledges along the top.
     * Mirrored adds an inner floor, posts, a lid and a collar that rises height - unit above the
     * top. Otherwise a flat lid closes the top.
     */
    private void buildDome() {
        final Cube floor = new Cube(this.halfWidth - this.unit, this.halfDepth, this.halfHeight - this.unit);
        floor.setFace(2, 1);
        this.faces.add(floor);
        this.addSlots(this.halfWidth, -this.halfDepth, this.halfHeight);
        final double threeUnits = 3.0 * this.unit;
        final Cube back = new Cube(-this.halfWidth + this.unit, this.halfWidth - this.unit, -this.halfDepth, this.halfDepth - this.unit, -this.halfHeight, -this.halfHeight + this.unit);
        back.setMode(1);
        back.setFace(5, 0);
        back.markFace(4, 1);
        back.setColor(10, 0);
        back.setFaceOption(4, 1);
        back.setColor(3, 1);
        back.setColor(7, 1);
        this.addSideTriangle(2, 3, back);
        this.addSideTriangle(2, 7, back);
        addLineX(-this.halfWidth + this.unit, -this.halfWidth + threeUnits, this.halfDepth - this.unit, -this.halfHeight, this.frontTriangles);
        addLineX(this.halfWidth - threeUnits, this.halfWidth - this.unit, this.halfDepth - this.unit, -this.halfHeight, this.frontTriangles);
        final Cube front = this.addChild(4, back);
        this.addSideTriangle(2, 2, front);
        this.addSideTriangle(2, 6, front);
        front.setColor(10, 1);
        front.setColor(11, 1);
        final Cube side = new Cube(this.halfWidth, this.halfDepth, this.halfHeight - this.unit);
        side.setCoord(1, -this.halfWidth + this.unit);
        side.markFaces(0, 1, 1);
        side.setFace(4, 1);
        side.setColor(10, 1);
        side.setFace(5, 1);
        side.setColor(11, 1);
        side.markFaces(2, 1, 1);
        side.setColor(4, 0);
        side.setFace(3, 1);
        this.addOuterQuad(0, 6, side);
        this.addOuterQuad(0, 7, side);
        this.addSideTriangle(0, 6, side);
        this.addSideTriangle(0, 7, side);
        this.addLinesYAtZ(-this.halfWidth + this.unit, -this.halfDepth + this.unit, this.halfDepth - this.unit, -this.halfHeight, this.halfHeight, this.frontTriangles);
        final Cube otherSide = this.addChild(0, side);
        this.addOuterQuad(0, 2, otherSide);
        this.addOuterQuad(0, 3, otherSide);
        this.addSideTriangle(0, 2, otherSide);
        this.addSideTriangle(0, 3, otherSide);
        this.addLinesYAtZ(this.halfWidth - this.unit, -this.halfDepth + this.unit, this.halfDepth - this.unit, -this.halfHeight, this.halfHeight, this.frontTriangles);
        final Cube ledge = new Cube(-this.halfWidth + this.unit, -this.halfWidth + threeUnits, this.halfDepth - this.unit, this.halfDepth, -this.halfHeight + this.unit, this.halfHeight - this.unit);
        ledge.markFaces(3, 1, 1);
        ledge.setColor(1, 0);
        ledge.setFace(4, 1);
        ledge.setColor(6, 1);
        ledge.setFace(5, 1);
        ledge.setColor(7, 1);
        ledge.setColor(5, 1);
        ledge.setFace(1, 1);
        ledge.setColor(8, 1);
        this.addOuterQuad(1, 8, ledge);
        this.addOuterQuad(1, 9, ledge);
        final Cube otherLedge = this.addChild(0, ledge);
        this.addSideTriangle(1, 8, otherLedge);
        this.addSideTriangle(1, 9, otherLedge);
        if (this.mirrored) {
            final Cube innerFloor = new Cube(this.halfWidth - threeUnits, this.halfDepth, this.halfHeight - this.unit);
            innerFloor.setCoord(3, -this.halfDepth + this.unit);
            innerFloor.setFace(3, 1);
            innerFloor.markFace(3, 1);
            this.faces.add(innerFloor);
            final Cube post = new Cube(-this.halfWidth + this.twoUnits, -this.halfWidth + threeUnits, -this.halfDepth + this.unit, this.halfDepth, -this.halfHeight + this.unit, this.halfHeight - this.unit);
            post.setFace(1, 1);
            this.addChild(0, post);
            final Cube lid = new Cube(this.halfWidth - threeUnits, this.halfDepth - this.unit, this.halfHeight);
            lid.setCoord(5, -this.halfHeight + this.unit);
            lid.setFace(5, 1);
            lid.setColor(3, 1);
            lid.setColor(7, 1);
            this.addChild(4, lid);
            // The collar reaches above the model's top by height - unit. With halfDepth 5, height
            // 12 and unit 1 its top is at 16.
            final double collarTop = this.halfDepth + this.height - this.unit;
            final Cube collar = new Cube(-this.halfWidth + threeUnits, this.halfWidth - threeUnits, this.halfDepth - this.unit, collarTop, -this.halfHeight, -this.halfHeight + this.unit);
            collar.setMode(1);
            collar.setFace(2, 0);
            collar.markFace(4, 1);
            collar.setColor(8, 0);
            collar.setFaceOption(4, 1);
            this.addOuterQuad(2, 3, collar);
            this.addOuterQuad(2, 7, collar);
            this.faces.add(collar);
            final double minHeight = this.owner.getMinHeight();
            final double collarEdge = -this.halfHeight + minHeight;
            final Cube collarCap = new Cube(-this.halfWidth + threeUnits, this.halfWidth - threeUnits, collarTop - this.unit, collarTop, -this.halfHeight + this.unit, collarEdge);
            collarCap.setMode(1);
            collarCap.setFace(4, 0);
            collarCap.setFaceOption(4, 1);
            collarCap.setColor(8, 1);
            collarCap.markFace(5, 1);
            this.faces.add(collarCap);
            final Cube collarSide = new Cube(-this.halfWidth + threeUnits, -this.halfWidth + 4.0 * this.unit, this.halfDepth, collarTop - this.unit, -this.halfHeight + this.unit, collarEdge);
            collarSide.setMode(1);
            collarSide.setFace(4, 0);
            collarSide.setFace(3, 0);
            collarSide.markFace(5, 1);
            collarSide.setFaceOption(5, 1);
            collarSide.setColor(6, 1);
            this.addChild(0, collarSide);
            this.addSymmetricPlane(this.halfWidth - 4.0 * this.unit, this.halfDepth - this.unit, this.halfHeight - 1.5 * this.unit);
            // The print geometry is moved half a unit along the third coordinate of each vertex.
            // The x and y offsets stay zero.
            final double offsetZ = 0.5 * this.unit;
            final double offsetX = 0.0;
            final double offsetY = 0.0;
            // shift the print vertices, two vertices per step
            if (this.shadowVertices != null) {
                // Each non-null array is read in steps of six values, so its length must be a
                // multiple of six or j + 5 would run past the end.
                for (int i = 0; i < this.shadowVertices.length; i++) {
                    final double[] vertices = this.shadowVertices[i];
                    for (int j = 0; vertices != null && j < vertices.length; j += 6) {
                        vertices[j] += offsetX;
                        vertices[j + 1] += offsetY;
                        vertices[j + 2] += offsetZ;
                        vertices[j + 3] += offsetX;
                        vertices[j + 4] += offsetY;
                        vertices[j + 5] += offsetZ;
                    }
                }
            }
            return;
        }
        // Flat lid three units in from each x end, from halfDepth - unit to the top and from
        // -halfHeight to halfHeight - unit, with edges marked on several faces.
        final Cube lid = new Cube(-this.halfWidth + threeUnits, this.halfWidth - threeUnits, this.halfDepth - this.unit, this.halfDepth, -this.halfHeight, this.halfHeight - this.unit);
        lid.setFace(4, 1);
        lid.markFaces(0, 1, 1);
        lid.markFaces(1, 1, 1);
        lid.setColor(10, 1);
        lid.setFace(3, 1);
        lid.setFace(5, 1);
        lid.setColor(11, 1);
        lid.setColor(3, 1);
        lid.setColor(7, 1);
        this.faces.add(lid);
    }

    /**
     * Builds style 21. A floor and walls three units thick surround an inner block, and four
     * corner segments join that block to the front and its copy. Four slots along z and four along
     * x are cut into the bottom.
     */
    private void buildRamp() {
        final Cube bottom = this.createBlock(2);
        bottom.markFace(2, 1);
        final double threeUnits = 3.0 * this.unit;
        final Cube floor = new Cube(this.halfWidth - threeUnits, this.halfDepth, this.halfHeight - threeUnits);
        floor.setCoord(3, -this.halfDepth + this.unit);
        floor.markFaces(3, 1, 1);
        this.faces.add(floor);
        final Cube front = this.createBlock(0);
        front.setCoord(1, -this.halfWidth + threeUnits);
        front.setFace(3, 1);
        front.markFace(0, 1);
        front.setColor(0, 0);
        final Cube frontCopy = front.turn(0);
        this.faces.add(frontCopy);
        final Cube frontWall = new Cube(this.halfWidth, this.halfDepth, this.halfHeight - threeUnits);
        frontWall.setCoord(1, -this.halfWidth + threeUnits);
        frontWall.setCoord(2, -this.halfDepth + this.unit);
        frontWall.setFace(1, 1);
        frontWall.setColor(6, 1);
        frontWall.setColor(7, 1);
        this.addChild(0, frontWall);
        final Cube back = this.createBlock(4);
        back.setCoord(5, -this.halfHeight + threeUnits);
        back.setFace(3, 1);
        back.setColor(10, 1);
        final Cube backCopy = back.turn(4);
        this.faces.add(backCopy);
        final Cube backWall = new Cube(this.halfWidth - threeUnits, this.halfDepth, this.halfHeight);
        backWall.setCoord(5, -this.halfHeight + threeUnits);
        backWall.setCoord(2, -this.halfDepth + this.unit);
        backWall.setFace(5, 1);
        this.addChild(4, backWall);
        final Cube inner = new Cube(this.halfWidth - threeUnits, this.halfDepth, this.halfHeight - threeUnits);
        inner.markFace(3, 1);
        this.faces.add(inner);
        this.buildTopRaw(2, inner, front);
        this.buildTopRaw(3, inner, frontCopy);
        this.buildTopRaw(6, inner, front);
        this.buildTopRaw(7, inner, frontCopy);
        this.computeShadow(this.halfWidth - threeUnits, -this.halfDepth + this.unit, this.halfDepth, this.halfHeight - threeUnits);
        this.addSlots(this.halfWidth, -this.halfDepth, this.halfHeight);
        // Slot length for the x-direction slots. With halfWidth 10 it is 4, so the two slots at
        // each z line span x from -6 to -2 and from 2 to 6.
        final double slotLength = this.halfWidth / 2.5;
        this.addSlotAlongX(slotLength, -this.halfWidth + slotLength, -this.halfDepth, -this.halfHeight + this.twoUnits);
        this.addSlotAlongX(slotLength, this.halfWidth - slotLength * 2.0, -this.halfDepth, -this.halfHeight + this.twoUnits);
        this.addSlotAlongX(slotLength, -this.halfWidth + slotLength, -this.halfDepth, this.halfHeight - 3.0 * this.unit);
        this.addSlotAlongX(slotLength, this.halfWidth - slotLength * 2.0, -this.halfDepth, this.halfHeight - 3.0 * this.unit);
    }

    /**
     * Outlines the rectangle from -halfX to halfX by -halfZ to halfZ at height y. Three corners
     * get half-unit diagonals outward. The +x, -z corner instead gets a tab line half a unit
     * outside the edge, running from one unit past -halfZ to tabEnd.
     */
    private void buildWedge(final double halfX, final double y, final double halfZ) {
        this.addLinesZ(-halfX, halfX, y, -halfZ, halfZ, this.frontTriangles);
        this.addLinesX(-halfX, halfX, y, -halfZ, halfZ, this.frontTriangles);
        final double[] corner1 = {-halfX - this.halfUnit, y, -halfZ - this.halfUnit, -halfX, y, -halfZ};
        this.frontTriangles.add(corner1);
        final double[] corner2 = {-halfX - this.halfUnit, y, halfZ + this.halfUnit, -halfX, y, halfZ};
        this.frontTriangles.add(corner2);
        final double[] corner3 = {halfX + this.halfUnit, y, halfZ + this.halfUnit, halfX, y, halfZ};
        this.frontTriangles.add(corner3);
        // The tab is at most 1.5 long and at most a quarter of halfZ. With halfZ 4 that is
        // min(1.5, 1) = 1, so tabEnd is -3.
        final double tabEnd = -halfZ + Math.min(1.5, halfZ / 4.0);
        addLineZ(halfX + this.halfUnit, y, -halfZ - this.unit, tabEnd, this.frontTriangles);
        addLineX(halfX, halfX + this.halfUnit, y, tabEnd, this.frontTriangles);
    }

    /**
     * Adds a side wall and a back wall, each with its addChild copy, plus a vertical line at the
     * tab position that buildWedge uses. It returns a cap slab one unit below y0 without adding
     * it, so only callers that add the result get it drawn.
     */
    private Cube buildCap(final double halfX, final double y0, final double y1, final double halfZ) {
        final Cube side = new Cube(-halfX - this.unit, -halfX, y0, y1, -halfZ, halfZ);
        side.setFace(1, 1);
        side.setColor(6, 1);
        side.setColor(7, 1);
        this.addChild(0, side);
        final Cube back = new Cube(-halfX, halfX, y0, y1, -halfZ - this.unit, -halfZ);
        back.setFace(5, 1);
        this.addChild(4, back);
        addLineY(halfX, y0, y1, -halfZ + Math.min(1.5, halfZ / 4.0), this.frontTriangles);
        final Cube cap = new Cube(-halfX, halfX, y0 - this.unit, y0, -halfZ, halfZ);
        cap.setFace(3, 1);
        cap.markFace(3, 1);
        return cap;
    }

    /**
     * Builds a side flap one unit outside the -x end, with its turned copy, rims and slit lines.
     * The flap base is twoUnits above top minus flapHeight: with top 10, unit 1 and flapHeight 5
     * the flap spans from 7 to 10.
     */
    private void addSideFace(final double flapHeight, final Cube cube) {
        final double top = cube.getCoord(3);
        final double flapBase = top + this.twoUnits - flapHeight;
        final Cube flap = new Cube(-this.halfWidth - this.unit, -this.halfWidth, flapBase, top, -this.halfHeight + this.unit, this.halfHeight - this.unit);
        flap.setMode(1);
        flap.setFace(3, 0);
        flap.markFace(2, 2);
        flap.setColor(2, 1);
        flap.setColor(3, 1);
        final double left = cube.getCoord(0);
        final double rimZ = cube.getCoord(4) + this.unit;
        this.addRim(left - this.unit, left + this.unit, top, rimZ, -rimZ);
        this.addSlitLines(flapBase, 0, 6, flap);
        this.addSlitLines(flapBase, 0, 7, flap);
        this.faces.add(flap);
        final Cube flapCopy = flap.turn(0);
        this.addRim(-left - this.unit, -left + this.unit, top, rimZ, -rimZ);
        this.addSlitLines(flapBase, 0, 2, flapCopy);
        this.addSlitLines(flapBase, 0, 3, flapCopy);
        this.faces.add(flapCopy);
    }

    /**
     * Adds a slab one unit thick whose top is at y, with its top face set and marked.
     */
    private void addRim(final double x0, final double x1, final double y, final double z0, final double z1) {
        final Cube rim = new Cube(x0, x1, y - this.unit, y, z0, z1);
        rim.setFace(3, 1);
        rim.markFace(3, 1);
        this.faces.add(rim);
    }

    /**
     * Signs for x and y come from the cube's low bound on each axis: a negative bound keeps the
     * sign, otherwise it flips. z is emitted both ways. With a cube whose low x is 8, lines drawn
     * around -halfWidth are mirrored to +x, at both +z and -z.
     */
    private void addAxisNormals(final double[][][] lines, final Cube cube) {
        final double[] signs = new double[3];
        signs[0] = cube.getCoord(0) < 0.0 ? 1 : -1;
        signs[1] = cube.getCoord(2) < 0.0 ? 1 : -1;
        signs[2] = 1.0;
        this.addMirroredLines(signs, lines);
        signs[2] = -1.0;
        this.addMirroredLines(signs, lines);
    }

    /**
     * Counterpart of addAxisNormals for side lines: x is emitted both ways, and y and z follow the
     * signs of the cube's low y and z bounds.
     */
    private void addOppositeNormals(final double[][][] lines, final Cube cube) {
        final double[] signs = new double[3];
        signs[0] = 1.0;
        signs[1] = cube.getCoord(2) < 0.0 ? 1 : -1;
        signs[2] = cube.getCoord(4) < 0.0 ? 1 : -1;
        this.addMirroredLines(signs, lines);
        signs[0] = -1.0;
        this.addMirroredLines(signs, lines);
    }

    /**
     * Multiplies each coordinate of both points by the sign for its axis and appends the result to
     * frontTriangles. For example, with signs {-1, 1, -1} the point (2, 3, 4) becomes (-2, 3, -4).
     */
    private void addMirroredLines(final double[] signs, final double[][][] lines) {
        for (int i = 0; i < lines.length; i++) {
            final double[][] line = lines[i];
            for (int j = 0; j < line.length; j++) {
                final double[] segment = new double[6];
                for (int k = 0; k < 3; k++) {
                    final double sign = signs[k];
                    segment[k] = sign * line[0][k];
                    segment[k + 3] = sign * line[1][k];
                }
                this.frontTriangles.add(segment);
            }
        }
    }

    /**
     * Adds a flap one unit thick just outside the cube's low z face, from flapBase up to the top,
     * with a rim. When flapBase reaches down to or below the cube's bottom, the cube's low z face
     * is cleared and the slits go on the flap. Otherwise the flap's far face is cleared and the
     * slits go on the cube. It returns the flap, which is already in faces.
     */
    private Cube buildEave(final double flapHeight, final Cube cube) {
        final double top = cube.getCoord(3);
        final double z = cube.getCoord(4);
        final double flapBase = top + this.twoUnits - flapHeight;
        final double left = cube.getCoord(0);
        final double right = cube.getCoord(1);
        final Cube flap = new Cube(left, right, flapBase, top, z - this.unit, z);
        this.addRim(left, right, top, z - this.unit, z + this.unit);
        flap.setMode(1);
        flap.setFace(3, 0);
        flap.markFace(2, 2);
        flap.setColor(2, 1);
        flap.setColor(6, 1);
        cube.setFace(5, 1);
        cube.setFace(3, 1);
        cube.markFace(3, 1);
        cube.setColor(10, 0);
        final double bottom = cube.getCoord(2);
        if (flapBase <= bottom) {
            cube.setFace(4, 0);
            // Exact equality clears one more face, so a flap that ends flush with the bottom shows
            // no seam there.
            if (flapBase == bottom) {
                flap.setFace(5, 0);
            }
            this.addSlitLines(flapBase, 2, 3, flap);
            this.addSlitLines(flapBase, 2, 7, flap);
        } else {
            flap.setFace(5, 0);
            this.addSlitLines(bottom, 2, 2, cube);
            this.addSlitLines(bottom, 2, 6, cube);
        }
        this.faces.add(flap);
        return flap;
    }

    /**
     * Mirror of buildEave on the cube's high z face: the flap sits from z to z + unit, and the
     * face and edge indices are swapped to match that side.
     */
    private Cube buildGable(final double flapHeight, final Cube cube) {
        final double top = cube.getCoord(3);
        final double bottom = cube.getCoord(2);
        final double z = cube.getCoord(5);
        final double flapBase = top + this.twoUnits - flapHeight;
        final double left = cube.getCoord(0);
        final double right = cube.getCoord(1);
        final Cube flap = new Cube(left, right, flapBase, top, z, z + this.unit);
        this.addRim(left, right, top, z - this.unit, z + this.unit);
        flap.setMode(1);
        flap.setFace(3, 0);
        flap.markFace(2, 2);
        flap.setColor(3, 1);
        flap.setColor(7, 1);
        cube.setFace(4, 1);
        if (flapBase <= bottom) {
            cube.setFace(5, 0);
            if (flapBase == bottom) {
                flap.setFace(4, 0);
            }
            this.addSlitLines(flapBase, 2, 2, flap);
            this.addSlitLines(flapBase, 2, 6, flap);
        } else {
            flap.setFace(4, 0);
            this.addSlitLines(bottom, 2, 3, cube);
            this.addSlitLines(bottom, 2, 7, cube);
        }
        this.faces.add(flap);
        return flap;
    }

    /**
     * Adds the cube and the Cube that turn(side) returns, and gives back the latter so callers can
     * bevel or mark it. Side 0 and side 4 are used for the x-mirrored and z-mirrored partners
     * throughout.
     */
    private Cube addChild(final int side, final Cube cube) {
        this.faces.add(cube);
        final Cube copy = cube.turn(side);
        this.faces.add(copy);
        return copy;
    }

    /**
     * Adds two join slabs, each one unit thick and running from level - unit up to its cube's top.
     * One sits just inside first's low z face and the other just inside second's high z face.
     */
    private void addJoinFaces(final double level, final Cube first, final Cube second) {
        final double base = level - this.unit;
        final double firstZ = first.getCoord(4);
        final double firstInner = firstZ + this.unit;
        final double firstLeft = first.getCoord(0);
        final double firstRight = first.getCoord(1);
        final Cube firstJoin = new Cube(firstLeft, firstRight, base, first.getCoord(3), firstZ, firstInner);
        firstJoin.setFace(0, 1);
        firstJoin.setFace(1, 1);
        firstJoin.setFace(5, 1);
        firstJoin.setColor(3, 1);
        firstJoin.setColor(7, 1);
        this.faces.add(firstJoin);
        final double secondZ = second.getCoord(5);
        final double secondInner = secondZ - this.unit;
        final double secondLeft = second.getCoord(0);
        final double secondRight = second.getCoord(1);
        final Cube secondJoin = new Cube(secondLeft, secondRight, base, second.getCoord(3), secondInner, secondZ);
        secondJoin.setFace(0, 1);
        secondJoin.setFace(1, 1);
        secondJoin.setFace(4, 1);
        secondJoin.setColor(2, 1);
        secondJoin.setColor(6, 1);
        this.faces.add(secondJoin);
    }

    /**
     * Two x-direction segments at height y, one at z0 and one at z1, which form the long edges of
     * a rectangle.
     */
    private void addLinesX(final double x0, final double x1, final double y, final double z0, final double z1, final ArrayList list) {
        addLineX(x0, x1, y, z0, list);
        addLineX(x0, x1, y, z1, list);
    }

    private static void addLineX(final double x0, final double x1, final double y, final double z, final ArrayList list) {
        list.add(new double[] { x0, y, z, x1, y, z });
    }

    /**
     * Two vertical segments at depth z, one at x0 and one at x1.
     */
    private void addLinesYAtX(final double x0, final double x1, final double y0, final double y1, final double z, final ArrayList list) {
        addLineY(x0, y0, y1, z, list);
        addLineY(x1, y0, y1, z, list);
    }

    /**
     * Two vertical segments at x, one at z0 and one at z1.
     */
    private void addLinesYAtZ(final double x, final double y0, final double y1, final double z0, final double z1, final ArrayList list) {
        addLineY(x, y0, y1, z0, list);
        addLineY(x, y0, y1, z1, list);
    }

    private static void addLineY(final double x, final double y0, final double y1, final double z, final ArrayList list) {
        list.add(new double[] { x, y0, z, x, y1, z });
    }

    /**
     * Two z-direction segments at height y, one at x0 and one at x1. Together with addLinesX this
     * closes a rectangle outline.
     */
    private void addLinesZ(final double x0, final double x1, final double y, final double z0, final double z1, final ArrayList list) {
        addLineZ(x0, y, z0, z1, list);
        addLineZ(x1, y, z0, z1, list);
    }

    private static void addLineZ(final double x, final double y, final double z0, final double z1, final ArrayList list) {
        list.add(new double[] { x, y, z0, x, y, z1 });
    }

    private Cube[] createDefaultBlocks() {
        return this.createBlockPair(this.halfWidth, this.halfHeight);
    }

    /**
     * Builds the full block and cuts it at z = 0 after adding it to faces. Because the list holds
     * the object, the trimmed extent is what gets drawn. turn(4) is called after the trim, so the
     * second piece is taken from the half block and the pair covers the two z halves. Both ends
     * are bevelled along y.
     */
    private Cube[] createBlockPair(final double halfX, final double halfZ) {
        final Cube[] pair = new Cube[2];
        final Cube first = new Cube(halfX, this.halfDepth, halfZ);
        first.setFace(2, 1);
        first.setThickness(2, this.unit);
        this.faces.add(first);
        first.setCoord(5, 0.0);
        first.markFace(2, 1);
        final Cube second = first.turn(4);
        this.faces.add(second);
        second.setColor(8, 0);
        first.setColor(9, 2);
        first.setColor(3, 2);
        first.setColor(7, 2);
        this.addSideQuad(1, 1, first);
        this.addInnerQuad(1, 1, second);
        this.addSideQuad(1, 5, first);
        this.addInnerQuad(1, 5, second);
        pair[0] = first;
        pair[1] = second;
        return pair;
    }

    /**
     * Full-size block centred on the origin, with the given side face set and thickened to one
     * unit, already added to faces.
     */
    private Cube createBlock(final int side) {
        final Cube cube = new Cube(this.halfWidth, this.halfDepth, this.halfHeight);
        cube.setFace(side, 1);
        cube.setThickness(side, this.unit);
        this.faces.add(cube);
        return cube;
    }

    /**
     * Picks one corner of the cube through Cube.faceVertices[face] and draws a vertical segment
     * there from y up to one unit below the top. Two short diagonals run half a unit either side
     * along axis, from top - halfUnit down to that point. axis is 0 or 2 in every call, since
     * index 1 is overwritten by the y values.
     */
    private void addSlitLines(final double y, final int axis, final int face, final Cube cube) {
        final int[] vertices = Cube.faceVertices[face];
        final double top = cube.getCoord(3);
        final double[] line = new double[6];
        for (int i = 0; i < 3; ++i) {
            line[i] = cube.getCoord(vertices[i]);
            line[i + 3] = line[i];
        }
        line[1] = y;
        line[4] = top - this.unit;
        this.frontTriangles.add(line);
        final double[] plus = new double[6];
        final double[] minus = new double[6];
        System.arraycopy(line, 0, plus, 0, 6);
        System.arraycopy(line, 0, minus, 0, 6);
        plus[axis] += this.halfUnit;
        minus[axis] -= this.halfUnit;
        plus[1] = top - this.halfUnit;
        minus[1] = top - this.halfUnit;
        this.frontTriangles.add(plus);
        this.frontTriangles.add(minus);
    }

    /**
     * Along the axis given by the edge's coordinate slot (slot / 2), draws the edge from end back
     * to start + unit, plus a half-unit diagonal at the start. The diagonal moves +halfUnit when
     * the fixed slot is even and -halfUnit when it is odd. With start -5, end 5 and unit 1, the
     * edge runs from 5 to -4 and the diagonal from -4.5 to -4.
     */
    private void addSideQuad(final int axis, final int edge, final Cube cube) {
        final int coordIndex = Cube.vertexCounts[edge];
        final int[] vertices = Cube.faceVertices[edge];
        final double start = cube.getCoord(coordIndex);
        final double end = cube.getCoord(coordIndex + 1);
        final double[] line = new double[6];
        for (int i = 0; i < 3; ++i) {
            line[i] = cube.getCoord(vertices[i]);
            line[i + 3] = line[i];
        }
        final int along = coordIndex / 2;
        line[along] = end;
        line[along + 3] = start + this.unit;
        this.frontTriangles.add(line);
        final double[] diagonal = new double[6];
        System.arraycopy(line, 0, diagonal, 0, 6);
        if ((vertices[axis] & 0x1) == 0x0) {
            diagonal[axis] += this.halfUnit;
        } else {
            diagonal[axis] -= this.halfUnit;
        }
        diagonal[along] = start + this.halfUnit;
        this.frontTriangles.add(diagonal);
    }

    /**
     * Only the start-end diagonal of addSideQuad, from start + halfUnit to start + unit along the
     * edge, offset half a unit on axis.
     */
    private void addSideTriangle(final int axis, final int edge, final Cube cube) {
        final int coordIndex = Cube.vertexCounts[edge];
        final int[] vertices = Cube.faceVertices[edge];
        final double start = cube.getCoord(coordIndex);
        final double[] line = new double[6];
        for (int i = 0; i < 3; ++i) {
            line[i] = cube.getCoord(vertices[i]);
            line[i + 3] = line[i];
        }
        final int along = coordIndex / 2;
        if ((vertices[axis] & 0x1) == 0x0) {
            line[axis] += this.halfUnit;
        } else {
            line[axis] -= this.halfUnit;
        }
        line[along] = start + this.halfUnit;
        line[along + 3] = start + this.unit;
        this.frontTriangles.add(line);
    }

    /**
     * Mirror of addSideQuad at the far end. It reads both endpoints from the six vertex slots,
     * draws from start to end - unit, and adds the diagonal from end - halfUnit. With start -5,
     * end 5 and unit 1, the edge runs from -5 to 4 and the diagonal starts at 4.5.
     */
    private void addInnerQuad(final int axis, final int edge, final Cube cube) {
        final int coordIndex = Cube.vertexCounts[edge];
        final int[] vertices = Cube.faceVertices[edge];
        final double start = cube.getCoord(coordIndex);
        final double end = cube.getCoord(coordIndex + 1);
        final double[] line = new double[6];
        for (int i = 0; i < 6; ++i) {
            line[i] = cube.getCoord(vertices[i]);
        }
        final int along = coordIndex / 2;
        line[along] = start;
        line[along + 3] = end - this.unit;
        this.frontTriangles.add(line);
        final double[] diagonal = new double[6];
        System.arraycopy(line, 0, diagonal, 0, 6);
        if ((vertices[axis] & 0x1) == 0x0) {
            diagonal[axis] += this.halfUnit;
        } else {
            diagonal[axis] -= this.halfUnit;
        }
        diagonal[along] = end - this.halfUnit;
        this.frontTriangles.add(diagonal);
    }

    /**
     * Only the far-end diagonal of addInnerQuad, from end - halfUnit to end - unit, offset half a
     * unit on axis.
     */
    private void addOuterQuad(final int axis, final int edge, final Cube cube) {
        final int coordIndex = Cube.vertexCounts[edge];
        final int[] vertices = Cube.faceVertices[edge];
        final double end = cube.getCoord(coordIndex + 1);
        final double[] line = new double[6];
        for (int i = 0; i < 6; ++i) {
            line[i] = cube.getCoord(vertices[i]);
        }
        final int along = coordIndex / 2;
        if ((vertices[axis] & 0x1) == 0x0) {
            line[axis] += this.halfUnit;
        } else {
            line[axis] -= this.halfUnit;
        }
        line[along] = end - this.halfUnit;
        line[along + 3] = end - this.unit;
        this.frontTriangles.add(line);
    }

    /**
     * Five label strings formatted with Millimeter.formatWithDigits(value, 0, 3). Slots 3 and 4
     * reuse slots 1 and 2, so opposite edges show the same value. They are passed to setPickIds
     * together with CubeTopology.LABEL_INDICES.
     */
    private static String[] formatCoordinates(final double depth, final double first, final double second) {
        final String[] labels = new String[5];
        labels[0] = Millimeter.formatWithDigits(depth, 0, 3);
        labels[1] = Millimeter.formatWithDigits(first, 0, 3);
        labels[2] = Millimeter.formatWithDigits(second, 0, 3);
        labels[3] = labels[1];
        labels[4] = labels[2];
        return labels;
    }

    public final ViewPanel getMesh() {
        return this.mesh.getOverlay();
    }

    /**
     * Draws all face buffers as GL_QUADS in one glBegin/glEnd pair. Slot n is drawn with normal
     * triple n, so CorrugatedBoxPanel.FACE_NORMALS can hold at most six triples for the six slots.
     * GL_QUADS groups every four vertices, so each buffer and each print array must hold whole
     * quads at three values per vertex.
     */
    @Override
    public final void drawFilled(final GL2 gl2) {
        int i = 0;
        int n = 0;
        gl2.glBegin(GL2.GL_QUADS);
        while (i < CorrugatedBoxPanel.FACE_NORMALS.length) {
            gl2.glNormal3fv(CorrugatedBoxPanel.FACE_NORMALS, i);
            this.topMaterial.apply(gl2);
            final float[] vertices = this.vertexBuffers[n];
            for (int j = 0; j < vertices.length; j += 3) {
                gl2.glVertex3fv(vertices, j);
            }
            // The print pass runs only when computeShadow produced geometry. It switches to
            // backMaterial and skips slots whose print array is null.
            if (this.shadowVertices != null) {
                this.backMaterial.apply(gl2);
                final double[] printVertices;
                if ((printVertices = this.shadowVertices[n]) != null) {
                    for (int k = 0; k < printVertices.length; k += 3) {
                        gl2.glVertex3dv(printVertices, k);
                    }
                }
            }
            i += 3;
            ++n;
        }
        gl2.glEnd();
    }

    /**
     * Draws the slot 2 lines first with frontMaterial, then the slot 1 lines with sideMaterial,
     * all in a single GL_LINES block. Each pair of consecutive vertices forms one segment.
     */
    @Override
    public final void drawOutlined(final GL2 gl2) {
        gl2.glBegin(GL2.GL_LINES);
        this.frontMaterial.apply(gl2);
        for (int i = 0; i < this.outlineVerts.length; i += 3) {
            gl2.glVertex3fv(this.outlineVerts, i);
        }
        this.sideMaterial.apply(gl2);
        for (int j = 0; j < this.edgeVerts.length; j += 3) {
            gl2.glVertex3fv(this.edgeVerts, j);
        }
        gl2.glEnd();
    }

    /**
     * Only forwards the angles to the SceneView; the buffers are not touched.
     */
    @Override
    public final void rotate(final double yaw, final double pitch) {
        this.mesh.setRotation(yaw, pitch);
    }
}
