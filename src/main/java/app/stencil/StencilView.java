package app.stencil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;

/**
 * Stencil work for stringer labels: the side of a stringer, drawn to scale, with the label text
 * stencilled across it as large as the face allows. The text is typed in the field above.
 */
public final class StencilView extends JPanel implements ActionListener {

	private static final int MARGIN = 30;
	private static final Color WOOD = new Color(222, 184, 135);

	private final PalletDesigner model;
	private final JTextField textField = new JTextField("STRINGER", 24);
	private final JPanel face = new JPanel() {
		@Override
		protected void paintComponent(final Graphics g) {
			super.paintComponent(g);
			paintFace((Graphics2D) g, getWidth(), getHeight());
		}
	};

	public StencilView(final PalletDesigner model) {
		super(new BorderLayout());
		this.model = model;
		setBackground(Color.WHITE);
		face.setBackground(Color.WHITE);
		final JPanel top = new JPanel();
		top.setBackground(Color.WHITE);
		top.add(new JLabel("Label text:"));
		top.add(textField);
		textField.addActionListener(this);
		add(top, BorderLayout.NORTH);
		add(face, BorderLayout.CENTER);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		face.repaint();
	}

	/** Draws the stringer's side to scale, centred, with the label fitted inside it. */
	final void paintFace(final Graphics2D g, final int width, final int height) {
		final double length = AnalysisSettings.getStringerLength();
		final double depth = AnalysisSettings.getStringerThickness();
		if (length <= 0.0 || depth <= 0.0) {
			return;
		}
		final double scale = Math.min((width - 2 * MARGIN) / length, (height - 2 * MARGIN) / depth);
		if (scale <= 0.0) {
			return;
		}
		final int w = (int) Math.round(length * scale);
		final int h = (int) Math.round(depth * scale);
		final int x = (width - w) / 2;
		final int y = (height - h) / 2;
		g.setColor(WOOD);
		g.fillRect(x, y, w, h);
		g.setColor(Color.BLACK);
		g.drawRect(x, y, w, h);
		final String text = textField.getText();
		if (text.isEmpty()) {
			return;
		}
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Largest bold size whose text fits 80% of the face.
		int size = Math.max(4, (int) (0.8 * h));
		FontMetrics metrics;
		do {
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
			metrics = g.getFontMetrics();
			size--;
		} while (4 < size && (0.8 * w < metrics.stringWidth(text) || 0.8 * h < metrics.getAscent()));
		g.drawString(text, x + (w - metrics.stringWidth(text)) / 2, y + (h + metrics.getAscent()) / 2 - metrics.getDescent() / 2);
	}
}
