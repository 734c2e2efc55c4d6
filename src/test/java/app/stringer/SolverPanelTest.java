package app.stringer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import app.geometry.ComponentBoards;
import quanenor.QuanenorLayout;

/** The deckboard solver on the design's deck layouts. */
class SolverPanelTest {

	@Test
	void choosesTheFewestBoardsThatKeepEveryGapWithinTheLargest() {
		// A stringer pallet's top deck, 48 long, boards 5.5 wide, gaps of at most 3.5: five boards
		// leave gaps of 4.625, six leave 3.0.
		assertNull(SolverPanel.solve(SolverPanel.deckOf(9), 48.0, 5.5, 3.5));
		ComponentBoards[] boards = ComponentBoards.topBoards();
		assertEquals(6, boards.length);
		for (int i = 0; i < boards.length; i++) {
			assertEquals(5.5, boards[i].getWidth(), 1e-9);
			assertEquals(2.75 + 8.5 * i, boards[i].getCenter(), 1e-9);
		}
	}

	@Test
	void refusesBoardsThatDoNotFitTwiceAndKeepsTheDeck() {
		QuanenorLayout deck = new QuanenorLayout();
		assertNull(SolverPanel.solve(deck, 40.0, 3.5, 4.0));
		double[] before = deck.getEdges();
		assertNotNull(SolverPanel.solve(deck, 40.0, 24.0, 4.0));
		assertArrayEquals(before, deck.getEdges(), 1e-9);
	}
}
