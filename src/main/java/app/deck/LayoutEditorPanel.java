/*
 * Builds the layout-editing screen. The constructor picks a starting Layout, taken from the
 * LayoutSource when blocks is set and from the tray's selected scene otherwise. It wraps that
 * layout in a RectSet or PointSet, depending on whether the active design is folded, and chooses
 * one of three DesignStep editors to show. A status bar below holds the shift, cluster and
 * drag-source controls plus the count and size labels. actionPerformed routes button presses to
 * the editor or to the LayoutSource. The include, cancel, replace and discard paths hand an index
 * back to the owning LoadLayoutPanel through selectLayoutIndex.
 */
package app.deck;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.PanelModel;
import app.lanbelor.RectangularSolid;
import app.design.LayoutModel;
import app.design.PalletDesigner;
import app.hardware.CheckBoxFactory;
import app.hardware.LayoutSource;
import app.layout2.Layout;
import app.layout2.PointSet;
import app.layout2.RectSet;
import app.layout2.SceneSampler;
import format2.Millimeter;
import layout2.DesignStep;
import layout2.PalletPanel;
import layout2.PalletPanel2;
import layout2.PalletPanel3;

/*
 * A LayoutEditorPanel lets the user build or change a package layout on a
 * pallet by dragging package images, and then include it as a new custom
 * layout, replace the selected layout or discard it.
 */
@SuppressWarnings("serial")
final public class LayoutEditorPanel extends JPanel implements ActionListener {

	/**
	 * Store of layouts that the include, replace and discard actions write to; its size at
	 * construction is cached in packageCount.
	 */
	private LayoutSource layoutSource;
	private SceneSampler layoutModel;
	/**
	 * Working copy that the editor changes; the constructor builds it as a new RectSet or PointSet
	 * in each branch, from the starting layout when there is one.
	 */
	private Layout layoutSelection = null;
	private LoadLayoutPanel owner;

	JButton includeButton = new JButton("Include as new Custom Layout");
	JButton emptyButton = new JButton("Empty Pallet");
	JButton cancelButton = new JButton("Cancel");
	/**
	 * These two are created only when an existing layout is being edited; until then they stay
	 * null, and actionPerformed's comparisons with them do not match.
	 */
	JButton replaceButton = null;
	JButton discardButton = null;
	JButton helpButton = new JButton("Help");
	/**
	 * Help text built up in one StringBuilder; each reassignment below captures the builder's
	 * whole content so far, so the last toString holds all the text.
	 */
	private String instructionText = null;

	private DesignStep editor;

	// Additional controls offered when the layout is made of rectangles.

	private JButton clusterButton = new JButton("Cluster in Rectangles");
	private JLabel dragLabel = new JLabel("Drag  ");
	private JCheckBox packageBox = CheckBoxFactory.create("Package");
	private JCheckBox rectangleBox = CheckBoxFactory.create("Rectangle");

	// Buttons handling layout shifting.

	private JLabel shiftLabel = new JLabel("Shift Layout to ");
	private JButton balanceButton = new JButton("Balance");
	private JLabel orLabel = new JLabel(" or ");
	private JButton centerButton = new JButton("Center");

	private JLabel countLabel = new JLabel();
	private JLabel sizeLabel = new JLabel("          ", JLabel.CENTER);
	/**
	 * Size of the LayoutSource when the editor opened; include uses it as the index of the newly
	 * added layout, and the lookup loop uses it as its bound.
	 */
	private int packageCount = 0;
	/**
	 * Index of the layout being edited in the LayoutSource, or -1 when the editor starts from a
	 * layout that is not stored.
	 */
	private int selectedIndex = -1;

	public LayoutEditorPanel(boolean blocks, LoadLayoutPanel screen, PalletDesigner canvas, LayoutModel tray,
			LayoutSource source) {
		if (layoutModel != null) {
			showSize(layoutModel.getFrameBounds(canvas.resetPallet()));
		}

		owner = screen;
		layoutModel = tray.getSelectedLayout();

		layoutSource = source;
		packageCount = source.size();
		PanelModel activeDesign = canvas.resetPallet();
		StringBuilder builder = new StringBuilder();
	// The first three appends build the basic dragging instructions, using the design's own name
	// and unit texts.
	this.instructionText = builder
		.append("Images on top represent different " + activeDesign.getNameText()
				+ " orientations.\n").toString();
	this.instructionText = builder
		.append("New " + activeDesign.getUnitText() + " can be placed on the pallet by dragging a top image.\n")
				.toString();
	this.instructionText = builder.append("A " + activeDesign.getNameText())
				.append(" already on the pallet can be dragged to a new pallet position\n")
				.append("or removed by dragging it off of the pallet.").toString();
		// The following determines the version of the graphics to use.
		boolean structured = activeDesign.isFolded();
		// existing records whether the starting layout came from stored layouts: with blocks, any
		// non-empty source counts; otherwise only a scene that is a RectSet or PointSet does.
		Layout structure = null;
		boolean existing = false;
		selectedIndex = tray.getSelectedIndex();
		// With blocks, the layout at the tray's selected index is taken from the source; an empty
		// source leaves structure null, so a blank layout is created.
		if (blocks) {
			if (source.size() > 0) {
				structure = source.get(selectedIndex);
				existing = true;
			}
		} else {
			if (layoutModel != null) {
				structure = layoutModel.getScene();
				existing = structure instanceof RectSet || structure instanceof PointSet;
			}
		}

		// A starting layout that is not stored has no slot to replace, so selectedIndex is
		// cleared.
		if (!existing) {
			selectedIndex = -1;
		}

		// Folded designs are edited as a RectSet and others as a PointSet, whether starting empty
		// or from structure.
		if (structure == null) {
			if (structured) {
				this.layoutSelection = new RectSet(activeDesign);
			} else {
				this.layoutSelection = new PointSet(activeDesign);
			}
		} else {
			if (existing) {
				replaceButton = new JButton("Replace Selected Layout");
				replaceButton.addActionListener(this);
				discardButton = new JButton("Discard SelectedLayout");
				discardButton.addActionListener(this);
				// Without a selected index, search for the layout's index.
				int testIndex = 0;
				// Reference comparison finds the slot holding this exact Layout object, and the
				// loop stops once selectedIndex is non-negative; for example, a match at slot 2
				// ends the loop when testIndex reaches 3. With no match the index stays -1.
				while (selectedIndex < 0 && testIndex < packageCount) {
					if (structure == source.get(testIndex)) {
						selectedIndex = testIndex;
					}
					testIndex++;
				}
			}
			if (structured) {
				this.layoutSelection = new RectSet(activeDesign, structure);
			} else {
				this.layoutSelection = new PointSet(activeDesign, structure);
			}
		}

		// In blocks mode, box designs get stacking, undo and arrow-flip help, and solid block
		// designs get stacking and undo help; outside blocks mode, only folded designs get undo
		// help.
		if (blocks) {
			if (activeDesign instanceof CorrugatedBoxPanel) {
				StringBuilder text = builder.append(
					"\n\nThe number in the center of a Box image describes how many boxes\n")
						.append("are stacked at its location. To change this number for a single\n")
						.append("location, place the mouse cursor over the box at this location and\n")
						.append("press either the up or down arrow on your keyboard. To change these\n")
						.append("values in a fashion that minimizes stack height variation, use the up\n")
						.append("or down arrow when the mouse cursor is not over a box image.");
				this.instructionText = text.toString();
				instructionText = builder.append(
					"\n\nThe changes made by the last dragging action can be discarded by pressing Ctrl Z.")
						.toString();
				instructionText = builder.append(
					"\n\nAn arrow on a box image will point to the side where its orientation\n")
						.append("places the box top. These arrows can be flipped by pressing the space\n")
						.append("bar on your keyboard when the mouse cursor resides over the box image.")
						.toString();
			} else if (activeDesign instanceof RectangularSolid) {
				StringBuilder text = builder.append(
					"\n\nThe number in the center of a Block image describes how many blocks\n")
						.append("are stacked at its location. To change this number for a single\n")
						.append("location, place the mouse cursor over the block at this location and\n")
						.append("press either the up or down arrow on your keyboard. To change these\n")
						.append("values in a fashion that minimizes stack height variation, use the up\n")
						.append("or down arrow when the mouse cursor is not over a block image.");
				this.instructionText = text.toString();
				instructionText = builder.append(
					"\n\nThe changes made by the last dragging action can be discarded by pressing Ctrl Z.")
						.toString();
			}
		} else {
			if (structured) {
				StringBuilder text = builder.append(
					"\n\nThe changes made by the last dragging action can be discarded by pressing Ctrl Z.");
				instructionText = text.toString();
			}
		}

		includeButton.addActionListener(this);
		emptyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);

		setLayout(new java.awt.BorderLayout());

		// The editor class follows the mode: PalletPanel2 for blocks, PalletPanel for folded
		// designs and PalletPanel3 otherwise; all three receive this panel, the designer and the
		// working layout.
		if (blocks) {
			editor = new PalletPanel2(this, canvas, layoutSelection);
		} else if (structured) {
			editor = new PalletPanel(this, canvas, layoutSelection);			
		} else {
			editor = new PalletPanel3(this, canvas, layoutSelection);			
		}
		
		add(editor.getPanel(), java.awt.BorderLayout.CENTER);
		final JPanel statusPanel = new JPanel();
		statusPanel.setBackground(PalletPanel.BACKGROUND_COLOR);
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
		statusPanel.add(Box.createHorizontalGlue());
		statusPanel.add(shiftLabel);
		statusPanel.add(balanceButton);
		statusPanel.add(orLabel);
		statusPanel.add(centerButton);
		balanceButton.addActionListener(this);
		centerButton.addActionListener(this);
		// The cluster and drag-source controls are added only for folded designs, whose working
		// layout is a RectSet.
		if (structured) {
			statusPanel.add(Box.createHorizontalGlue());
			statusPanel.add(clusterButton);
			clusterButton.addActionListener(this);
			statusPanel.add(Box.createHorizontalGlue());
			statusPanel.add(dragLabel);
			statusPanel.add(packageBox);
			statusPanel.add(rectangleBox);
			// The button group makes Package and Rectangle exclusive, starting with Package
			// selected.
			ButtonGroup sourceOptions = new ButtonGroup();
			sourceOptions.add(packageBox);
			sourceOptions.add(rectangleBox);
			packageBox.setSelected(true);
			packageBox.addActionListener(this);
			rectangleBox.addActionListener(this);
		}
		statusPanel.add(Box.createHorizontalGlue());
		countLabel.setBackground(Color.WHITE);
		countLabel.setOpaque(true);
		statusPanel.add(countLabel);
		statusPanel.add(Box.createHorizontalGlue());
		sizeLabel.setOpaque(true);
		sizeLabel.setBackground(PalletPanel.GREEN_HIGHLIGHT);
		// The size label starts blank until showSize is called with bounds.
		showSize(null);
		statusPanel.add(sizeLabel);
		statusPanel.add(Box.createHorizontalGlue());
		add(statusPanel, BorderLayout.SOUTH);
	}

	/**
	 * Sets the count label text; for example, 12 shows "Packages on Pallet 12".
	 */
	public final void setPackageCount(int n) {
		countLabel.setText("Packages on Pallet " + n);
	}

	/**
	 * box[0] and box[1] each hold a low value then a high value, and the label shows their
	 * differences; for example, {{0,1200},{0,1000}} shows the formatted lengths of 1200 and 1000
	 * joined by " X ". A null box blanks the label with the same spaces used at construction.
	 */
	public final void showSize(double[][] box) {
		if (box == null) {
			sizeLabel.setText("          ");
			return;
		}
		sizeLabel.setText("  " + Millimeter.formatLength(box[0][1] - box[0][0]) + " X "
				+ Millimeter.formatLength(box[1][1] - box[1][0]) + "  ");
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();

		// Include runs only when the editor's getIndex is positive; otherwise the event falls
		// through the remaining checks, none of which match, and nothing happens.
		if (source == includeButton) {
			if (editor.getIndex() > 0) {
				layoutSource.clear();
				layoutSource.add(editor.getSettings());
				// The new layout goes in after the stored ones, so its index is the size recorded
				// at construction.
				owner.selectLayoutIndex(packageCount);
				return;
			}
		}
		if (source == cancelButton) {
			owner.selectLayoutIndex(-1);
			return;
		}
		if (source == emptyButton) {
			editor.refresh();
			repaint();
			return;
		}
		// Replace and discard use selectedIndex, which the constructor takes from the tray or
		// finds with the lookup loop when editing an existing layout.
		if (source == replaceButton) {
			layoutSource.clear();
			layoutSource.set(selectedIndex, editor.getSettings());
			owner.selectLayoutIndex(selectedIndex);
			return;
		}
		if (source == discardButton) {
			layoutSource.clear();
			layoutSource.remove(selectedIndex);
			owner.selectLayoutIndex(0);
			return;
		}
		// The balance, center and cluster buttons and the two drag-source boxes call the editor
		// directly; Package calls setActive(false) and Rectangle calls setActive(true).
		if (source == balanceButton) {
			editor.balance();
			return;
		}
		if (source == centerButton) {
			editor.commit();
			return;
		}
		if (source == clusterButton) {
			editor.update();
			return;
		}
		if (source == packageBox) {
			editor.setActive(false);
			return;
		}
		if (source == rectangleBox) {
			editor.setActive(true);
			return;
		}
		if (source == helpButton) {
			JOptionPane.showMessageDialog(null, instructionText);
		}
	}

}
