package app.stringer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.gui.SpecificationPanels;
import app.pallet3.BoardSettings;
import format2.Millimeter;
import format2.Refreshable;
import quanenor.QuanenorLayout;

/**
 * The Block Sides step of a block pallet: the block's side along the pallet length, its side
 * across the width and its height. A side applies to every block of that direction; a side the
 * block layout cannot take is reported and the field returns to the blocks' side.
 */
public final class BlockSidesPanel extends PalletStep implements ActionListener, Refreshable {

	private final Millimeter lengthSide = new Millimeter(0.5, 24.0, true, "Block side along the length: ");
	private final Millimeter widthSide = new Millimeter(0.5, 24.0, true, "Block side across the width: ");

	public BlockSidesPanel(PalletDesigner host) {
		super(host, -1, 2, 2, "Block Sides");
		lengthSide.resetValue(sideOf(BoardSettings.defaultLengthLayout));
		widthSide.resetValue(sideOf(BoardSettings.defaultWidthLayout));
		lengthSide.getTextField().addActionListener(this);
		widthSide.getTextField().addActionListener(this);
		content.add(Box.createVerticalGlue());
		content.add(SpecificationPanels.centeredRow(lengthSide));
		content.add(SpecificationPanels.centeredRow(widthSide));
		content.add(SpecificationPanels.centeredRow(pallet.getBlockHeightField()));
		content.add(Box.createVerticalGlue());
	}

	private static double sideOf(QuanenorLayout layout) {
		return 0 < layout.getPieceCount() ? layout.getWidthOf(0) : 0.0;
	}

	/** Gives every block of the layout the side, or returns why the layout refuses it. */
	static String applySide(QuanenorLayout layout, double side) {
		for (int i = 0; i < layout.getPieceCount(); i++) {
			String issue = layout.validateWidth(i, side);
			if (issue != null) return issue;
		}
		for (int i = 0; i < layout.getPieceCount(); i++) layout.setPieceWidth(i, side);
		return null;
	}

	/** Shown again after a change of units, the step's own fields show them. */
	@Override
	public final void refresh() {
		lengthSide.refresh();
		widthSide.refresh();
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		Millimeter field = source == lengthSide.getTextField() ? lengthSide : (source == widthSide.getTextField() ? widthSide : null);
		if (field == null) return;
		// The field takes the typed text after this listener, so it is taken here first.
		field.commit();
		QuanenorLayout layout = field == lengthSide ? BoardSettings.defaultLengthLayout : BoardSettings.defaultWidthLayout;
		String issue = applySide(layout, field.getValue());
		if (issue != null) {
			JOptionPane.showMessageDialog(null, "Block side " + Millimeter.formatLength(field.getValue()) + ": " + issue);
			field.resetValue(sideOf(layout));
			return;
		}
		pallet.refreshView();
		pallet.refreshLeftPanel();
	}

	@Override
	final JPanel next() {
		return openInput(host, 3);
	}

	@Override
	final JPanel back() {
		return openInput(host, 1);
	}
}
