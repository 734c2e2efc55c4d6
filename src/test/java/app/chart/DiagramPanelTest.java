package app.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class DiagramPanelTest {

	/** A painter drawing a grid line at model 25 across a graph of 0..100 by 0..50. */
	private static final class GridDrawing implements Painter {
		Projection graph;

		@Override
		public void layout(final FontMetrics metrics) {
			graph.setMargin(0, 10);
			graph.setMargin(1, 20);
			graph.setMargin(2, 80);
			graph.setMargin(3, 40);
		}

		@Override
		public void paint(final Graphics2D g) {
			GridPainter.drawGrid(400, new double[] { 25.0 }, graph, 100.0, 0, g);
		}
	}

	@Test
	void projectionMapsModelToPixelsAndBack() {
		final GridDrawing drawing = new GridDrawing();
		final DiagramPanel panel = new DiagramPanel(drawing);
		// 100 across and 50 down in a 400 x 250 cell with margins 10 top, 20 left, 80 right, 40 bottom:
		// 300 pixels across (3 per unit) and 200 down (4 per unit).
		drawing.graph = panel.createGraph(0, 100.0, 50.0, new int[][] { { 0, 1 }, { 1, 1 } });
		panel.setSize(400, 250);
		panel.relayout();
		drawing.layout(null);
		assertEquals(10 + 4 * 20, drawing.graph.project(20.0));
		assertEquals(20 + 3 * 30, drawing.graph.toCrossPixel(30.0));
		assertEquals(40, drawing.graph.toPixelLength(10.0));
		assertEquals(20.0, drawing.graph.valueAt(90), 1e-9);
		assertEquals(210, drawing.graph.getEdge(3));
		// The mirrored projection puts v where its base puts total - v, and reads it back.
		final LinkedProjection mirror = new LinkedProjection(50.0, drawing.graph);
		assertEquals(drawing.graph.project(40.0), mirror.project(10.0));
		assertEquals(10.0, mirror.valueAt(mirror.project(10.0)), 1e-9);
	}

	@Test
	void keptProportionsUseTheSmallerScaleAndCentre() {
		final DiagramPanel panel = new DiagramPanel(new GridDrawing());
		// 10 down by 20 across in 400 x 100: 10 pixels per unit, 200 pixels wide centred in 400.
		final Projection axis = panel.createAxis(0, 10.0, 20.0, 0.0, 0.0);
		panel.setSize(400, 100);
		panel.relayout();
		assertEquals(100, axis.toCrossPixel(0.0));
		assertEquals(300, axis.toCrossPixel(20.0));
		assertEquals(50, axis.project(5.0));
	}

	@Test
	void paintedGridLineLandsOnItsModelPosition() {
		final GridDrawing drawing = new GridDrawing();
		final DiagramPanel panel = new DiagramPanel(drawing);
		drawing.graph = panel.createGraph(0, 100.0, 50.0, new int[][] { { 0, 1 }, { 1, 1 } });
		final BufferedImage image = new BufferedImage(400, 250, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		panel.setSize(400, 250);
		panel.paint(g);
		g.dispose();
		// Model 25 lies at 20 + 3 * 25 = 95; the base line runs along y 210.
		assertEquals(Color.GRAY.getRGB(), image.getRGB(95, 100));
		assertEquals(Color.WHITE.getRGB(), image.getRGB(97, 100));
		assertEquals(Color.BLACK.getRGB(), image.getRGB(200, 210));
		assertTrue(image.getRGB(200, 150) == Color.WHITE.getRGB());
	}

	@Test
	void valuesWithinToleranceCompareEqualOtherwiseOrdered() {
		assertEquals(0, DoubleCompare.compare(1.0, 1.0 + 5e-7));
		assertEquals(-1, DoubleCompare.compare(1.0, 1.00001));
		assertEquals(1, DoubleCompare.compare(2.0, 1.0));
	}
}
