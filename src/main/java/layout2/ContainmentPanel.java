package layout2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.geometry.WrapPanel;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.lanbelor.GenericLoad;
import app.lanbelor.PanelModel;
import app.pallet2.Term;

/**
 * Panel giving the relative containment force of a stretch wrap from the number of wraps, the
 * film thickness and the film strength (high, medium, low), compared with one wrap of 80 gauge
 * film of medium strength. It follows the fields of the wrap model, so the result changes as soon
 * as a field loses the focus.
 * 
 * @see app.geometry.WrapPanel
 */
public final class ContainmentPanel extends JPanel implements
FocusListener, ActionListener, MouseListener {
	/** Thickness of the reference film: 80 gauge, the unit that the thickness field holds. */
	private static final double REFERENCE_THICKNESS = 80.0;
	/** Strength factor of the reference film, that of medium strength. */
	private static final double REFERENCE_FACTOR = 0.25;

	private static Term resultTerm = Term.create("Relative containment force: ",
			"Label before the containment force of the wrap, relative to one wrap of 80 gauge film of medium strength.");
	private static Term referenceTerm = Term.create(
			"(1.0 is one wrap of 80 gauge film of medium strength)",
			"Explains the reference of the relative containment force.");

	private JPanel topPanel = LoadScreenHelper.createFramedPanel();
	private ModeTab[] options = null;
	private WrapPanel model;
	private PalletDesigner wizard;
	private JLabel resultLabel = new JLabel();
	private JButton detailedButton = new JButton("Detailed Stretch Wrap Input");

	/**
	 * @param w the wizard running the layout procedure
	 * @param m the wrap model whose fields are shown
	 */
	public ContainmentPanel(PalletDesigner w, WrapPanel m) {
		model = m;
		wizard = w;
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		JPanel leftPanel = new JPanel();
		PanelModel tool = w.resetPallet();
		tool.isSelected(6);
		options = LoadScreenHelper.addStepTabs(-1, tool, leftPanel, this);
		JPanel rightPanel = new JPanel();
		LoadScreenHelper.addModeTabs(this, true, rightPanel);
		topPanel.add(leftPanel, BorderLayout.WEST);
		topPanel.add(rightPanel, BorderLayout.EAST);

		JPanel contentPanel = new JPanel();
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.add(Box.createVerticalGlue());
		contentPanel.add(SpecificationPanels.centeredRow(model.wrapCount));
		contentPanel.add(SpecificationPanels.centeredRow(model.filmThickness));
		contentPanel.add(SpecificationPanels.centeredRow(new JLabel("Film strength")));
		contentPanel.add(SpecificationPanels.centeredRow(model.highBox));
		contentPanel.add(SpecificationPanels.centeredRow(model.mediumBox));
		contentPanel.add(SpecificationPanels.centeredRow(model.lowBox));
		contentPanel.add(SpecificationPanels.centeredRow(model.stretchWeight));
		contentPanel.add(Box.createVerticalGlue());
		contentPanel.add(SpecificationPanels.centeredRow(resultLabel));
		contentPanel.add(SpecificationPanels.centeredRow(new JLabel(referenceTerm.getLabel())));
		contentPanel.add(Box.createVerticalGlue());
		contentPanel.add(SpecificationPanels.centeredRow(detailedButton));
		contentPanel.add(Box.createVerticalGlue());

		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setBackground(Color.WHITE);
		centerPanel.add(LoadScreenHelper.titleLabel("Stretch Wrap Relative Containment Force"),
				BorderLayout.NORTH);
		centerPanel.add(contentPanel, BorderLayout.CENTER);

		add(topPanel, BorderLayout.NORTH);
		add(tool instanceof GenericLoad ? StretchWrapPanel.createGenericSidebar((GenericLoad) tool)
				: LoadScreenHelper.createDefaultSidebar(w), BorderLayout.WEST);
		add(centerPanel, BorderLayout.CENTER);

		// removeTrackingListeners in the wrap model takes these off again before another
		// containment panel is built.
		model.filmThickness.addTextFocusListener(this);
		model.wrapCount.addInputFocusListener(this);
		model.stretchWeight.addTextFocusListener(this);
		model.highBox.addActionListener(this);
		model.mediumBox.addActionListener(this);
		model.lowBox.addActionListener(this);
		detailedButton.addActionListener(this);
		updateResult();
	}

	/**
	 * Wraps times film thickness times strength factor, over the same product for the reference
	 * film.
	 */
	final double relativeForce() {
		return model.wrapCount.getValue() * model.filmThickness.getValue()
				* model.getThicknessFactor() / (REFERENCE_THICKNESS * REFERENCE_FACTOR);
	}

	private void updateResult() {
		resultLabel.setText(resultTerm.getLabel()
				+ String.format("%.2f", relativeForce()));
	}

	/** Stops following the wrap model when another panel takes over. */
	private void detach() {
		model.removeTrackingListeners();
		model.highBox.removeActionListener(this);
		model.mediumBox.removeActionListener(this);
		model.lowBox.removeActionListener(this);
	}

	@Override
	public final void focusGained(FocusEvent e) {}

	@Override
	public final void focusLost(FocusEvent e) {
		updateResult();
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == detailedButton) {
			detach();
			wizard.openPanel(new StretchWrapPanel(wizard, model));
		} else {
			updateResult();
		}
	}

	@Override
	public final void mouseClicked(MouseEvent e) {}

	@Override
	public final void mouseEntered(MouseEvent e) {}

	@Override
	public final void mouseExited(MouseEvent e) {}

	/**
	 * Step tabs go where they lead; Back and Next both return to the stabilizer panel.
	 */
	@Override
	public final void mousePressed(MouseEvent e) {
		Object o = e.getSource();
		if (LoadScreenHelper.handleTabClick(wizard, o, options)) {
			detach();
		} else if (LoadScreenHelper.selectCustomTab(wizard, o) || o == LoadScreenHelper.modesTab) {
			detach();
			wizard.openPanel(new StabilizerPanel(wizard));
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e) {}
}
