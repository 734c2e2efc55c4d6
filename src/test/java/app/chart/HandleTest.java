/*
 * Tests a drag handle against a canvas that maps 100 model units onto 200 pixels, so each dragged
 * pixel is half a unit. Each test feeds a press, a drag and a release at screen x 100 and 100 plus
 * the distance, then reads the handle's value. Sizes registered on Factory are shared statically
 * and are reset after each test.
 */
package app.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HandleTest {

	private final ArrayList<ActionEvent> events = new ArrayList<ActionEvent>();

	/** A canvas with one row 100 long and 50 high in 200 x 100 pixels: 2 pixels per unit. */
	private Canvas canvas() {
		// The painter draws nothing, because only the canvas's scale between pixels and units
		// matters here.
		final Canvas c = new Canvas(new Painter() {
			@Override
			public void layout(final FontMetrics metrics) {
			}

			@Override
			public void paint(final Graphics2D g) {
			}
		}, 1);
		c.span(100.0, 50.0);
		c.setSize(200, 100);
		c.arrangeRows();
		return c;
	}

	private static MouseEvent at(final Handle h, final int id, final int xOnScreen) {
		// Only the screen x varies, and the component x and y stay 0, so the drag distance is
		// carried by the screen position alone.
		return new MouseEvent(h, id, 0L, 0, 0, 0, xOnScreen, 0, 1, false, MouseEvent.BUTTON1);
	}

	private void drag(final Handle h, final int pixels) {
		h.mousePressed(at(h, MouseEvent.MOUSE_PRESSED, 100));
		h.mouseDragged(at(h, MouseEvent.MOUSE_DRAGGED, 100 + pixels));
		h.mouseReleased(at(h, MouseEvent.MOUSE_RELEASED, 100 + pixels));
	}

	@AfterEach
	void clearRegistry() {
		// Removes sizes registered by one test so they cannot snap a handle in the next.
		Factory.reset();
	}

	@Test
	void draggingMovesTheBoundValueByTheModelLengthOfThePixels() {
		final Handle h = new Handle(false, 10.0, events::add, null);
		h.setRange(0.0, 30.0);
		h.attach(canvas());
		// 20 pixels are 10 units, so the value goes from 10 to 20.
		drag(h, 20);
		assertEquals(20.0, h.getValue(), 1e-9);
		// The start stays at 10 until commit.
		assertEquals(10.0, h.getStart(), 1e-9);
		assertEquals(1, events.size());
		assertSame(h, events.get(0).getSource());
		h.commit();
		assertFalse(h.isChanged());
		// The range stops a drag: 40 pixels more would reach 40, past the limit of 30.
		drag(h, 40);
		// A value of 20 plus 20 units would be 40, which is clamped to the top of the range, 30.
		assertEquals(30.0, h.getValue(), 1e-9);
		h.undo();
		// Undo returns to 20, the value that was committed.
		assertEquals(20.0, h.getValue(), 1e-9);
	}

	@Test
	void aDraggedSizeSnapsToARegisteredSizeOfItsTypeWithinFourPixels() {
		Factory.register(2, 25.0);
		final Factory near = new Factory(2, false, 20.0, events::add, null);
		near.attach(canvas());
		// 9 pixels are 4.5 units: 24.5 lies within 2 units (4 pixels) of 25.
		drag(near, 9);
		assertEquals(25.0, near.getValue(), 1e-9);
		final Factory far = new Factory(2, false, 10.0, events::add, null);
		far.attach(canvas());
		drag(far, 9);
		// 10 plus 4.5 is 14.5, which is more than 2 units from 25, so the value keeps the dragged
		// size.
		assertEquals(14.5, far.getValue(), 1e-9);
	}
}
