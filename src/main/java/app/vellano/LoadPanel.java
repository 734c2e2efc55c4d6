/*
 * Shows load results for a set of section models and lets the user change the inputs.
 * updateResults builds a ShapeSolver for every beam from the checkbox and value fields and keeps
 * the beam with the highest peak offset in selectedIndex and currentResult; refresh then rebuilds
 * the view around that beam's stringer diagram. The plot buttons swap the whole panel for a
 * pressure or deflection plot of the same result. Events not from a button, and focus losses, go
 * through onSourceChanged to recompute and return to the main view.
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

import app.design.MainPanel;
import format2.Millimeter;
import geom.Sizes;

public final class
LoadPanel extends JPanel
	implements ActionListener, FocusListener
{
	/**
	 * Static, so every panel opens its file chooser in the same folder under the user's home
	 * directory.
	 */
	private static String sessionDirectory = System.getProperty( "user.home" )
							+ java.io.File.separator + "Best Load";

	private JFileChooser fileChooser = null;
	private MainPanel callback;

	private SectionModel[] beams = null;
	/**
	 * Stays null until updateResults selects a beam; refresh adds the diagram only when it is set.
	 */
	private ShapeSolver currentResult = null;
	private int selectedIndex = 0;

	private JButton vellaNoButton = new JButton( "Best Load" );
	private JCheckBox outerStringersCheckBox = new JCheckBox( "Outer Stringers Are Glued" );

	private JButton plotPressuresButton = new JButton( "Plot Pressures" );
	private JButton plotDeflectionsButton = new JButton( "Plot Deflections" );
	private JButton modifyParamsButton = new JButton( "Modify Parameters" );

	private ValueField flapK = null;
	private ValueField wallK = null;
	private ValueField wallThick = null;
	private ValueField moe = null;

	private JPanel topPanel = new JPanel();
	private JPanel bottomPanel = new JPanel();
	private JPanel pressurePlotPanel = new JPanel();
	private JPanel deflectionPlotPanel = new JPanel();

	private JLabel statusLabel = new JLabel();
	private JLabel averageLabel = new JLabel();
	private JLabel deflectionLabel = new JLabel();
	private JLabel pressureLabel = new JLabel();

	/**
	 * Holds the stringerHeight passed in. It is only used to size the stringer diagram.
	 */
	private double stringerHeight = 0.0;

	public
	LoadPanel(

		double wallThick,
		double stringerHeight,
		MainPanel callback,
		SectionModel[] beams
	)
	{
		this.stringerHeight = stringerHeight;
		this.callback = callback;
		this.beams = beams;

		this.wallK = new ValueField( 9000.0, "Wall k", this, this );
		this.flapK = new ValueField( 400.0, "Flap k", this, this );
		this.wallThick = new ValueField( wallThick, "Wall Thick", this, this );
		this.moe = new ValueField( 10000.0, "MOE", this, this );

		this.fileChooser = new JFileChooser( new java.io.File( sessionDirectory ) );
		this.fileChooser.setFileFilter( new SessionFileFilter2( this, "EP", "Elastic Pressure File" )); 

		this.setLayout( new BorderLayout() );

		this.setPreferredSize( Sizes.of( 1020, 600 ) );

		this.bottomPanel.setLayout( new BoxLayout( this.bottomPanel, BoxLayout.X_AXIS ));

		this.bottomPanel.add( Box.createHorizontalGlue() );
		this.bottomPanel.add( new JLabel( " " ));
		this.bottomPanel.add( Box.createHorizontalGlue() );

		this.bottomPanel.add( this.outerStringersCheckBox );
		this.bottomPanel.add( Box.createHorizontalGlue() );
		this.bottomPanel.add( new JLabel( " " ));
		this.bottomPanel.add( Box.createHorizontalGlue() );

		this.bottomPanel.add( this.wallThick );
		this.bottomPanel.add( new JLabel( " " ));
		this.bottomPanel.add( Box.createHorizontalGlue() );

		this.bottomPanel.add( this.wallK );
		this.bottomPanel.add( Box.createHorizontalGlue() );
		this.bottomPanel.add( new JLabel( " " ));
		this.bottomPanel.add( Box.createHorizontalGlue() );

		this.bottomPanel.add( this.flapK );
		this.bottomPanel.add( new JLabel( " " ));
		this.bottomPanel.add( Box.createHorizontalGlue() );

		this.bottomPanel.add( this.moe );
		this.bottomPanel.add( Box.createHorizontalGlue() );
		this.bottomPanel.add( new JLabel( " " ));
		this.bottomPanel.add( Box.createHorizontalGlue() );

		// The field starts from the first beam's stiffness; the beams take the field's value only
		// once it changes, in onSourceChanged.
		moe.setValue( beams[0].getStiffness() );

		// Results must exist before refresh, which draws the diagram from currentResult and
		// selectedIndex.
		this.updateResults();
		refresh();

		vellaNoButton.addActionListener( this );
		outerStringersCheckBox.addActionListener( this );

		plotPressuresButton.addActionListener( this );
		plotDeflectionsButton.addActionListener( this );
		modifyParamsButton.addActionListener( this );

		refresh();
	}

	private static void
	addRow(

		Component left,
		Component midLeft,
		Component midRight,
		Component right,
		JPanel panel
	)
	{
		// Glue and blank labels spread the four components across the row. Adding a component that
		// already sits in another container moves it here, which is how the same buttons appear in
		// both the main row and a plot row.
		panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ));

		panel.add( Box.createHorizontalGlue() );
		panel.add( new JLabel( " " ));
		panel.add( Box.createHorizontalGlue() );

		panel.add( left );
		panel.add( Box.createHorizontalGlue() );
		panel.add( new JLabel( " " ));
		panel.add( Box.createHorizontalGlue() );

		panel.add( midLeft );
		panel.add( new JLabel( " " ));
		panel.add( Box.createHorizontalGlue() );
		panel.add( new JLabel( " " ));
		panel.add( Box.createHorizontalGlue() );

		panel.add( midRight );
		panel.add( new JLabel( " " ));
		panel.add( Box.createHorizontalGlue() );

		panel.add( right );
		panel.add( Box.createHorizontalGlue() );
		panel.add( new JLabel( " " ));
		panel.add( Box.createHorizontalGlue() );	
	}

	private void
	refresh()
	{
		// Rebuilds from scratch because the plot views replace every child, so the top row,
		// diagram and bottom panel are all re-added.
		this.removeAll();

		this.topPanel.removeAll();

		addRow(
			this.plotPressuresButton,
			this.plotDeflectionsButton,
			this.vellaNoButton,
			this.pressureLabel,
			this.topPanel
		);

		this.add( this.topPanel, BorderLayout.NORTH );

		if ( currentResult != null ) {
		
			// Added without a constraint, so BorderLayout puts the diagram in the centre.
			this.add( 
				new StringerDiagramPanel( 
					outerStringersCheckBox.isSelected(),
					stringerHeight, 
					beams[selectedIndex]
				)
			);
		}

		this.add( this.bottomPanel, BorderLayout.SOUTH );

		this.updateUI();
	}

	private void
	updateResults()
	{
		// Starts below any non-negative peak so the first larger offset wins, and ties keep the
		// earlier beam: offsets 2.0, 5.0, 5.0 select index 1.
		double peakPressure = -1.0;

		boolean stringersGlued = outerStringersCheckBox.isSelected();
		double wallThickness = wallThick.getValue();
		double wallStiffness = wallK.getValue();
		double flapStiffness = flapK.getValue();

		double maxWidth = 0.0;

		double peakError = 0.0;

		for ( int j = 0; j < beams.length; j++ ) {

			maxWidth = Math.max( maxWidth, beams[j].getWidth() );

			final ShapeSolver result = beams[j].buildSectionWithLoad(

				stringersGlued,
				wallThickness,
				wallStiffness,
				flapStiffness
			);

			double pressure = result.getPeakOffset();

			if ( peakPressure < pressure ) {

				peakError = result.getPeakError();

				peakPressure = pressure;
				selectedIndex = j;
				currentResult = result;
			}
		}

		// Both labels show the same peak but a different second figure: the widest beam overall
		// for the top row, the selected beam for the pressure plot row.
		pressureLabel.setText( formatPressureSummary( peakPressure, maxWidth ) );
		averageLabel.setText( formatPressureSummary( peakPressure, beams[selectedIndex].getWidth() ) );
		deflectionLabel.setText( "Max deflect = " + Millimeter.formatWithDigits( peakError, 2, 6 ) );
	}

	private static String
	formatPressureSummary(
		
		double peakPressure,
		double width
	)
	{
		return new String(
			
			" Pressures: Maximum = " + Millimeter.formatWithDigits( peakPressure, 0, 2 )
				+ ",   Average = " + Millimeter.formatWithDigits( width, 0, 2 )
		);
	}

	@Override
	public final void
	actionPerformed( ActionEvent event )
	{
		final Object source = event.getSource();

		// The checks run in order; any source that is none of these buttons falls through to the
		// value fields.
		if ( source == vellaNoButton ) {

			// Hands control to the main panel without recomputing here.
			callback.refresh();
			return;
		}
		
		if ( source == outerStringersCheckBox ) {

			this.updateResults();
			this.refresh();
			return;
		}

		if ( source == plotPressuresButton ) {

			// Replaces everything with a row in the dedicated row panel and a plot of the current
			// result in the centre; the shared status label is emptied first since the plot panel
			// receives it.
			removeAll();
			pressurePlotPanel.removeAll();
			
			statusLabel.setText( "" );

			addRow(
				modifyParamsButton,
				plotDeflectionsButton,
				averageLabel,
				statusLabel,
				pressurePlotPanel
			);

			this.add( this.pressurePlotPanel, BorderLayout.NORTH );
			this.add( new PressurePlotPanel( currentResult, beams[selectedIndex], statusLabel ));

			updateUI();
			return;
		}

		if ( source == plotDeflectionsButton ) {

			removeAll();
			deflectionPlotPanel.removeAll();
			
			statusLabel.setText( "" );

			addRow(
				modifyParamsButton,
				plotPressuresButton,
				deflectionLabel,
				statusLabel,
				deflectionPlotPanel
			);

			this.add( this.deflectionPlotPanel, BorderLayout.NORTH );
			this.add( new GraphPanel( currentResult, beams[selectedIndex], statusLabel ));

			updateUI();
			return;
		}

		if ( source == modifyParamsButton ) {

			// Returns to the main view with the existing results, without recomputing.
			refresh();
			return;
		}
		
		onSourceChanged( source );
	}
	
	private void
	onSourceChanged( Object source )
	{

		// Short-circuit: when wallK claims the event, flapK is not asked. Any matching field
		// recomputes every beam and goes back to the main view, even from a plot.
		if ( wallK.processEvent( source ) || flapK.processEvent( source )) {

			this.updateResults();
			this.refresh();
			return;
		}

		if ( wallThick.processEvent( source )) {

			this.updateResults();
			this.refresh();
			return;
		}

		if ( moe.processEvent( source )) {

			final double stiffness = moe.getValue();

			// Every beam gets the new stiffness before recomputing, so all sections share the
			// field's value.
			for ( int j = 0; j < beams.length; j++ ) {

				beams[j].setStiffness( stiffness );
			}

			this.updateResults();
			this.refresh();
			return;
		}
	}

	@Override
	public final void
	focusGained( FocusEvent event )
	{
	}

	@Override
	public final void
	focusLost( FocusEvent event )
	{
		// Leaving a field is handled like an action on it, so a typed value takes effect when
		// focus moves away.
		onSourceChanged( event.getSource() );
	}
}
