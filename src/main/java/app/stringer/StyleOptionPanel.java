/*
 * One selectable style box: a check box in the parent's shared button group, an optional Turn
 * button and a chart below them. Each box holds the style index it stands for. Choosing a style
 * caches or restores landing dimensions through the parent's savedPoints, copies BoardSettings
 * layouts for that style and rebuilds the parent's west panel and click targets.
 */
package app.stringer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import app.deck.DeckPanel;
import app.deck.StyleKey;
import app.hardware.CheckBoxFactory;
import app.hardware.ColoringTool;
import app.pallet.Recalculator;
import app.pallet3.BoardSettings;
import quanenor.QuanenorLayout;
import format2.Millimeter;

final class StyleOptionPanel extends JPanel implements ActionListener {
	/**
	 * Set to 2 * index for the first three boxes, where Turn toggles the low bit; index 3 gives 6
	 * and index 4 gives 7 after the decrement in the constructor.
	 */
	private int styleIndex = 0;

	private JButton turnButton = null;

	private JCheckBox checkBox;

	private JPanel contentPanel = new JPanel();

	private BottomBoardStylePanel parent;

	StyleOptionPanel(BottomBoardStylePanel owner, int index) {
		super();
		this.parent = owner;
		setBorder(new CompoundBorder(new EmptyBorder(4, 4, 4, 4),
				BorderFactory.createLineBorder(Color.BLACK)));
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		checkBox = CheckBoxFactory.create(owner.optionNames[index]);
		owner.optionGroup.add(checkBox);
		checkBox.setBackground(Color.white);
		checkBox.addActionListener(this);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
		contentPanel.setBackground(Color.WHITE);
		contentPanel.add(Box.createHorizontalGlue());
		contentPanel.add(checkBox);
		contentPanel.add(Box.createHorizontalGlue());
		styleIndex = index * 2;
		if (styleIndex < 6) {
			turnButton = new JButton("Turn");
			turnButton.addActionListener(this);
			contentPanel.add(turnButton);
			contentPanel.add(Box.createHorizontalGlue());
		} else if (6 < styleIndex) {
			styleIndex--;
		}
		refreshContent();
	}

	final void refreshContent() {
		// The cached dimensions go into the model before the chart is created, so the chart is
		// built from this style's values. The cache is filled only for the selected box and only
		// once.
		if (parent.savedPoints[styleIndex] != null) {
			parent.boardModel.setLandingDimensions(parent.savedPoints[styleIndex]);
		}
		add(contentPanel, BorderLayout.NORTH);
		add(new DeckPanel(checkBox.isSelected(), styleIndex, parent.owner).getChart(), BorderLayout.CENTER);
		if (parent.savedPoints[styleIndex] == null && checkBox.isSelected()) {
			parent.savedPoints[styleIndex] = parent.boardModel.getLandingDimensions();
		}
	}

	/**
	 * Selecting joins the shared group, so other boxes are deselected; the content is cleared and
	 * rebuilt for the new index.
	 */
	final void selectIndex(int index) {
		checkBox.setSelected(true);
		if (styleIndex != index) {
			this.styleIndex = index;
		}
		removeAll();
		refreshContent();
	}

	/**
	 * The cached dimensions, or freshly sized ones, go into the model first; the per-style layout
	 * copies then run and may overwrite them for styles 2 to 5.
	 */
	private void applySelection() {
		if (parent.savedPoints[styleIndex] == null) {
			parent.savedPoints[styleIndex] = parent.boardModel.sizesFor(false, styleIndex);

		}

		parent.boardModel.setLandingDimensions(parent.savedPoints[styleIndex]);

		parent.boardModel.setType(styleIndex);
		parent.boardModel.resetStep(1);
		switch (styleIndex) {
		case 0:
			BoardSettings.mainLayout.copyFrom(BoardSettings.topLayout);
			break;
		case 1:
			BoardSettings.mainLayout.copyFrom(BoardSettings.bottomLayout);
			break;
		case 2: {
			double[] dims = parent.boardModel.getLandingDimensions();
			BoardSettings.sideLayout.copyFrom(BoardSettings.topLayout);
			adjustLengths(BoardSettings.bottomLayout, dims, BoardSettings.bottomUnits);

			BoardSettings.topUnits.setOffset(0);

			break;
		}
		case 3: {
			double[] dims = parent.boardModel.getLandingDimensions();

			BoardSettings.sideLayout.copyFrom(BoardSettings.bottomLayout);
			adjustLengths(BoardSettings.topLayout, dims, BoardSettings.topUnits);
			BoardSettings.bottomUnits.setOffset(0);

			break;
		}
		// Styles 4 and 5 replace the landing dimensions with the two layout spans and reset both
		// offsets, so the cached entry is not what stays in the model.
		case 4: {
			double[] dims = new double[2];

			dims[0] = BoardSettings.topLayout.getSpan();
			dims[1] = BoardSettings.bottomLayout.getSpan();
			parent.boardModel.setLandingDimensions(dims);
			BoardSettings.altLayout.copyFrom(BoardSettings.topLayout);
			BoardSettings.scratchLayout.copyFrom(BoardSettings.bottomLayout);

			BoardSettings.topUnits.setOffset(0);
			BoardSettings.bottomUnits.setOffset(0);
			break;
		}
		case 5: {
			double[] dims = new double[2];
			dims[0] = BoardSettings.bottomLayout.getSpan();
			dims[1] = BoardSettings.topLayout.getSpan();
			parent.boardModel.setLandingDimensions(dims);

			BoardSettings.altLayout.copyFrom(BoardSettings.bottomLayout);
			BoardSettings.scratchLayout.copyFrom(BoardSettings.topLayout);

			BoardSettings.topUnits.setOffset(0);
			BoardSettings.bottomUnits.setOffset(0);
			break;

		}
		default:
			break;
		}
		if (parent.savedPoints[styleIndex] == null) {
			parent.savedPoints[styleIndex] = parent.boardModel.getLandingDimensions();
			System.out.println(styleIndex + " picked " + parent.savedPoints[styleIndex][0] + ", "
					+ parent.savedPoints[styleIndex][1]);

		}

		parent.boardModel.setType(styleIndex);
		// Restores the layout rows taken when the parent was built.
		parent.boardModel.setLayoutRows(parent.lengthSnapshot);
		parent.boardModel.refreshTabs();

		// rebuild the west and center panels of the parent
		parent.removeAll();
		parent.clickTargets = parent.boardModel.layoutPanels(1, parent.drawPanel, parent, parent);
		parent.westPanel = parent.boardModel.createPanel(1, (JLabel) null, (JLabel) null, (MouseListener) parent);
		parent.add(parent.westPanel, BorderLayout.WEST);
		parent.add(parent.centerPanel, BorderLayout.CENTER);

	}

	/**
	 * Example: outer edges [10,30], dims[0] 16, offset 0 and total length 50. halfUnusedSpan is 2
	 * and the container is [8,32]. Neither clamp applies, so dims[0] becomes 24 and the new offset
	 * is -2.
	 */
	private void adjustLengths(QuanenorLayout template, double[] dims,
			Millimeter userOffset) {
		double[] tr = template.getOuterEdges();
		double halfUnusedSpan = 0.5 * ((tr[1] - tr[0]) - dims[0]);
		double containerLeft = (tr[0] - halfUnusedSpan);
		double containerRight = (tr[1] + halfUnusedSpan);
		double offset = userOffset.getOffset();
		double left = containerLeft + offset;
		double right = containerRight + offset;
		double clampedLeft = Math.max(0, left);
		double windowLeft = Math.min(clampedLeft, tr[0]);
		double clampedRight = Math.min(right, template
				.getTotalLength());
		double windowRight = Math.max(clampedRight, tr[1]);
		dims[0] = windowRight - windowLeft;
		parent.boardModel.setLandingDimensions(dims);

		// This equals half of the outer span minus the new window width; the window always
		// contains both outer edges, so the stored offset is zero or negative.
		offset = 0.5 * ((tr[1] - windowRight) - (tr[0] - windowLeft));
		userOffset.setOffset(offset);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		int ti = parent.boardModel.getArrangementIndex();
		// Nothing happens when the arrangement already equals this style. The limits are applied
		// with the old arrangement before applySelection changes the type. Styles 0 and 1 skip the
		// recalculation.
		if (source == checkBox) {
			if (ti != styleIndex) {
				applyStyleLimits(ti);
				applySelection();
				if ((styleIndex == 0) || (styleIndex == 1))
					; else
					Recalculator.recalculate();

			}
		} else if (source == turnButton) {
			// XOR 1 switches between the pair's even and odd index, e.g. 2 and 3. The model is
			// changed only when this box is the selected one, but every box is redrawn.
			styleIndex ^= 1;
			if (checkBox.isSelected()) {
				applyStyleLimits(ti);
				applySelection();
			}
			parent.refreshPanels();
		}
	}

	/**
	 * The style codes used depend on the previous arrangement ti; arrangement 6 skips them when
	 * the new style is 4.
	 */
	private void applyStyleLimits(int ti) {
		ColoringTool clears = StyleKey.localStyles;

		switch (ti) {
		case 0:
		case 1:
			clears.useStyle(4);
			clears.useStyle(36);
			break;
		case 2:
		case 3:
			clears.useStyle(3);
			break;
		case 4:
			clears.useStyle(5);
			clears.useStyle(4);
			break;
		case 5:
			clears.useStyle(5);
			clears.useStyle(4);
			break;
		case 6:
			if (styleIndex != 4) {
				clears.useStyle(5);
				clears.useStyle(4);
			}
			break;
		default:
			break;
		}
		// The two mappings are added only when the new style is 6, whatever the previous
		// arrangement was.
		if (styleIndex == 6) {
			clears.mapStyle(0, 6);
			clears.mapStyle(1, 5);
		}

	}

}
