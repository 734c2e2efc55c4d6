package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TriangulatorTest {

	/** An L of six corners, counterclockwise, covering three unit squares: four triangles. */
	@Test
	void concavePolygonGivesCornersLessTwoTriangles() {
		double[] ring = { 0, 0, 2, 0, 2, 1, 1, 1, 1, 2, 0, 2 };
		Triangulator tri = new Triangulator(ring.clone());
		assertEquals(4, tri.triangles.length / 3);
		double area = 0;
		for (int i = 0; i < tri.triangles.length; i += 3) {
			int a = tri.triangles[i], b = tri.triangles[i + 1], c = tri.triangles[i + 2];
			area += 0.5 * ((ring[b] - ring[a]) * (ring[c + 1] - ring[a + 1])
				- (ring[c] - ring[a]) * (ring[b + 1] - ring[a + 1]));
		}
		assertEquals(3.0, area, 1e-9);
	}

	/** A clockwise ring has no ear: one repeat pass, then it gives up instead of recursing. */
	@Test
	void clockwiseRingEndsAfterOneRepeat() {
		double[] ring = { 0, 0, 0, 1, 1, 1, 1, 0 };
		Triangulator tri = new Triangulator(ring);
		assertEquals(2, tri.triangles.length / 3);
	}
}
