/*
 * Page with two views of the pallet: block mode builds both from DeckPanel, otherwise from
 * QuanenorPanel, at the same 45.0 and opposite signs of RotateView.ISO_ANGLE. The first becomes
 * the animated viewDocument, the second the still editDocument; each is scaled to 95% and wrapped
 * in a white panel 600 wide, 230 and 200 high, with vertical glue around them.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Box;
import javax.swing.JPanel;

import app.deck.DeckPanel;
import app.deck.QuanenorPanel;
import app.design.PalletDesigner;
import app.layout.RotateView;
import app.layout.ViewPanel;
import app.pallet3.PalletDesignPanel;
import ui3.PageLayoutPanel;
import geom.Sizes;

/**
 * <p>Title: 3D Graphics Panel</p>
 *
 * <p>Description: User panel showing two 3D views of the pallet design.</p>
 *
 */

public final class ThreeDPanel extends PageLayoutPanel
{
	private PalletDesigner designer = null;

	public ThreeDPanel(PalletDesigner frame)
	{
		zoom = 2.0;
		designer = frame;

		PalletDesignPanel design = designer.getPalletDesign();
		if (design.isBlockMode())
		{
			viewDocument = new DeckPanel(true, 45.0, RotateView.ISO_ANGLE, designer).getChart();
			editDocument = new DeckPanel(false, 45.0, -RotateView.ISO_ANGLE, designer).getChart();
		}
		else
		{
			viewDocument = new QuanenorPanel(true, 45.0, RotateView.ISO_ANGLE, designer).getChart();
			editDocument = new QuanenorPanel(false, 45.0, -RotateView.ISO_ANGLE, designer).getChart();
		}

		viewDocument.scaleBy(0.95);
		viewDocument.setAnimating(true);

		editDocument.scaleBy(0.95);
		editDocument.setAnimating(false);
		
		PrintPanel.fillFramedPanel(true, designer, "3D Graphics", this);
		
		add(designer.getPalletDesign().createDetailPanel(10, false));
		add(Box.createVerticalGlue());

		viewPanel = wrapPanel(230, viewDocument);
		add(viewPanel);
		add(Box.createVerticalGlue());

		editPanel = wrapPanel(200, editDocument);
		add(editPanel);
		add(Box.createVerticalGlue());

		// Page size is set after both views and the glue are in place.
		setPageSize(true);
	}
	
	/**
	 * Preferred and maximum sizes are both set so a layout that respects maximum size keeps the
	 * wrapper at 600 by the given height; the BorderLayout centre lets the view fill it.
	 */
	private static JPanel wrapPanel(int height, ViewPanel panel)
	{
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.setBackground(Color.white);
		wrapper.setPreferredSize(Sizes.of(600, height));
		wrapper.setMaximumSize(Sizes.of(600, height));

		wrapper.add(panel, BorderLayout.CENTER);
		
		return wrapper;
	}
}
