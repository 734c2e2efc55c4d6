package layout2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import app.design.PalletDesigner;
import app.ui.PalletReportPanel;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.lanbelor.CorrugatedBoxPanel;
import format2.Mass;
import format2.Refreshable;
import format2.UnitField;

/**
 * Container for the final design-summary screen.
 *
 * This panel presents the compression-design results, the selected
 * loading conditions used in the calculation, and the safety-factor
 * and box strength information.
 *
 *   - shows the safe stacking load, safety factor, target and predicted
 *     box compression
 *   - displays environmental and handling factors that affected results
 *   - selects/displays the stack-photo image that matches the pallet,
 *     column/interlock arrangement, overhang, misalignment, and load count
 *   - provides design, safety-factor, back, and tab navigation
 *   - refreshes displayed unit fields on request
 */
public final class DesignSummaryPanel extends JPanel
	implements Refreshable, ActionListener, MouseListener  {

	/** Main content area for summary cards, terms, and image content. */
	private JPanel contentPanel = new JPanel(new GridBagLayout());
	/** Panel that presents the safe load, safety factor, and strengths. */
	private JPanel summaryPanel = new JPanel();
	/** Panel that summarizes environmental/handling status values. */
	private JPanel statusPanel = new JPanel();
	/** Framed top control bar holding the common tab controls. */
	private JPanel toolbar = LoadScreenHelper.createFramedPanel();
	/** Panel containing explanatory labels for the calculation terms. */
	private JPanel termsPanel = new JPanel();
	/** Panel that displays the selected stack-style image. */
	private JPanel imagePanel = new JPanel();
	
	/** Scroll pane wrapping the main content area. */
	private JScrollPane scrollPane = PalletReportPanel.wrapInScrollPane(contentPanel);
	
	// Column-stacked box images

	/**
	 * Pallet-loaded box image for column stacking.
	 */
	private ImageIcon palletColumnIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Pallet_Column.jpg");
	
	/**
	 * Pallet-loaded box image for column stacking with overhang.
	 */
	private ImageIcon palletColumnOverhangIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Pallet_Column_Overhang.jpg");
	
	/**
	 * Pallet-loaded box image for column stacking with misaligned boxes.
	 */
	private ImageIcon palletColumnMisalignedIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Pallet_Column_Misaligned.jpg");
	
	/**
	 * Pallet-loaded box image for column stacking with
	 * misaligned boxes and overhang.
	 */
	private ImageIcon palletColumnMisalignedOverhangIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Pallet_Column_Misaligned_Overhang.jpg");
	
	/**
	 * No-pallet image for column stacking without misalignment.
	 */
	private ImageIcon noPalletColumnIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/NoPallet_Column.jpg");
	
	/**
	 * No-pallet image for column stacking with misaligned boxes.
	 */
	private ImageIcon noPalletColumnMisalignedIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/NoPallet_Column_Misaligned.jpg");
	
	/**
	 * Two-load stack preview for pallet-supported column stacking.
	 */
	private ImageIcon twoPalletColumnIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Two_Pallet_Column.jpg");
	
	/**
	 * Two-load stack preview for pallet-supported column stacking
	 * with overhang.
	 */
	private ImageIcon twoPalletColumnOverhangIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Two_Pallet_Column_Overhang.jpg");
	
	/**
	 * Two-load stack preview for pallet-supported misaligned column stacking.
	 */
	private ImageIcon twoPalletColumnMisalignedIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Two_Pallet_Column_Misaligned.jpg");
	
	/**
	 * Two-load stack preview for pallet-supported misaligned column stacking
	 * with overhang.
	 */
	private ImageIcon twoPalletColumnMisalignedOverhangIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Two_Pallet_Column_Misaligned_Overhang.jpg");
	
	/**
	 * No-pallet two-load column stacking layout without misalignment.
	 */
	private ImageIcon twoNoPalletColumnIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Two_NoPallet_Column.jpg");
	
	/**
	 * No-pallet two-load column stacking layout with misaligned boxes.
	 */
	private ImageIcon twoNoPalletColumnMisalignedIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Two_NoPallet_Column_Misaligned.jpg");
	
	/**
	 * Three-or-more-load pallet-supported column stacking layout.
	 */
	private ImageIcon twoPlusPalletColumnIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/TwoPlus_Pallet_Column.jpg");
	
	/**
	 * Three-or-more-load pallet-supported column stacking layout with overhang.
	 */
	private ImageIcon twoPlusPalletColumnOverhangIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/TwoPlus_Pallet_Column_Overhang.jpg");
	
	/**
	 * Three-or-more-load pallet-supported misaligned column stacking layout.
	 */
	private ImageIcon twoPlusPalletColumnMisalignedIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/TwoPlus_Pallet_Column_Misaligned.jpg");
	
	/**
	 * Three-or-more-load pallet-supported misaligned column stacking with overhang.
	 */
	private ImageIcon twoPlusPalletColumnMisalignedOverhangIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/TwoPlus_Pallet_Column_Misaligned_Overhang.jpg");
	
	/**
	 * No-pallet three-or-more-load column stacking layout without misalignment.
	 */
	private ImageIcon twoPlusNoPalletColumnIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/TwoPlus_NoPallet_Column.jpg");
	
	/**
	 * No-pallet three-or-more-load column stacking layout with misaligned boxes.
	 */
	private ImageIcon twoPlusNoPalletColumnMisalignedIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/TwoPlus_NoPallet_Column_Misaligned.jpg");
	
	// Interlock-stacked box images
	
	/**
	 * Pallet-loaded box image for interlock stacking.
	 */
	private ImageIcon palletInterlockIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Pallet_Interlock.jpg");
	
	/**
	 * Pallet-loaded box image for interlock stacking with overhang.
	 */
	private ImageIcon palletInterlockOverhangIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Pallet_Interlock_Overhang.jpg");
	
	/**
	 * Pallet-loaded box image for interlock stacking with misalignment.
	 */
	private ImageIcon palletInterlockMisalignedIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Pallet_Interlock_Misaligned.jpg");
	
	/**
	 * Pallet-loaded interlock-stacked box image with
	 * misaligned boxes and overhang.
	 */
	private ImageIcon palletInterlockMisalignedOverhangIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Pallet_Interlock_Misaligned_Overhang.jpg");
	
	/**
	 * No-pallet interlock stacking layout without misalignment.
	 */
	private ImageIcon noPalletInterlockIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/NoPallet_Interlock.jpg");
	
	/**
	 * No-pallet interlock stacking layout with misalignment.
	 */
	private ImageIcon noPalletInterlockMisalignedIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/NoPallet_Interlock_Misaligned.jpg");
  
	/**
	 * Two-load interlock stacking layout for pallet-supported boxes.
	 */
	private ImageIcon twoPalletInterlockIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Two_Pallet_Interlock.jpg");
	
	/**
	 * Two-load interlock stacking layout with overhang.
	 */
	private ImageIcon twoPalletInterlockOverhangIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Two_Pallet_Interlock_Overhang.jpg");
	
	/**
	 * Two-load misaligned interlock stacking layout for
	 * pallet-supported boxes.
	 */
	private ImageIcon twoPalletInterlockMisalignedIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Two_Pallet_Interlock_Misaligned.jpg");
	
	/**
	 * Two-load misaligned interlock stacking layout with
	 * overhang for pallet-supported boxes.
	 */
	private ImageIcon twoPalletInterlockMisalignedOverhangIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Two_Pallet_Interlock_Misaligned_Overhang.jpg");
	
	/**
	 * No-pallet two-load interlock stacking layout without misalignment.
	 */
	private ImageIcon twoNoPalletInterlockIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Two_NoPallet_Interlock.jpg");
	
	/**
	 * No-pallet two-load misaligned interlock stacking layout.
	 */
	private ImageIcon twoNoPalletInterlockMisalignedIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/Two_NoPallet_Interlock_Misaligned.jpg");
	
	/**
	 * Three-or-more-load interlock stacking layout for pallet-supported boxes.
	 */
	private ImageIcon twoPlusPalletInterlockIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/TwoPlus_Pallet_Interlock.jpg");
	
	/**
	 * Three-or-more-load interlock stacking layout with overhang.
	 */
	private ImageIcon twoPlusPalletInterlockOverhangIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/TwoPlus_Pallet_Interlock_Overhang.jpg");
	
	/**
	 * Three-or-more-load misaligned interlock stacking layout
	 * for pallet-supported boxes.
	 */
	private ImageIcon twoPlusPalletInterlockMisalignedIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/TwoPlus_Pallet_Interlock_Misaligned.jpg");
	
	/**
	 * Three-or-more-load misaligned interlock stacking layout with overhang.
	 */
	private ImageIcon twoPlusPalletInterlockMisalignedOverhangIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/TwoPlus_Pallet_Interlock_Misaligned_Overhang.jpg");
	
	/**
	 * No-pallet three-or-more-load interlock stacking layout without
	 * misalignment.
	 */
	private ImageIcon twoPlusNoPalletInterlockIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/TwoPlus_NoPallet_Interlock.jpg");
	
	/**
	 * No-pallet three-or-more-load misaligned interlock stacking layout.
	 */
	private ImageIcon twoPlusNoPalletInterlockMisalignedIcon = ImageLoader.load(
			LoadScreenHelper.workingDirPrefix + "data/TwoPlus_NoPallet_Interlock_Misaligned.jpg");


	/** Displays the stack-style image selected from pallet and stacking inputs. */
	private JLabel imageLabel = new JLabel(palletColumnIcon);
	/** Opens the box design screen. */
	private JButton designButton = new JButton("Box Design");
	/** Opens the load input panel where the safety factor is set. */
	private JButton safetyFactorButton = new JButton("Safety Factor");
	
	/** Print button; its action command is not handled by this panel. */
	private JButton printButton = new JButton("Print");
	
	/** Returns to the load input panel. */
	private JButton backButton = new JButton("Back");

	/** Layout constraints for placing summary cards in the main content grid. */
	private GridBagConstraints mainConstraints = new GridBagConstraints();
	/** Layout constraints for stack-style image placement. */
	private GridBagConstraints imageConstraints = new GridBagConstraints();
	/** Layout constraints for environmental/handling status rows. */
	private GridBagConstraints statusConstraints = new GridBagConstraints();
	/** Layout constraints for the explanatory terms panel. */
	private GridBagConstraints termsConstraints = new GridBagConstraints();

	/** Main title explaining the compression-performance screen. */
	private JLabel compressionTitleLabel = new JLabel(
			"Compression Performance Requirements", JLabel.CENTER);
	/** Heading for the status/summary display area. */
	private JLabel summaryLabel = new JLabel("Summary", JLabel.CENTER);
	/** Displays the safety-factor value selected for the design. */
	private UnitField safetyFactorField = new UnitField("Safety Factor ");
	
	/**
	 * Displays the predicted compression strength of the chosen box.
	 */
	private Mass compressionStrengthField = new Mass(
			"Predicted Compression Strength: "); 

	/** Shows the humidity value used by the design. */
	private JLabel humidityLabel = new JLabel();
	/** Shows the storage-time value used by the design. */
	private JLabel storageLabel = new JLabel();
	/** Shows the selected stack style. */
	private JLabel stackingLabel = new JLabel();
	/** Shows the clamping factor that affected the design. */
	private JLabel clampingLabel = new JLabel();
	/** Shows the handling factor that affected the design. */
	private JLabel handlingLabel = new JLabel();
	/** Shows whether a pallet is used and its quanenor spacing. */
	private JLabel palletLabel = new JLabel();
	/** Shows whether boxes are aligned or misaligned. */
	private JLabel misalignmentLabel = new JLabel();
	/** Empty status-summary row. */
	private JLabel spareLabel = new JLabel();

	/** Term heading for the safe stacking-load definition. */
	private JLabel safeLoadLabel = new JLabel("Safe Stacking Load - ");
	/** First explanatory line for bottom package weight. */
	private JLabel bottomWeightLabel = new JLabel(
			"is the weight placed on the bottom");
	/** Second explanatory line for the bottom package weight term. */
	private JLabel unitLoadLabel = new JLabel("package in a unit load.");
	/** Term heading for the safety-factor definition. */
	private JLabel safetyFactorLabel = new JLabel("Safety Factor - ");
	/** First explanatory line for the safety-factor multiplier. */
	private JLabel multiplierLabel = new JLabel(
			"is a multiplier to account for various");
	/** Second explanatory line for distribution degradation. */
	private JLabel degradationLabel = new JLabel(
			"degradation through the distribution");
	/** Third explanatory line for the distribution-system assumption. */
	private JLabel distributionLabel = new JLabel(
			"system. This does not include if box");
	/** Fourth explanatory line for unsupported corners in safety-factor term. */
	private JLabel cornersLabel = new JLabel(
			"corners are unsupported.");
	/** Term heading for the target box compression strength. */
	private JLabel targetCompressionLabel = new JLabel(
			"Target Box Compression - ");
	/** First explanatory line for the target compression strength. */
	private JLabel targetStrengthLabel = new JLabel(
			"is the target strength needed to safely");
	/** Second explanatory line for target compression support. */
	private JLabel supportLabel = new JLabel(
			"support the stacking load through the");
	/** Final explanatory line for the distribution-system target strength. */
	private JLabel distributionEndLabel = new JLabel("distribution system.");
	/** Term heading for the predicted box compression strength. */
	private JLabel predictedCompressionLabel = new JLabel(
			"Predicted Box Compression - ");
	/** First explanatory line for predicted box compression strength. */
	private JLabel predictedStrengthLabel = new JLabel(
			"is the predicted strength of the");
	/** Final explanatory line linking predicted strength to board grade. */
	private JLabel boxGradeLabel = new JLabel(
			"box using the chosen board grade.");

	/** Box design whose values are displayed. */
	private CorrugatedBoxPanel design = null;
	/** Parent controller that owns navigation and shared state. */
	private PalletDesigner controller = null;
	/** Step tabs created for the toolbar. */
	private ModeTab[] sideControls = null;
	
	
	/**
	 * Build the final design-summary screen from the current design state.
	 */
	public DesignSummaryPanel(PalletDesigner controller) {

		// The controller must not be null: it is used on the next line. Every value this screen
		// shows is read from the design it returns, so the design has to be complete before this
		// panel is built.
		this.controller = controller;
		this.controller.setSelectedGroup(null, 20);
		// The "Box" layout must be a CorrugatedBoxPanel or this cast throws ClassCastException.
		// Every later step of the constructor reads from this design.
		design = (CorrugatedBoxPanel) this.controller.selectLayout("Box");


		// This is read once here and used only when the mode tabs are laid out further down.
		boolean modeSwitchRight = design.isOptionSet(4);

		// The safety factor is read as a primitive double, so the field below holds a snapshot
		// taken at construction. Later changes to design.safetyFactor do not show up here until
		// the panel is rebuilt.
		double safetyFactorDouble = design.safetyFactor.getValue();

		// The precision is set before the value is loaded, so the first display already uses two
		// decimal places.
		safetyFactorField.setDecimalPlaces(2);
		safetyFactorField.resetValue(safetyFactorDouble);

		setBackground(Color.WHITE);
		setPreferredSize(Sizes.dimension(500, 500));		
		setLayout(new BorderLayout());

		// Set label fonts to be bolded
		compressionTitleLabel.setFont(FontFactory.createFont("Serif", Font.BOLD, 40));
		summaryLabel.setFont(FontFactory.createFont("Serif", Font.BOLD, 20));

		// Set backgrounds
		contentPanel.setBackground(Color.WHITE);
		summaryPanel.setBackground(Color.WHITE);
		statusPanel.setBackground(Color.WHITE);
		termsPanel.setBackground(Color.WHITE);
		imagePanel.setBackground(Color.WHITE);
		
		designButton.setActionCommand("Design");
		designButton.addActionListener(this);
		
		safetyFactorButton.setActionCommand("SafetyFactor");
		safetyFactorButton.addActionListener(this);
		
		printButton.setActionCommand("Print");
		printButton.addActionListener(this);
		
		backButton.setActionCommand("Back");
		backButton.addActionListener(this);
		
		bottomWeightLabel.setFont(FontFactory.createFont("Dialog", Font.PLAIN, 12));
		unitLoadLabel.setFont(FontFactory.createFont("Dialog", Font.PLAIN, 12));

		multiplierLabel.setFont(FontFactory.createFont("Dialog", Font.PLAIN, 12));
		degradationLabel.setFont(FontFactory.createFont("Dialog", Font.PLAIN, 12));
		distributionLabel.setFont(FontFactory.createFont("Dialog", Font.PLAIN, 12));
		cornersLabel.setFont(FontFactory.createFont("Dialog", Font.PLAIN, 12));

		targetStrengthLabel.setFont(FontFactory.createFont("Dialog", Font.PLAIN, 12));
		supportLabel.setFont(FontFactory.createFont("Dialog", Font.PLAIN, 12));
		distributionEndLabel.setFont(FontFactory.createFont("Dialog", Font.PLAIN, 12));

		predictedStrengthLabel.setFont(FontFactory.createFont("Dialog", Font.PLAIN, 12));
		boxGradeLabel.setFont(FontFactory.createFont("Dialog", Font.PLAIN, 12));

		scrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// The predicted strength is compared to the target strength and
		// determines the color that is displayed; red as a warning because
		// the box cannot support the weight (predicted < target), green if
		// it can and might be overdesigned (predicted >= target).
		double compressionTarget = design.targetStrength.getValue();
		double compressionPredicted = design.computeBoxStrength();

		// When isBoxStrengthSelected(true) is true, the computed strength is not loaded into the
		// field. The color and tooltip below still compare the computed value, not what the field
		// shows.
		if (!design.isBoxStrengthSelected(true))
			compressionStrengthField.resetValue(compressionPredicted);
			
		// Equal values count as a pass. For example, a target of 500 with a predicted 450 turns
		// the field red, while a predicted 500 or more turns it green. If either value is NaN,
		// neither branch runs, and the field keeps its default color with no tooltip.
		if(compressionPredicted < compressionTarget){
			compressionStrengthField.setForeground(Color.RED);
			compressionStrengthField.setToolTipText("Warning: The box CANNOT "
					+ "support the weight above it.  Please redesign.");	
		}
		
		else if(compressionTarget <= compressionPredicted){
			// RGB 51,153,0 is a dark green, used instead of Color.GREEN.
			compressionStrengthField.setForeground(new Color(51,153,0));
			compressionStrengthField.setToolTipText("The box CAN support the "
					+ "weight above it.  Caution you may be overdesigned.");	
		}
	
		// Set custom labels for humidity
		if (design.getHumidity()==.50)
			humidityLabel.setText("Humidity is < 50%");
		else if (design.getHumidity()==.70)
			humidityLabel.setText("Humidity is 60-80%");
		else if (design.getHumidity()==.85)
			humidityLabel.setText("Humidity is 85%");
		else if (design.getHumidity()==.90)
			humidityLabel.setText("Humidity is 90%");
		else if (design.getHumidity()==.95)
			humidityLabel.setText("Humidity is > 90%");
		
		// Set custom label for storage
		if (design.getStorageDays()==10)
			storageLabel.setText("Storage time is < 10 days");
		else if (design.getStorageDays()==30)
			storageLabel.setText("Storage time is 30 days");
		else if (design.getStorageDays()==90)
			storageLabel.setText("Storage time is 90 days");
		else if (design.getStorageDays()==100)
			storageLabel.setText("Storage time is > 90 days");
		
		// Set label based on stacking method
		if (design.getPalletFactor()==1.0)
			stackingLabel.setText("The Pallet is Column Stacked");
		else if (design.getPalletFactor()==0.55)
			stackingLabel.setText("The Pallet is Interlock Stacked");
		

		// Set label based on clamping
		if (design.getClampFactor()==0.8)
			clampingLabel.setText("Clamped <5 times");
		else if (design.getClampFactor()==0.65)
			clampingLabel.setText("Clamped >5 times");
		else if (design.getClampFactor()==1.0)
			clampingLabel.setText("No Clamping");
		
		// Set label based on handling method
		if (design.getHandlingFactor()==0.7)
			handlingLabel.setText("Rough Handling");
		else if (design.getHandlingFactor()==0.8)
			handlingLabel.setText("Average Handling");
		else if (design.getHandlingFactor()==0.9)
			handlingLabel.setText("Light Handling");
		
		
		// Set label based on the pallet use and
		// the quanenor factor
		if (design.isPalletAllowed()==false)
			palletLabel.setText("No Pallet");
		else if (design.getQuanenorFactor()==.97)
			palletLabel.setText("Deckboards have 3in gaps");
		else if (design.getQuanenorFactor()==.92)
			palletLabel.setText("Deckboards have 5in gaps");
		else if (design.getQuanenorFactor()==.85)
			palletLabel.setText("Deckboards have 7in gaps");

		
		// Set label based on box misalignment
		if (design.getMisalignmentFactor()==1.0)
			misalignmentLabel.setText("No box misalignment");
		else if((design.getMisalignmentFactor()==.71))
			misalignmentLabel.setText("Boxes are misaligned");		
		
		//THE BELOW IS FOR PALLETIZED IMAGES
		if (this.design.isPalletAllowed()==true){
			
			// The image is picked from four inputs in this order: pallet use, stacking factor (1.0
			// column, 0.55 interlock), loads per stack, misalignment, then flap factor. The label
			// starts out with palletColumnIcon, so any combination that matches no branch keeps
			// that image rather than leaving the label empty.
			if (design.getPalletFactor()==1.0){	//column stacked
				
				
				// Loads per stack is split into 1, 2 and more than 2. A count of zero or below
				// matches none of these and keeps the starting image.
				if (this.controller.getLoadsPerStack() == 1){							//ONE LOAD		
					
					// A misalignment factor of 0.71 means misaligned and 1 means aligned. Any
					// other value leaves the image unchanged.
					if (design.getMisalignmentFactor() == .71){						//MISALIGNED, ONE LOAD
							
							// Flap factors 0.68 and 0.92 both select the overhang picture, and 1
							// selects the picture without overhang. Any other value leaves the
							// current image in place.
							if (design.getFlapFactor() == .68 || design.getFlapFactor() == .92) 
									
								imageLabel.setIcon(palletColumnMisalignedOverhangIcon);
							else if (design.getFlapFactor() == 1) 
								
								imageLabel.setIcon(palletColumnMisalignedIcon);
					
					}	
					else if (design.getMisalignmentFactor() == 1) {					//ALIGNED, ONE LOAD
						
						if (design.getFlapFactor() == .68 || design.getFlapFactor() == .92) 
							
							imageLabel.setIcon(palletColumnOverhangIcon);
					
						else if (design.getFlapFactor() == 1) 
							
							imageLabel.setIcon(palletColumnIcon);
					
					}
				}
				else if (this.controller.getLoadsPerStack() == 2){					//TWO LOADS
						
						// The two-load branch follows the same misalignment and flap rules as the
						// one-load branch, with the Two_ image set.
						if (design.getMisalignmentFactor() == .71){					//MISALIGNED, TWO LOADS
							
							if (design.getFlapFactor() == .68 || design.getFlapFactor() == .92){ 
									
								imageLabel.setIcon(twoPalletColumnMisalignedOverhangIcon);
							}
							
							else if (design.getFlapFactor() == 1){ 
								
								imageLabel.setIcon(twoPalletColumnMisalignedIcon);
							}
							}
						else if (design.getMisalignmentFactor() == 1){				//ALIGNED, TWO LOADS
							
							if (design.getFlapFactor() == .68 || design.getFlapFactor() == .92) 
								
								imageLabel.setIcon(twoPalletColumnOverhangIcon);
						
							else if (design.getFlapFactor() == 1) 
								
								imageLabel.setIcon(twoPalletColumnIcon);
						
						}
					}
				else if (this.controller.getLoadsPerStack() > 2){					//MORE THAN TWO LOADS
						
					// More than two loads uses the TwoPlus_ image set, under the same misalignment
					// and flap rules.
					if (design.getMisalignmentFactor() == .71){					//MISALIGNED, MORE THAN TWO LOADS
							
						if (design.getFlapFactor() == .68 || design.getFlapFactor() == .92){ 
									
							imageLabel.setIcon(twoPlusPalletColumnMisalignedOverhangIcon);
						}
						else if (design.getFlapFactor() == 1){ 
								
							imageLabel.setIcon(twoPlusPalletColumnMisalignedIcon);
						}
					}
					else if (design.getMisalignmentFactor() == 1){				//ALIGNED, MORE THAN TWO LOADS
							
						if (design.getFlapFactor() == .68 || design.getFlapFactor() == .92) 
								
							imageLabel.setIcon(twoPlusPalletColumnOverhangIcon);
						
						else if (design.getFlapFactor() == 1) 
								
							imageLabel.setIcon(twoPlusPalletColumnIcon);
						}
					}
				}
			
			
			
			else if (design.getPalletFactor()==.55){  //interlock stacked
				
				
				if (this.controller.getLoadsPerStack() == 1){							//ONE LOAD		
					
					if (design.getMisalignmentFactor() == .71){						//MISALIGNED, ONE LOAD
							
							if (design.getFlapFactor() == .68 || design.getFlapFactor() == .92) 
									
								imageLabel.setIcon(palletInterlockMisalignedOverhangIcon);
							else if (design.getFlapFactor() == 1) 
								
								imageLabel.setIcon(palletInterlockMisalignedIcon);
					
					}	
					else if (design.getMisalignmentFactor() == 1) {					//ALIGNED, ONE LOAD
						
						if (design.getFlapFactor() == .68 || design.getFlapFactor() == .92) 
							
							imageLabel.setIcon(palletInterlockOverhangIcon);
					
						else if (design.getFlapFactor() == 1) 
							
							imageLabel.setIcon(palletInterlockIcon);
					
					}
				}
				else if (this.controller.getLoadsPerStack() == 2){					//TWO LOADS
						
						if (design.getMisalignmentFactor() == .71){					//MISALIGNED, TWO LOADS
							
							if (design.getFlapFactor() == .68 || design.getFlapFactor() == .92){ 
									
								imageLabel.setIcon(twoPalletInterlockMisalignedOverhangIcon);
							}
							else if (design.getFlapFactor() == 1){ 
								
								imageLabel.setIcon(twoPalletInterlockMisalignedIcon);
							}
						}
						else if (design.getMisalignmentFactor() == 1){				//ALIGNED, TWO LOADS
							
							if (design.getFlapFactor() == .68 || design.getFlapFactor() == .92) 
								
								imageLabel.setIcon(twoPalletInterlockOverhangIcon);
						
							else if (design.getFlapFactor() == 1) 
								
								imageLabel.setIcon(twoPalletInterlockIcon);
						
						}
					}
				else if (this.controller.getLoadsPerStack() > 2){					//MORE THAN TWO LOADS
						
					if (design.getMisalignmentFactor() == .71){					//MISALIGNED, MORE THAN TWO LOADS
							
						if (design.getFlapFactor() == .68 || design.getFlapFactor() == .92){ 
									
							imageLabel.setIcon(twoPlusPalletInterlockMisalignedOverhangIcon);
						}
						else if (design.getFlapFactor() == 1){ 
								
							imageLabel.setIcon(twoPlusPalletInterlockMisalignedIcon);
						}
					}
					else if (design.getMisalignmentFactor() == 1){				//ALIGNED, MORE THAN TWO LOADS
							
						if (design.getFlapFactor() == .68 || design.getFlapFactor() == .92) 
								
							imageLabel.setIcon(twoPlusPalletInterlockOverhangIcon);
						
						else if (design.getFlapFactor() == 1) 
								
							imageLabel.setIcon(twoPlusPalletInterlockIcon);
						}
					}
				}
			}
		
		//THE BELOW IS FOR UNPALLETIZED IMAGES
		
		
		else if(this.design.isPalletAllowed()==false){

			
			// Without a pallet the flap factor is not consulted, because there are no overhang
			// images for the no-pallet case. Only stacking, loads per stack and misalignment
			// decide the picture.
			if (design.getPalletFactor() == 1.0){				//column stacked
				
				// As in the pallet branch, a load count below 1, or a misalignment factor other
				// than 0.71 or 1, keeps the starting palletColumnIcon.
				if (this.controller.getLoadsPerStack() == 1){				//one load
				
					if (design.getMisalignmentFactor() == .71){
						
						imageLabel.setIcon(noPalletColumnMisalignedIcon);
					}	
					else if (design.getMisalignmentFactor() == 1){ 
						
						imageLabel.setIcon(noPalletColumnIcon);
					}
				}
				else if (this.controller.getLoadsPerStack() == 2){		//two loads
					
					if (design.getMisalignmentFactor() == .71){
						
						imageLabel.setIcon(twoNoPalletColumnMisalignedIcon);
					}	
					else if (design.getMisalignmentFactor() == 1){ 
						
						imageLabel.setIcon(twoNoPalletColumnIcon);
					}
				}
				else if (this.controller.getLoadsPerStack() > 2){		//more than two loads
					
					if (design.getMisalignmentFactor() == .71){
						
						imageLabel.setIcon(twoPlusNoPalletColumnMisalignedIcon);
					}	
					else if (design.getMisalignmentFactor() == 1){ 
						
						imageLabel.setIcon(twoPlusNoPalletColumnIcon);
					}
				}
			}	
			else if (design.getPalletFactor() == .55){			//interlock stacked
				
				if (this.controller.getLoadsPerStack() == 1){				//one load
					
					if (design.getMisalignmentFactor() == .71){
						
						imageLabel.setIcon(noPalletInterlockMisalignedIcon);
					}	
					else if (design.getMisalignmentFactor() == 1){ 
						
						imageLabel.setIcon(noPalletInterlockIcon);
					}
				}
				else if (this.controller.getLoadsPerStack() == 2){		//two loads
					
					if (design.getMisalignmentFactor() == .71){
						
						imageLabel.setIcon(twoNoPalletInterlockMisalignedIcon);
					}	
					else if (design.getMisalignmentFactor() == 1){ 
						
						imageLabel.setIcon(twoNoPalletInterlockIcon);
					}
				}
				else if (this.controller.getLoadsPerStack() > 2){		//more than two loads
					
					if (design.getMisalignmentFactor() == .71){
						
						imageLabel.setIcon(twoPlusNoPalletInterlockMisalignedIcon);
					}	
					else if (design.getMisalignmentFactor() == 1){ 
						
						imageLabel.setIcon(twoPlusNoPalletInterlockIcon);
					}
				}
			}
		}

		// Create titles for tab containers
		JPanel westPanel = new JPanel();
		// The returned tabs are kept for mousePressed. It indexes sideControls[1] and passes the
		// whole array on, so this array must hold at least two entries.
		sideControls = LoadScreenHelper.addStepTabs(0, design, westPanel, this);
		
		JPanel eastPanel = new JPanel();
		// modeSwitchRight comes from design.isOptionSet(4), read at the top of the constructor.
		LoadScreenHelper.addModeTabsFlipped(modeSwitchRight, this, eastPanel);
		
		toolbar.add(westPanel, BorderLayout.WEST);
		toolbar.add(eastPanel, BorderLayout.EAST);
		
		// Start building main panel
		mainConstraints.fill = GridBagConstraints.NONE;
		// With fill set to NONE, each component keeps its preferred size. The weights only spread
		// the spare space between cells, which centres each component in its cell.
		mainConstraints.weightx = 1.0;
		mainConstraints.weighty = 1.0;
		
		// Add title label
		mainConstraints.gridx = 0;		// column number
		mainConstraints.gridy = 0;		// row number
		// The title spans four columns, while the cards below use only columns 0 and 1. This keeps
		// the title centred over both card columns.
		mainConstraints.gridwidth = 4;	// spans number of columns
		contentPanel.add(compressionTitleLabel, mainConstraints);
		mainConstraints.gridwidth = 1;	// undo previous gridwidth setting
		
		// Add compression summary panel
		summaryPanel.setLayout(new GridLayout(4, 1));
		summaryPanel.setPreferredSize(Sizes.dimension(400, 160));
		summaryPanel.setBackground(Color.WHITE);
		// safeStackingLoad and targetStrength are components owned by the design. A Swing
		// component has only one parent, so adding them here removes them from any container that
		// held them before.
		summaryPanel.add(design.safeStackingLoad);
		summaryPanel.add(safetyFactorField);
		summaryPanel.add(design.targetStrength);
		summaryPanel.add(compressionStrengthField);
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 1;
		contentPanel.add(summaryPanel, mainConstraints);
		
		// Add status summary panel
		statusPanel.setLayout(new GridBagLayout());
		statusPanel.setBackground(Color.WHITE);
		statusPanel.setPreferredSize(Sizes.dimension(300, 200));

		// Create labels
		JPanel resultsPanel = new JPanel(new GridLayout(9, 1));
		resultsPanel.setBackground(Color.WHITE);
		resultsPanel.add(humidityLabel);
		resultsPanel.add(storageLabel);
		resultsPanel.add(stackingLabel);
		resultsPanel.add(clampingLabel);
		resultsPanel.add(handlingLabel);
		resultsPanel.add(palletLabel);
		resultsPanel.add(misalignmentLabel);
		resultsPanel.add(spareLabel);

		// Add components
		statusConstraints.gridx = 0;
		// Row 1 is left empty. GridBagLayout gives an empty row no height, so the results panel
		// sits directly under the heading.
		statusConstraints.gridy = 0;
		// GridBagLayout copies the constraints on each add. That is why one constraints object can
		// be changed and reused for every component.
		statusConstraints.anchor = GridBagConstraints.WEST;
		statusPanel.add(summaryLabel, statusConstraints);
		statusConstraints.gridx = 0;
		statusConstraints.gridy = 2;
		statusPanel.add(resultsPanel, statusConstraints);
		statusConstraints.gridx = 0;
		statusConstraints.gridy = 3;
		// The two buttons share row 3, with Box Design in column 0 under the results and Safety
		// Factor in column 1.
		statusPanel.add(designButton, statusConstraints);
		statusConstraints.gridx = 1;
		statusConstraints.gridy = 3;
		statusPanel.add(safetyFactorButton, statusConstraints);
		
		// Add to main panel
		mainConstraints.gridx = 1;
		mainConstraints.gridy = 1;
		contentPanel.add(statusPanel, mainConstraints);

		// Add terms panel
		termsPanel.setLayout(new GridBagLayout());
		termsPanel.setPreferredSize(Sizes.dimension(400, 200));
		termsPanel.setBackground(Color.WHITE);
		
		// Add definition heading labels
		termsConstraints.anchor = GridBagConstraints.WEST;
		
		// Each term puts its heading in column 0 and its explanation lines in column 1, on
		// consecutive rows.
		termsConstraints.gridx = 0;
		termsConstraints.gridy = 0;
		termsPanel.add(safeLoadLabel, termsConstraints);
		termsConstraints.gridx = 1;
		termsConstraints.gridy = 0;
		termsPanel.add(bottomWeightLabel, termsConstraints);
		termsConstraints.gridx = 1;
		termsConstraints.gridy = 1;
		// The 10-unit bottom inset is applied only to the last line of each term, to separate it
		// from the next term. It is reset right after, so the lines within a term stay flush.
		termsConstraints.insets = new Insets(0,0,10,0);
		termsPanel.add(unitLoadLabel, termsConstraints);
		termsConstraints.insets = new Insets(0,0,0,0);
		
		termsConstraints.gridx = 0;
		termsConstraints.gridy = 2;
		termsPanel.add(safetyFactorLabel, termsConstraints);
		termsConstraints.gridx = 1;
		termsConstraints.gridy = 2;
		termsPanel.add(multiplierLabel, termsConstraints);
		termsConstraints.gridx = 1;
		termsConstraints.gridy = 3;
		termsPanel.add(degradationLabel, termsConstraints);
		termsConstraints.gridx = 1;
		termsConstraints.gridy = 4;
		termsPanel.add(distributionLabel, termsConstraints);
		termsConstraints.gridx = 1;
		termsConstraints.gridy = 5;
		// This closes the safety-factor term with the same 10-unit gap.
		termsConstraints.insets = new Insets(0,0,10,0);
		termsPanel.add(cornersLabel, termsConstraints);
		termsConstraints.insets = new Insets(0,0,0,0);
		
		termsConstraints.gridx = 0;
		termsConstraints.gridy = 6;
		termsPanel.add(targetCompressionLabel, termsConstraints);
		termsConstraints.gridx = 1;
		termsConstraints.gridy = 6;
		termsPanel.add(targetStrengthLabel, termsConstraints);
		termsConstraints.gridx = 1;
		termsConstraints.gridy = 7;
		termsPanel.add(supportLabel, termsConstraints);
		termsConstraints.gridx = 1;
		termsConstraints.gridy = 8;
		// This closes the target-compression term with the same 10-unit gap. The
		// predicted-compression term is the last one and gets no gap.
		termsConstraints.insets = new Insets(0,0,10,0);
		termsPanel.add(distributionEndLabel, termsConstraints);
		termsConstraints.insets = new Insets(0,0,0,0);
		
		termsConstraints.gridx = 0;
		termsConstraints.gridy = 9;
		termsPanel.add(predictedCompressionLabel, termsConstraints);
		termsConstraints.gridx = 1;
		termsConstraints.gridy = 9;
		termsPanel.add(predictedStrengthLabel, termsConstraints);
		termsConstraints.gridx = 1;
		termsConstraints.gridy = 10;
		termsPanel.add(boxGradeLabel, termsConstraints);
		
		// Create outer panel to hold the terms panel
		JPanel termsHolder = new JPanel(new GridLayout(1,1));
		termsHolder.setBackground(Color.WHITE);
		termsHolder.setPreferredSize(Sizes.dimension(400, 230));

		TitledBorder termBorder = BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.BLACK), "Terms");
		termBorder.setTitleJustification(TitledBorder.LEFT);
		// The titled border goes on the holder rather than on termsPanel, so the border frames the
		// fixed-size holder around the grid of terms.
		termsHolder.setBorder(termBorder);
		
		termsHolder.add(termsPanel);
		
		// Add to main panel
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 2;
		contentPanel.add(termsHolder, mainConstraints);
		
		// Add the image
		imagePanel.setLayout(new GridBagLayout());
		imagePanel.setBackground(Color.WHITE);
		// The image sits alone in a GridBagLayout cell, which keeps it at its natural size and
		// centred in the panel.
		imageConstraints.gridx = 0;
		imageConstraints.gridy = 0;
		imagePanel.add(imageLabel, imageConstraints);
		
		// Add to main panel
		mainConstraints.gridx = 1;
		mainConstraints.gridy = 2;
		contentPanel.add(imagePanel, mainConstraints);
		
		// The toolbar goes north and the design's summary goes west. The scrolling content fills
		// the center, so only the content area scrolls.
		add(toolbar, BorderLayout.NORTH);
		add(design.buildSummary(4, 
				this.controller, this), BorderLayout.WEST);
		add(scrollPane, BorderLayout.CENTER);
		
		// This runs last, after every field has been given its value and added, so the current
		// unit settings apply to the final displayed values.
		UnitField.refreshAll((Refreshable) this);		// refresh units according to checkboxes
		
	}
	
	/**
	 * Refresh the unit fields.
	 */
	@Override
	public final void refresh(){

		// This refreshes the predicted-strength field held by this panel, then the design, which
		// owns the other fields shown on the summary card.
		compressionStrengthField.refresh();
		design.refresh();
		
	}
	
	/**
	 * Respond to the button selections.
	 */
	@Override
	public final void actionPerformed(ActionEvent event){
		
		if(event.getActionCommand() == "Design"){
			
			// The current design is handed back to the controller before the next screen is built,
			// so that screen starts from the same design.
			controller.setLayout(design);
			
			// The Box Design button opens a LanbeLorPanel.
			LanbeLorPanel helpWizard = new LanbeLorPanel(controller);
			controller.openPanel(helpWizard);
			
		}
		
		else if (event.getActionCommand() == "Back"){
			
			// Back and Safety Factor both return the design to the controller and open a new
			// DegradationFactorsPanel.
			controller.setLayout(design);
			
			DegradationFactorsPanel loadPanel = new DegradationFactorsPanel(controller);
			controller.openPanel(loadPanel);
			
		}
		
		else if (event.getActionCommand() == "SafetyFactor"){
			
			controller.setLayout(design);
			
			DegradationFactorsPanel loadPanel = new DegradationFactorsPanel(controller);
			controller.openPanel(loadPanel);
				
		}
		
	}
	
	/**
	 * Only mousePressed acts. The other MouseListener methods are empty because the interface
	 * requires them.
	 */
	@Override
	public final void mouseClicked(MouseEvent event) {}
	@Override
	public final void mouseEntered(MouseEvent event) {}
	@Override
	public final void mouseExited(MouseEvent event) {}
	
	/**
	 * Handle clicks on the toolbar tabs.
	 */
	@Override
	public final void mousePressed(MouseEvent event) {

		// The source may be replaced below, so it is copied into a local rather than read from the
		// event each time.
		Object source = event.getSource();
		
		// When the custom tab is selected, the click is treated as a click on the second step tab.
		// This needs sideControls to hold at least two entries.
		if (LoadScreenHelper.selectCustomTab(this.controller, source))
			source = sideControls[1];
		
		// A true result means the wall layout has already handled the tab, so no further handling
		// is done here.
		if (this.controller.getWallLayout().handleTabClick(source, sideControls)) 
			return;
		
		// A click on the modes tab opens a new DegradationFactorsPanel. Clicks on any other source fall through
		// with no action.
		if (source == LoadScreenHelper.modesTab) 
 
			controller.openPanel(new DegradationFactorsPanel(this.controller));

	}
	
	@Override
	public final void mouseReleased(MouseEvent event) {}
	
}
