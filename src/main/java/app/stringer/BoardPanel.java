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
 * The board steps of a block pallet that lie on the blocks: group 8 the stringer boards under the
 * top deck, a block style (0 to 5) its bottom boards (perimeter base, uni-directional or bottom
 * stringer boards). It shows their thickness and width; a width applies to every board of the
 * group, or is reported when the layout refuses it.
 */
public final class BoardPanel extends PalletStep implements ActionListener, Refreshable {

	private final int group;
	private final Millimeter boardWidth = new Millimeter(0.5, 24.0, true, "Board width: ");

	public BoardPanel(int group, PalletDesigner host) {
		super(host, -1, 2, group == 8 ? 4 : 7, titleOf(group));
		this.group = group;
		QuanenorLayout layout = layoutOf(group);
		if (0 < layout.getPieceCount()) boardWidth.resetValue(layout.getWidthOf(0));
		boardWidth.getTextField().addActionListener(this);
		content.add(Box.createVerticalGlue());
		// A perimeter or uni-directional base board has the bottom deck's thickness (side 4 of blockBoardIndex).
		content.add(SpecificationPanels.centeredRow(group == 8 ? pallet.getStringerThicknessField() : group < 4 ? pallet.getDeckThicknessAltField() : pallet.getStringerThicknessAltField()));
		content.add(SpecificationPanels.centeredRow(boardWidth));
		content.add(Box.createVerticalGlue());
	}

	private static String titleOf(int group) {
		if (group == 8) return "Stringer Boards";
		String name = solver.BlockLayout.describeBaseBoard(group);
		return name != null ? name + "s" : "Bottom Boards";
	}

	/** The stringer boards for group 8, else the bottom boards as the pallet is built from them. */
	static QuanenorLayout layoutOf(int group) {
		if (group == 8) return BoardSettings.stringerGroup;
		return group < 2 ? BoardSettings.edgeSpans : group < 4 ? BoardSettings.endSpans : BoardSettings.wingSpans;
	}

	/** Shown again after a change of units, the step's own fields show them. */
	@Override
	public final void refresh() {
		boardWidth.refresh();
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource() != boardWidth.getTextField()) return;
		// The field takes the typed text after this listener, so it is taken here first.
		boardWidth.commit();
		QuanenorLayout layout = layoutOf(group);
		String issue = BlockSidesPanel.applySide(layout, boardWidth.getValue());
		if (issue != null) {
			JOptionPane.showMessageDialog(null, "Board width " + Millimeter.formatLength(boardWidth.getValue()) + ": " + issue);
			if (0 < layout.getPieceCount()) boardWidth.resetValue(layout.getWidthOf(0));
			return;
		}
		pallet.refreshView();
		pallet.refreshLeftPanel();
	}

	@Override
	final JPanel next() {
		return openInput(host, group == 8 ? 5 : 8);
	}

	@Override
	final JPanel back() {
		return openInput(host, group == 8 ? 3 : 6);
	}
}
