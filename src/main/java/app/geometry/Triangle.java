/*
 * Stores a triangle as three ControlPoint vertices with an integer multiplicity and a normal, and
 * splits it along a Segment. subdivide and subdivideAt each put one piece built by a Segment-based
 * constructor into triangleList and the other pieces, built from copied vertices, into resultList.
 * Every piece inherits the split triangle's multiplicity. accumulate adds the triangle's area
 * inside the band -threshold < x < threshold to a RingLayoutPart, and draw emits the vertices with
 * an alpha scaled by multiplicity.
 */
package app.geometry;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.Arrays;

final class Triangle {
    /**
     * Zero or less makes accumulate count the area as bias and makes draw skip the triangle;
     * positive values weight the length sum and the drawn alpha.
     */
    int multiplicity;
    ControlPoint[] vertices;
    /**
     * Null until computeNormal finds a non-zero x/z length; the split constructors take the
     * source's array reference, so those pieces share one array with it.
     */
    private float[] normal;
    final WrapPanel owner;

    Triangle(WrapPanel base, ControlPoint v0, ControlPoint v1, ControlPoint v2) {
        this.owner = base;
        this.multiplicity = 0;
        this.vertices = new ControlPoint[3];
        this.normal = null;
        this.vertices[0] = v0;
        this.vertices[1] = v1;
        this.vertices[2] = v2;
    }

    /**
     * Takes the cross product of edges v0-v1 and v0-v2, then divides all three components by the
     * length of its x/z part only. Edges (1,0,0) and (0,1,0) give (0,0,1), whose x/z length is 1,
     * so it stays (0,0,1) when vertex 0 has z ≥ 0. A zero x/z length leaves the normal unchanged.
     */
    final void computeNormal() {
        ControlPoint diffA = this.vertices[0].minus(this.vertices[1]);
        ControlPoint diffB = this.vertices[0].minus(this.vertices[2]);
        ControlPoint cross = new ControlPoint(this.owner, diffA.yCoord * diffB.zCoord - diffA.zCoord * diffB.yCoord, diffA.zCoord * diffB.xCoord - diffA.xCoord * diffB.zCoord, diffA.xCoord * diffB.yCoord - diffA.yCoord * diffB.xCoord, 0.0);
        double lenSq = cross.xCoord * cross.xCoord + cross.zCoord * cross.zCoord;
        if (0.0 < lenSq) {
            double len = Math.sqrt(lenSq);
            cross.xCoord /= len;
            cross.yCoord /= len;
            cross.zCoord /= len;
            // Negating here means the x/z dot product of the normal with vertex 0 is never
            // negative afterwards.
            if (cross.xCoord * this.vertices[0].xCoord
                    + cross.zCoord * this.vertices[0].zCoord < 0.0) {

                this.normal = new float[3];

                this.normal[0] = -(float) cross.xCoord;
                this.normal[1] = -(float) cross.yCoord;
                this.normal[2] = -(float) cross.zCoord;
            } else {
                this.normal = new float[3];

                this.normal[0] = (float) cross.xCoord;
                this.normal[1] = (float) cross.yCoord;
                this.normal[2] = (float) cross.zCoord;
            }
        }
    }

    /**
     * Slot 0 copies firstVertex and slot 1 copies insertVertex; slot 2 stays null unless
     * segment.insertSplit, given the edge lastVertex–insertVertex, index 2 and this, sets it.
     */
    private Triangle(WrapPanel base, int insertVertex, int firstVertex, int lastVertex, Triangle triangle, Segment segment) {
        this.owner = base;
        this.multiplicity = 0;
        this.vertices = new ControlPoint[3];
        this.normal = null;
        ControlPoint[] triangleVertices = triangle.vertices;
        this.multiplicity = triangle.multiplicity;
        this.normal = triangle.normal;
        copyVertex(0, firstVertex, triangle);
        this.vertices[1] = new ControlPoint(base, triangleVertices[insertVertex]);
        segment.insertSplit(triangleVertices[lastVertex], triangleVertices[insertVertex], 2, this);
    }

    /**
     * Takes one vertex from each source (a source may repeat), with multiplicity from triangleA
     * and a freshly computed normal rather than an inherited one.
     */
    private Triangle(
            WrapPanel base,
            int firstVertex,
            Triangle triangleA,
            int secondVertex,
            Triangle triangleB,
            int thirdVertex,
            Triangle triangleC) {
        this.owner = base;
        this.multiplicity = 0;
        this.vertices = new ControlPoint[3];
        this.normal = null;
        this.multiplicity = triangleA.multiplicity;
        copyVertex(0, firstVertex, triangleA);
        copyVertex(1, secondVertex, triangleB);
        copyVertex(2, thirdVertex, triangleC);
        computeNormal();
    }

    /**
     * Slot 1 copies vertexIndex; slots 0 and 2 are left to insertSplit, once for the edge from the
     * previous vertex and once for the edge from the next.
     */
    private Triangle(WrapPanel base, int vertexIndex, Triangle triangle, Segment segment) {
        this.owner = base;
        this.multiplicity = 0;
        this.vertices = new ControlPoint[3];
        this.normal = null;
        this.multiplicity = triangle.multiplicity;
        ControlPoint[] triangleVertices = triangle.vertices;
        this.vertices[1] = new ControlPoint(base, triangleVertices[vertexIndex]);

        // previous and next vertex around the triangle
        int secondIndex = 0;
        int thirdIndex = 0;
        // 0 gives 2 and 1, 1 gives 0 and 2, 2 gives 1 and 0; any other index leaves both at 0.
        switch (vertexIndex) {
            case 0:
                secondIndex = 2;
                thirdIndex = 1;
                break;
            case 1:
                thirdIndex = 2;
                break;
            case 2:
                secondIndex = 1;
                break;
            default:
                break;
        }
        segment.insertSplit(triangleVertices[secondIndex], triangleVertices[vertexIndex], 0, this);
        segment.insertSplit(triangleVertices[thirdIndex], triangleVertices[vertexIndex], 2, this);
        // Assigned after both insertSplit calls, so this.normal is still null while they run.
        this.normal = triangle.normal;
    }

    /**
     * Sorts the three corners by Point2's natural order and then treats the first and last as the
     * lowest and highest xPos. Nothing is added unless the triangle reaches into the band. For
     * example, an area of 0.5 with multiplicity 3 adds 0.5 to solver.area and 1.5 to
     * solver.length.
     */
    final void accumulate(Point2[] pointArray, double threshold, RingLayoutPart solver) {
        Arrays.sort(pointArray);
        Point2 leftmost = pointArray[0];
        Point2 rightmost = pointArray[2];
        if (-threshold < rightmost.xPos && leftmost.xPos < threshold) {
            Point2 middlePoint = pointArray[1];
            double area;
            // Corners left of -threshold slide along their edge to the rightmost corner onto x =
            // -threshold, leaving a vertical left edge for areaRight.
            if (middlePoint.xPos <= -threshold) {
                if (leftmost.xPos < -threshold) {
                    leftmost = leftmost.pointAt(-threshold, rightmost);
                }
                if (middlePoint.xPos < -threshold) {
                    middlePoint = middlePoint.pointAt(-threshold, rightmost);
                }
                area = Triangle.areaRight(threshold, leftmost, middlePoint, rightmost);
            } else if (threshold <= middlePoint.xPos) {
                if (threshold < rightmost.xPos) {
                    rightmost = rightmost.pointAt(threshold, leftmost);
                }
                if (threshold < middlePoint.xPos) {
                    middlePoint = middlePoint.pointAt(threshold, leftmost);
                }
                area = Triangle.areaLeft(threshold, leftmost, middlePoint, rightmost);
            } else if (leftmost.xPos == middlePoint.xPos) {
                area = Triangle.areaRight(threshold, leftmost, middlePoint, rightmost);
            } else {
                if (middlePoint.xPos == rightmost.xPos) {
                    area = Triangle.areaLeft(threshold, leftmost, middlePoint, rightmost);
                } else {
                    // Cuts the leftmost–rightmost edge at the middle corner's x, giving two
                    // triangles that share a vertical edge, one measured leftward and one
                    // rightward.
                    Point2 splitPoint = leftmost.pointAt(middlePoint.xPos, rightmost);
                    area = Triangle.areaLeft(threshold, leftmost, middlePoint, splitPoint) + Triangle.areaRight(threshold, splitPoint, middlePoint, rightmost);
                }
            }

            if (this.multiplicity <= 0) {
                solver.bias += area;
            } else {
                solver.area += area;
                solver.length += (this.multiplicity * area);
            }
        }
    }

    /**
     * Takes a vertical edge midPoint–bottomPoint with apex topPoint to its left and halves the
     * edge length times the horizontal distance: a span of 2 with apex x 0 and edge x 1 gives 1.0.
     * An apex left of -threshold turns this into a trapezoid whose parallel sides are span and the
     * gapBetween result.
     */
    private static double areaLeft(double threshold, Point2 topPoint, Point2 midPoint, Point2 bottomPoint) {
        double span = Math.abs(bottomPoint.yPos - midPoint.yPos);
        double result;
        if (-threshold <= topPoint.xPos) {
            result = span * 0.5 * (bottomPoint.xPos - topPoint.xPos);
        } else {
            result = (span + topPoint.gapBetween(-threshold, midPoint, bottomPoint)) * 0.5 * (bottomPoint.xPos + threshold);
        }
        return result;
    }

    /**
     * Uses a vertical edge topPoint–midPoint with apex bottomPoint to the right: a span of 2 with
     * edge x 0 and apex x 0.5 gives 0.5. An apex beyond threshold is clipped there.
     */
    private static double areaRight(double threshold, Point2 topPoint, Point2 midPoint, Point2 bottomPoint) {
        double span = Math.abs(topPoint.yPos - midPoint.yPos);
        double result;
        if (bottomPoint.xPos <= threshold) {
            result = span * 0.5 * (bottomPoint.xPos - midPoint.xPos);
        } else {
            result = (span + bottomPoint.gapBetween(threshold, topPoint, midPoint)) * 0.5 * (threshold - midPoint.xPos);
        }
        return result;
    }

    @Override
    public final String toString() {
        return new StringBuilder(String.valueOf(this.multiplicity)).append(" ").append(this.vertices[0]).append(" ").append(this.vertices[1]).append(" ").append(this.vertices[2]).toString();
    }

    /**
     * Multiplicity 2 of a maximum 4 gives alpha 0.25. No glBegin or glEnd is issued here, so the
     * vertices go into whatever primitive the caller has open.
     */
    final void draw(int maxMultiplicity, GL2 gl) {
        if (this.multiplicity > 0) {
            gl.glColor4f(0.0f, 0.0f, 0.0f, 0.5f * this.multiplicity / maxMultiplicity);
            this.vertices[0].emit(gl);
            this.vertices[1].emit(gl);
            this.vertices[2].emit(gl);
        }
    }

    private void copyVertex(int targetIndex, int sourceIndex, Triangle source) {
        this.vertices[targetIndex] = new ControlPoint(this.owner, source.vertices[sourceIndex]);
    }

    /**
     * Splits into three: the Segment-built piece goes to triangleList, while left (previous
     * vertex, piece slot 0, piece slot 2) and right (previous vertex, piece slot 2, next vertex)
     * go to resultList. right copies from left, so left must be built first.
     */
    final void subdivide(int vertexIndex, Segment segment, ArrayList triangleList, ArrayList resultList) {
        Triangle subTriangle = new Triangle(this.owner, vertexIndex, this, segment);
        triangleList.add(subTriangle);

        // previous and next vertex around the triangle
        int v1 = 0;
        int v2 = 0;
        switch (vertexIndex) {
            case 0:
                v1 = 2;
                v2 = 1;
                break;
            case 1:
                v2 = 2;
                break;
            case 2:
                v1 = 1;
                break;
            default:
                break;
        }

        Triangle left = new Triangle(this.owner, v1, this, 0, subTriangle, 2, subTriangle);
        resultList.add(left);

        Triangle right = new Triangle(this.owner, 0, left, 2, left, v2, this);
        resultList.add(right);
    }

    /**
     * Splits into two: the Segment-built piece goes to triangleList, and (firstVertex, piece slot
     * 2, lastVertex) goes to resultList.
     */
    final void subdivideAt(int insertVertex, int firstVertex, int lastVertex, Segment segment, ArrayList triangleList, ArrayList resultList) {
        Triangle subTriangle = new Triangle(this.owner, insertVertex, firstVertex, lastVertex, this, segment);
        triangleList.add(subTriangle);

        Triangle right = new Triangle(this.owner, 0, subTriangle, 2, subTriangle, lastVertex, this);
        resultList.add(right);
    }
}
