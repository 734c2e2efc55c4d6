/*
 * Picks, among the given section cases, the one whose solver reports the largest peak offset, and
 * shows either a stringer diagram or a pressure plot of it. recalculateBest stores the winner in
 * selectedIndex and bestResult, and rebuild reads both, so each change runs them in that order.
 * Buttons, the check box and both value fields report to this panel; field edits arrive through
 * actionPerformed or focusLost.
 */
package app.vellano;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import geom.Sizes;
import format2.Pressure;

public final class MainPanel extends JPanel implements ActionListener, FocusListener {

	private static String
		/*	*/		sessionDirectory= System.getProperty("user.home")+ File.separator+ "Best Load";

	private JFileChooser		fileChooser = null;

	/**
	 * Written together by recalculateBest for the same case; bestResult stays null until then, and
	 * rebuild draws the diagram only once it is set.
	 */
	private int					selectedIndex	= 0;
	private SectionModel[]		cases			= null;
	private ShapeSolver			bestResult		= null;

	private JButton				vellaNoButton	= new JButton("Best Load"),
/*	*/						plotButton		= new JButton("Plot Pressures"),
/*	*/						modifyButton	= new JButton("Modify Parameters");
	/**
	 * Its state is passed both to buildSection and to each new diagram, so toggling it recomputes
	 * the best case before redrawing.
	 */
	private JCheckBox			gluedCheckBox= new JCheckBox("Outer Stringers Are Glued");

	private ValueField			stiffnessField	= null,
/*	*/						moeField		= null;

	private JPanel				topPanel		= new JPanel(),
/*	*/						middlePanel		= new JPanel(),
/*	*/						bottomPanel		= new JPanel();
	/**
	 * Given to each PressurePlotPanel, which writes the value under the mouse into it.
	 */
	private JLabel				plotLabel		= new JLabel();
	private JLabel				averageLabel	= new JLabel(),
/*	*/						maxLabel		= new JLabel();									// there is an average pressure figure and a max pressure figure
	private double					stringerHeight= 0.0;
	private alerts.Owner owner;
	
	/**
	 * Needs at least one case, since the first case's stiffness seeds the MOE field.
	 */
	public MainPanel(	final double			stringerHeight,
						final alerts.Owner		owner,
						final SectionModel[]			cases) {
		super();
		final MainPanel self = this;
		self.stringerHeight	= stringerHeight;
		self.owner			= owner;
		self.cases			= cases;
		self.stiffnessField	= new ValueField(8545.0, "k stiffness", self, self);
		self.moeField		= new ValueField(10000.0, "MOE", self, self);

		if (true) {	/* File Chooser */
			self.fileChooser= new JFileChooser(new File(sessionDirectory));
			self.fileChooser.setFileFilter(new SessionFileFilter(self, "EP", "Elastic Pressure File"));
		}

		if (true) {	/* build visible components */
			self.setLayout(new BorderLayout());
			self.setPreferredSize(Sizes.dimension(1020, 600));
			layoutRow(self.plotButton,		self.vellaNoButton,self.maxLabel,		self.topPanel);
			layoutRow(self.gluedCheckBox,	self.stiffnessField,self.moeField,		self.middlePanel);
			layoutRow(self.modifyButton,	self.averageLabel,	self.plotLabel,		self.bottomPanel);

			if (true) {		/* initialize default values */
				self.moeField		.setValue(cases[0].getStiffness());
				// Recalculating before rebuild sets bestResult, so the first layout already
				// contains the diagram.
				self.recalculateBest();
				self.rebuild();
			}

			if (true) {		/* action listeners */
				self.vellaNoButton.addActionListener(	self);
				self.gluedCheckBox	.addActionListener(	self);
				self.plotButton		.addActionListener(	self);
				self.modifyButton	.addActionListener(	self);
			}
		}
		self.rebuild();
	}

	/**
	 * lays out the three components in one row
	 * */
	private static final void layoutRow(
/*	*/		final Component left,		final Component middle,		final Component right,
/*	*/		final JPanel panel) {
		final JPanel self = panel;
		// Glue, a blank label and glue surround each component, sharing spare width among the four
		// gaps while the blank labels keep a minimum space.
		self.setLayout(new BoxLayout(self, BoxLayout.X_AXIS));
		self.add(Box.createHorizontalGlue());	self.add(new JLabel(" "));	self.add(Box.createHorizontalGlue());
		self.add(left);
		self.add(Box.createHorizontalGlue());	self.add(new JLabel(" "));	self.add(Box.createHorizontalGlue());
		self.add(middle);
		self.add(Box.createHorizontalGlue());	self.add(new JLabel(" "));	self.add(Box.createHorizontalGlue());
		self.add(right);
		self.add(Box.createHorizontalGlue());	self.add(new JLabel(" "));	self.add(Box.createHorizontalGlue());
	}

	private final void rebuild() {
		/* layout components */
		final MainPanel self = this;
		self.removeAll();
		self.add(self.topPanel, BorderLayout.NORTH);
		if (self.bestResult != null) {
			// A new diagram each time picks up the current check box and selected case; added
			// without a constraint it goes to the BorderLayout center.
			self.add(new StringerDiagramPanel(	self.gluedCheckBox.isSelected(),
												self.stringerHeight,
												self.cases[self.selectedIndex]));
		}
		self.add(self.middlePanel, BorderLayout.SOUTH);
		self.updateUI();
	}

	private final void recalculateBest() {
		final MainPanel self = this;
		double						maxPressure	= -1.0, currentLoad;
		final boolean				glued		= self.gluedCheckBox.isSelected();
		final double					stiffness	= self.stiffnessField.getValue();
		ShapeSolver			testCase;
		double totalWidth= 0.0;

		// Each case is solved with the same flag and stiffness; the strict comparison keeps the
		// first of equal peaks, so peaks 3.2, 5.1, 5.1 select index 1. totalWidth ends as the
		// widest case.
		for (int i= 0; i < self.cases.length; i++) {
			totalWidth= Math.max(totalWidth, self.cases[i].getWidth());
			testCase= self.cases[i].buildSection(	glued,
													stiffness);
			currentLoad= testCase.getPeakOffset();
			if (maxPressure < currentLoad) {
				maxPressure		= currentLoad;
				self.selectedIndex=	i;
				self.bestResult	=	testCase;
			}
		}
		self.maxLabel		.setText(formatPressures(	maxPressure, totalWidth));
		self.averageLabel	.setText(formatPressures(	maxPressure, self.cases[self.selectedIndex].getWidth()));
	}
	private final static String formatPressures(
/*	*/		final double maxPressure,		double totalWidth) {
		return	" Pressures: Maximum = "+ Pressure.format(2, 2, maxPressure)+
/*	*/	", Average = " + Pressure.format(2, 2, totalWidth);
	}

	@Override
	public final void actionPerformed(final ActionEvent ev) {
		final MainPanel self = this;
		final Object src= ev.getSource();
		if (src==							self.vellaNoButton) {
			/* Best Load button */
			self.owner.refresh();
		} else if (src==					self.gluedCheckBox) {
			/* Gluing check box */
			self.recalculateBest();
			self.rebuild();
		} else if (src==					self.plotButton	) {
			/* Plot Pressures button */
			self.removeAll();
			// Replaces the diagram view with the bottom row and a plot of the selected case; the
			// label is cleared so an earlier reading does not linger. Modify Parameters returns
			// via rebuild.
			self.plotLabel.setText("");
			self.add(self.bottomPanel, BorderLayout.NORTH);
			self.add(new PressurePlotPanel(
/*	*/								self.bestResult,
/*	*/								self.cases[self.selectedIndex],
/*	*/								self.plotLabel));
			self.updateUI();
		} else if (src==					self.modifyButton) {
			/* Modify Parameters button */
			self.rebuild();
		} else {
			/* handle the value fields */
			self.handleFieldChange(src);
		}
	}
	/**
	 * Called from both the action event and focus loss, so a field commits either way. The MOE
	 * value is first written into every case; stiffness is read by recalculateBest.
	 */
	private final void handleFieldChange(	final Object src) {
		final MainPanel self = this;
		if (self.stiffnessField.processEvent(src)) {
			self.recalculateBest();
			self.rebuild();
		} else if (self.moeField.processEvent(src)) {
			final double modulus= self.moeField.getValue();
			for (int i= 0; i < self.cases.length; i++) {
				self.cases[i].setStiffness(modulus);
			}
			self.recalculateBest();
			self.rebuild();
		}
	}

	/* focus handling */
	@Override
	public final void focusGained(	final FocusEvent ev) {
	}
	@Override
	public final void focusLost(	final FocusEvent ev) {
		final MainPanel self = this;
		self.handleFieldChange(ev.getSource());
	}

}
