package app.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A board is picked at the levels of its own layer, as the 3D editors give them from the top down
 * (top of the top deck, its bottom, the bottom of the stringers, the bottom of the pallet).
 */
class Segment2Test {

	@Test
	void aRayFromAboveHitsEachBoardOnTheTopOfItsLayer() {
		final double[] levels = { 2.0, 1.25, -1.25, -2.0 };
		final double[][] ray = { { 5.0, 0.0, 10.0 }, { 0.0, 0.0, -1.0 } };
		final int[] face = new int[1];

		final Segment2 deckboard = new Segment2(7, 0.0, 10.0, -1.0, 1.0);
		assertEquals(8.0, deckboard.distanceTo(levels, ray, face), 1e-9);
		assertEquals(0, face[0]);

		final Segment2 stringer = new Segment2(0, 0.0, 10.0, -1.0, 1.0);
		assertEquals(8.75, stringer.distanceTo(levels, ray), 1e-9);

		final Segment2 bottomBoard = new Segment2(8, 0.0, 10.0, -1.0, 1.0);
		assertEquals(11.25, bottomBoard.distanceTo(levels, ray), 1e-9);
	}
}
