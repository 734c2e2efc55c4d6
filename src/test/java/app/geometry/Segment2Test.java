package app.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.TraceGL2;

import app.layout.ShapeMesh;

import org.junit.jupiter.api.Test;

/**
 * A board is picked at the levels of its own layer, as the 3D editors give them from the top down
 * (top of the top deck, its bottom, the bottom of the stringers, the bottom of the pallet).
 */
class Segment2Test {

	@Test
	void aRayFromAboveHitsEachBoardOnTheTopOfItsLayer() {
		final double[] levels = { 2.0, 1.25, -1.25, -2.0 };
		// The views draw with y up: the ray comes down along y.
		final double[][] ray = { { 5.0, 10.0, 0.0 }, { 0.0, -1.0, 0.0 } };
		final int[] face = new int[1];

		final Segment2 deckboard = new Segment2(7, 0.0, 10.0, -1.0, 1.0);
		assertEquals(8.0, deckboard.distanceTo(levels, ray, face), 1e-9);
		assertEquals(0, face[0]);

		final Segment2 stringer = new Segment2(1, 0.0, 10.0, -1.0, 1.0);
		assertEquals(8.75, stringer.distanceTo(levels, ray), 1e-9);

		final Segment2 bottomBoard = new Segment2(8, 0.0, 10.0, -1.0, 1.0);
		assertEquals(11.25, bottomBoard.distanceTo(levels, ray), 1e-9);
	}

	@Test
	void aClickOnABlockOfABlockPalletPicksTheBlockNotTheDeckboardBesideIt() {
		final double[] levels = { 2.78125, 2.09375, 1.40625, -2.09375, -2.78125 };
		final Segment2 deckboard = new Segment2(0, 0.0, 48.0, 0.0, 5.0);
		final Segment2 block = new Segment2(2, 16.5, 24.0, 15.0, 20.0);
		// Straight down onto the block's top face, beside the deckboard.
		final double[][] ray = { { 20.0, 10.0, 17.0 }, { 0.0, -1.0, 0.0 } };
		final int[] face = new int[1];
		assertEquals(10.0 - 1.40625, block.distanceTo(levels, ray, face), 1e-9);
		assertEquals(0, face[0]);
		assertEquals(Double.MAX_VALUE, deckboard.distanceTo(levels, ray));
		// From the side, across the block (z), it enters by its near side face.
		final double[][] side = { { 20.0, 0.0, -10.0 }, { 0.0, 0.0, 1.0 } };
		assertEquals(25.0, block.distanceTo(levels, side, face), 1e-9);
		assertEquals(4, face[0]);
	}

	@Test
	void aBlockOfABlockPalletIsDrawnInsideItsOwnBox() {
		// A block pallet's centred levels from the top: deck, stringer board, block, bottom board.
		final double[] levels = { 2.78125, 2.09375, 1.40625, -2.09375, -2.78125 };
		final Segment2 block = new Segment2(2, 16.5, 24.0, 15.0, 20.0);
		final float[] cosines = new float[9];
		final float[] sines = ShapeMesh.circleSines(cosines);
		final Matcher m = vertices(gl -> {
			block.drawSurfaces(true, levels, gl);
			block.drawRounded(levels, sines, cosines, gl);
			block.drawDetails(levels, gl);
		});
		int count = 0;
		while (m.find()) {
			final double[] v = { Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)) };
			count++;
			// x along the board, y up through the block's height, z across.
			assertTrue(16.5 - 1e-9 <= v[0] && v[0] <= 24.0 + 1e-9, "x " + v[0]);
			assertTrue(-2.09375 - 1e-9 <= v[1] && v[1] <= 1.40625 + 1e-9, "y " + v[1]);
			assertTrue(15.0 - 1e-9 <= v[2] && v[2] <= 20.0 + 1e-9, "z " + v[2]);
		}
		assertTrue(count > 24, count + " vertices");
	}

	/** The vertices that draw sends to an offscreen GL, as a matcher over their x, y and z. */
	static Matcher vertices(java.util.function.Consumer<GL2> draw) {
		final GLProfile profile = GLProfile.getDefault();
		final GLCapabilities caps = new GLCapabilities(profile);
		caps.setOnscreen(false);
		final GLOffscreenAutoDrawable drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, caps, null, 16, 16);
		final ByteArrayOutputStream trace = new ByteArrayOutputStream();
		drawable.display();
		drawable.getContext().makeCurrent();
		draw.accept(new TraceGL2(drawable.getGL().getGL2(), new PrintStream(trace, true)));
		drawable.getContext().release();
		drawable.destroy();
		return Pattern.compile("glVertex3d\\(<double> (\\S+), <double> (\\S+), <double> ([^)\\s]+)").matcher(trace.toString());
	}
}
