package app.stringer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.gui.SpecificationPanels;
import app.pallet3.BoardSettings;
import quanenor.QuanenorLayout;

/**
 * The Block Grid Counts step of a block pallet: how many blocks stand along the pallet length and
 * how many across its width. A new count changes the block layouts, taking or adding blocks in the
 * middle of the row, so the outer blocks keep their places.
 */
public final class BlockGridPanel extends PalletStep implements ActionListener {

	private static final Integer[] counts = {2, 3, 4, 5};

	private final JComboBox<Integer> lengthBox = new JComboBox<Integer>(counts);
	private final JComboBox<Integer> widthBox = new JComboBox<Integer>(counts);

	public BlockGridPanel(PalletDesigner host) {
		super(host, -1, 2, 1, "Block Grid Counts");
		lengthBox.setSelectedItem(Integer.valueOf(BoardSettings.defaultLengthLayout.getPieceCount()));
		widthBox.setSelectedItem(Integer.valueOf(BoardSettings.defaultWidthLayout.getPieceCount()));
		lengthBox.addActionListener(this);
		widthBox.addActionListener(this);
		content.add(Box.createVerticalGlue());
		content.add(SpecificationPanels.centeredRow(row("Blocks along the length: ", lengthBox)));
		content.add(SpecificationPanels.centeredRow(row("Blocks across the width: ", widthBox)));
		content.add(Box.createVerticalGlue());
	}

	private static JPanel row(String label, JComboBox<Integer> box) {
		JPanel row = new JPanel();
		row.setBackground(Color.WHITE);
		row.add(new JLabel(label));
		row.add(box);
		return row;
	}

	/** Sets the number of blocks of a layout; new blocks take the width of the first. */
	static void applyCount(QuanenorLayout layout, int count) {
		if (count == layout.getPieceCount()) return;
		double width = 0 < layout.getPieceCount() ? layout.getWidthOf(0) : 5.5;
		layout.resizePieces(count, width);
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == lengthBox) applyCount(BoardSettings.defaultLengthLayout, ((Integer) lengthBox.getSelectedItem()).intValue());
		else if (source == widthBox) applyCount(BoardSettings.defaultWidthLayout, ((Integer) widthBox.getSelectedItem()).intValue());
		else return;
		pallet.refreshView();
		pallet.refreshLeftPanel();
	}

	@Override
	final JPanel next() {
		return openInput(host, 2);
	}

	@Override
	final JPanel back() {
		return openInput(host, 0);
	}
}
