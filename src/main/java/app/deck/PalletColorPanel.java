/*
 * Builds the pallet coloring toolbar and applies clicks on board faces. A three-way mode field,
 * set by the cursor checkboxes and the copy button, decides whether applyToBoard colors a face,
 * erases it or picks its color. The mirror and group checkboxes widen a click to more faces and
 * more boards. The cursor color lives in a static JColorChooser shared with HueStripPanel, with
 * its RGBA components cached in selectedRgb. Passing a DeckPanel selects the block set of
 * destinations, color attributes and default edge colors instead of the plain set, and the
 * matching editor is redrawn after bulk changes.
 */
package app.deck;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import app.gui.LoadScreenHelper;
import app.hardware.CheckBoxFactory;
import app.hardware.ColorAttribute;
import app.hardware.ColoringTool;
import app.pallet2.PalletTerms;
import app.pallet2.Term;
import app.pallet2.TextLines;
import app.pallet3.BoardSettings;
import geom.Sizes;

/**
 An instance of PalletColorPanel provides the UI controls
 used to change the coloring of a pallet: coloring or erasing faces
 with the cursor, picking the cursor color and applying it to
 pallet-wide destinations.
*/

@SuppressWarnings("serial")
public final class PalletColorPanel extends JPanel implements ActionListener {
	
	    /**
	     * The cursor checkboxes set this to 0 or 1 and the copy button sets it to 2; applyToBoard
	     * returns it to 0 or 1 after a successful pick.
	     */
	    private int mode = 0;           // 0 ==> color panel 
	                                    // 1 ==> erase panel
	                                    // 2 ==> copy panel
	    private Segment2[] boards = null;
	    
	    // Components which build the color coding option panel
	    	    
	    private static Term cursorModeHeader = Term.create("Cursor Selection Mode:",
	    		"Header for face color checkboxes.");
	    private static Term useCursorColorText = Term.create("Use Cursor To Color",
	    		"Label to select custom coloring of pallet faces.");
	    private JCheckBox useCursorColorBox = CheckBoxFactory.create(useCursorColorText.getLabel());
	    private static Term useCursorEraseText = Term.create("Use Cursor To Erase",
	    		"Label to select removing custom color of pallet faces.");
	    private JCheckBox useCursorEraseBox = CheckBoxFactory.create(useCursorEraseText.getLabel()); 
	    
	    private static Term componentModeHeader = Term.create("Component Selection Mode:",
	    		"Header for group checkboxes.");
	    private static Term componentGroupText = Term.create("Component Group",
	    		"Label for multi-board coloring.");
	    private JCheckBox componentGroupBox = CheckBoxFactory.create(componentGroupText.getLabel());
	    private static Term mirrorFaceText = Term.create("Mirror Face",
	    		"Label for mirror face coloring.");
	    private JCheckBox mirrorFaceBox = CheckBoxFactory.create(mirrorFaceText.getLabel());
	    
	    private static TextLines eraseAllText = TextLines.create("Erase", "All Coloring", "Button label."); 
	    private JButton eraseAllButton = new JButton(TextLines.toHtml(eraseAllText));
	    
	    private static Term cursorColorHeader = Term.create("Change Cursor Color:",
	    		"Header for color selection options.");
	    private static Term colorToolText = Term.create("Color Selection Tool",
	    		"Button Label.");	    
	    private JButton colorToolButton;   
	    private static Term copyPalletText = Term.create("Copy From Pallet",
	    		"Button label.");	    
	    private JButton copyPalletButton;
	    
	    private static Term paintingFacesText = Term.create("Painting Component Faces",
	    		"Destination for pallet coloring.");
	    private static Term applyFastenersText = Term.create("Apply to Fasteners",
	    		"Destination for pallet coloring.");
	    private static Term applyDeckEdgesText = Term.create("Apply to Quanenor Edges",
	    		"Destination for pallet coloring.");
	    private static Term applyStringerEdgesText = Term.create("Apply to Stringer Edges",
	    		"Destination for pallet coloring.");
	    /**
	     * Combo entries after the label map by position to plainColorSets, and erase-all resets
	     * those attributes from edgeColorTable at the same positions, so the three arrays must
	     * keep the same length and order.
	     */
	    private static Term[] plainDestinations = new Term[] {applyFastenersText, 
	    		applyDeckEdgesText, applyStringerEdgesText}; 
	    private static ColorAttribute[] plainColorSets = new ColorAttribute[] {AnalysisSettings.stressColor,
	    		ComponentBoards.componentColor, AnalysisSettings.gridColor};
	    /**
	     * Default RGBA values, one per plain color attribute, all opaque black; filled in the
	     * static block.
	     */
	    private static int[][] edgeColorTable;
	    
	    private static Term applyBlockFastenersText; 
	    private static Term applyMatFastenersText;
	    private static Term applyStringerboardEdgesText;
	    private static Term applyBlockEdgesText;
	    /**
	     * Block-mode counterparts with the same index alignment: five destinations, five
	     * attributes and five default colors, where the second default is light gray instead of
	     * black.
	     */
	    private static Term[] blockDestinations; 
	    private static ColorAttribute[] blockColorSets;
	    private static int[][] blockEdgeColorTable;

	    private QuanenorPanel plainEditor;
	    private DeckPanel blockEditor;
	    private boolean blockMode;
	    /**
	     * Static and package-visible so that HueStripPanel can read the cursor color; a single
	     * chooser is shared by every instance.
	     */
	    static JColorChooser colorChooser;
	    /**
	     * RGBA floats of the cursor color, passed to colorFace and StyleKey.register; in copy mode
	     * this is replaced by the picked face's array.
	     */
	    private static float[] selectedRgb;
	    
	    // Coloring state of the pallet that the cursor colors
	    private ColoringTool coloringMode;

	    // Message shown when a copy is requested while no face has been colored
	    private static Term noFacesMessage;
    	
	    private HueStripPanel hueStrip;
	    private JPanel colorPanelRow;
   
	    // Applies the chosen color to a pallet-wide destination
	    private JComboBox<String> destinationCombo;
	    /**
	     * Attributes matching destinationCombo entries 1 onward.
	     */
	    private ColorAttribute[] colorTargets;
	    private JButton shiftButton;
      
     static {
    	 // Three rows, one for each plain color set.
    	 int[][] rgba = {{0, 0, 0, 255}, {0, 0, 0, 255}, {0, 0, 0, 255}};
    	 edgeColorTable = rgba;
    	 
    	 applyBlockFastenersText = Term.create("Apply to Block Fasteners",
    			 "Destination for pallet coloring.");
    	 applyMatFastenersText = Term.create("Apply to Mat Fasteners",
    			 "Destination for pallet coloring.");
    	 applyStringerboardEdgesText = Term.create("Apply to Stringerboard Edges",
    			 "Destination for pallet coloring.");
    	 applyBlockEdgesText = Term.create("Apply to Block Edges",
    			 "Destination for pallet coloring.");
    	 
    	 blockDestinations = new Term[] {applyBlockFastenersText, 
    			 applyMatFastenersText,
    			 applyDeckEdgesText, applyStringerboardEdgesText, applyBlockEdgesText}; 
    	 
    	 blockColorSets = new ColorAttribute[] {BoardSettings.frontColor, 
    			 BoardSettings.sideColor, BoardSettings.endColor, 
    			 BoardSettings.edgeColor, BoardSettings.innerColor};  
    	 
    	 blockEdgeColorTable = new int[][] {{0, 0, 0, 255}, {229, 229, 229, 255}, 
    		 {0, 0, 0, 255}, {0, 0, 0, 255}, {0, 0, 0, 255}};
    	 
    	 // The chooser starts at gray, so the preview and selectedRgb have a color before the user
    	 // picks one.
    	 colorChooser = new JColorChooser();
    	 colorChooser.setColor(Color.GRAY);
    	 selectedRgb = new float[4];
    	 
    	 noFacesMessage = Term.create("No faces are click colored to pick.",
    			 "Pop-up message that explains conditions that block the use of a feature.");
    }  
    
    /**
     * Order matters here: hueStrip must exist before updatePreviewColor repaints it, and blockMode
     * must be set before the destination and attribute arrays are chosen.
     */
    public PalletColorPanel(LoadLayoutPanel screen, QuanenorPanel defaultScene, DeckPanel blockScene, Segment2[] boards) {
    	new JLabel(cursorColorHeader.getLabel());
    	colorToolButton = new JButton(colorToolText.getLabel());
    	copyPalletButton = new JButton(copyPalletText.getLabel());
    	plainEditor = null;
    	blockEditor = null;
    	blockMode = false;
    	coloringMode = null;
    	hueStrip = new HueStripPanel(this);
    	colorPanelRow = new JPanel(new BorderLayout());
    	destinationCombo = null;
    	colorTargets = null;
    	shiftButton = new JButton(" < ");
    	shiftButton.setFont(LoadScreenHelper.smallFont.getFont());
    	shiftButton.addActionListener(this);
    	this.boards = boards;
    	// Fills selectedRgb from the chooser's starting color.
    	updatePreviewColor();
    	
    	plainEditor = defaultScene;
    	blockEditor = blockScene;
    	// A non-null DeckPanel alone selects block mode.
    	blockMode = blockScene != null;
    	
    	Term[] destinations = blockMode ? blockDestinations : plainDestinations;
    	colorTargets = blockMode ? blockColorSets : plainColorSets;
    	// First entry is the combo label, the rest are destinations
    	String[] choices = new String[1 + destinations.length];
    	// In plain mode, for example, choices becomes the painting label followed by fasteners,
    	// Quanenor edges and stringer edges, so combo index 2 later maps to plainColorSets[1].
    	choices[0] = paintingFacesText.getLabel();
    	for (int k = 0; k < destinations.length; k++) {
    		choices[k + 1] = destinations[k].getLabel();
    	}
    	destinationCombo = new JComboBox<>(choices);
    	destinationCombo.addActionListener(this);
    	// Copy checks this coloring state for emptiness, and erase-all resets it.
    	coloringMode = blockMode ? StyleKey.globalStyles : StyleKey.localStyles;
    	
    	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    	setBackground(Color.WHITE);
    	// Color mode is the starting state, matching the initial mode of 0.
    	useCursorColorBox.setSelected(true);
    	useCursorColorBox.setBackground(Color.WHITE);
    	useCursorColorBox.addActionListener(this);
    	useCursorEraseBox.setSelected(false);
    	useCursorEraseBox.setBackground(Color.WHITE);
    	useCursorEraseBox.addActionListener(this);
    	eraseAllButton.addActionListener(this);
    	componentGroupBox.setSelected(false);
    	componentGroupBox.setBackground(Color.WHITE);
    	mirrorFaceBox.setSelected(false);
    	mirrorFaceBox.setBackground(Color.WHITE);
    	eraseAllButton.addActionListener(this);
    	colorToolButton.addActionListener(this);
    	copyPalletButton.addActionListener(this);
    	
    	add(shiftButton);
    	add(Box.createHorizontalGlue());
    	JLabel cursorLabel = new JLabel(cursorModeHeader.getLabel());
    	cursorLabel.setFont(LoadScreenHelper.headerFont.getFont());
    	// Each group is a vertical stack of a header and its controls, with glue on both sides;
    	// the glue between groups spreads them across the toolbar.
    	add(horizontalRow(verticalStack(cursorLabel, useCursorColorBox, useCursorEraseBox)));
    	add(Box.createHorizontalGlue());
    	JLabel componentLabel = new JLabel(componentModeHeader.getLabel());
    	componentLabel.setFont(LoadScreenHelper.headerFont.getFont());
    	add(horizontalRow(verticalStack(componentLabel, componentGroupBox, mirrorFaceBox)));
    	add(Box.createHorizontalGlue());
    	eraseAllButton.setMaximumSize(Sizes.dimension(120, 40));
    	// Null first and last entries give the button glue only, centering it vertically.
    	add(verticalStack(null, eraseAllButton, null));
    	add(Box.createHorizontalGlue());
    	JLabel colorLabel = new JLabel(cursorColorHeader.getLabel());
    	colorLabel.setFont(LoadScreenHelper.headerFont.getFont());
    	add(verticalStack(colorLabel, colorToolButton, copyPalletButton));
    	// The preview circle sits above the destination combo; the cursor checkboxes hide this row
    	// while erasing and show it while coloring.
    	colorPanelRow.setMaximumSize(Sizes.dimension(120, 80));
    	colorPanelRow.setBackground(Color.cyan);
    	colorPanelRow.add(hueStrip, BorderLayout.CENTER);
    	colorPanelRow.add(destinationCombo, BorderLayout.SOUTH);
    	add(colorPanelRow);
    	add(Box.createHorizontalGlue());
    }
    
    /**
     * Centers a component horizontally between two glues.
     */
    private static Box horizontalRow(JComponent component) {
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(component);
		box.add(Box.createHorizontalGlue());
		return box;
	}
    
    /**
     * Each non-null component gets glue above it, and the stack ends with glue, so the free
     * vertical space is shared around the components.
     */
    private JPanel verticalStack(JComponent c1, JComponent c2, JComponent c3) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		addWithGlue(c1, panel);
		addWithGlue(c2, panel);
		addWithGlue(c3, panel);
		panel.add(Box.createVerticalGlue());
		panel.setBackground(Color.WHITE);
		return panel;
	}
    
    private void addWithGlue(JComponent c, JPanel panel) {
		if (c != null) {
			panel.add(Box.createVerticalGlue());
			panel.add(horizontalRow(c));
		}
	}
    
    // Takes over the chooser's color as the cursor color and redraws the preview.
    private void updatePreviewColor() {
    	Color c = colorChooser.getColor();
    	// getRGBComponents writes red, green, blue and alpha into the four-element array
    	// selectedRgb refers to.
    	c.getRGBComponents(selectedRgb);
    	hueStrip.repaint();
    }

    /*
     * Handles a click on a face of a board. In copy mode the face color becomes
     * the cursor color. Otherwise the face is colored or erased, extended to
     * its mirror faces and to the board's group when those options are checked.
     */
    public final void applyToBoard(Segment2 board, int face) {
    	// In copy mode, an uncolored face returns null and leaves mode at 2, so the user can click
    	// another face.
    	if (mode == 2) {   //copy panel case ==> repaint color panel
  		  float[] rgb = board.getFaceColor(face);   //rgb is null if not colored 
  		  if (rgb != null) {
  		       selectedRgb = rgb;
  		       // The chooser takes the picked color, so the preview and later destination applies
  		       // use it.
  		       Color c = new Color(selectedRgb[0], selectedRgb[1], selectedRgb[2]);
  		       colorChooser.setColor(c);
  		       hueStrip.setBackground(c);
  		        // After a pick, mode returns to whichever cursor checkbox is on; if the color box
  		        // is not selected, mode becomes erase.
  		        if (useCursorColorBox.isSelected()) {
  		        	mode = 0;
  		        }
  		        else {
  		        	mode = 1;
  		        }
  		  }
  		return;
  	    }
    	
    	// Mirror replaces the single face with Segment2.faceGroup's list and group replaces the
    	// board with board.groupWith's list; every board then gets every face, so 3 boards and 2
    	// faces make 6 updates.
    	int[] faces = new int[] {face};
 	   if (mirrorFaceBox.isSelected()) {
 		   faces = Segment2.faceGroup(face);    	   
 	   }
 	   
 	   Segment2[] target = new Segment2[] {board};
 	   if (componentGroupBox.isSelected()) {
 		   target = board.groupWith(boards);
 	   }
 	  
    	if (mode == 0) {   //color mode with checked group and mirror options
    		for (int z = 0; z < target.length; z++) {
    			for (int k = 0; k < faces.length; k++) {
    				target[z].colorFace(blockMode, faces[k], selectedRgb);
    				// The palette of this mode keeps the coloured face (mid id = face).
    				StyleKey.register(!blockMode, faces[k], new StyleKey(target[z], 0).key, selectedRgb);
    			}
    		}
    		return;
    	}
    	
    	// Erase follows the same loops as color, clearing each face and unregistering its style.
    	if (mode == 1) {  //erase mode with checked group and mirror options
    		for (int z = 0; z < target.length; z++) {
    			for (int k = 0; k < faces.length; k++) {
    				target[z].eraseFace(blockMode, faces[k]);
    				StyleKey.unregister(!blockMode, faces[k], new StyleKey(target[z], 0).key);
    			}
    		}
    	}
    }
 
    @Override
    public final void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    // Checking one cursor box clears the other and sets mode. Unchecking a box matches no branch,
    // so mode keeps its last value and both boxes can end up clear.
    if (source == useCursorColorBox) {
    	if (useCursorColorBox.isSelected()) {
    		useCursorEraseBox.setSelected(false);
    		colorPanelRow.setVisible(true);
    		mode = 0;
    		return;
    	}
    }

    if (source == useCursorEraseBox) {
    	if (useCursorEraseBox.isSelected()) {
    		useCursorColorBox.setSelected(false);
    		colorPanelRow.setVisible(false);
    		mode = 1;
    		return;
    	}
    }
    
    // Copying needs at least one colored face to pick from.
    if (source == copyPalletButton) {
    	if (coloringMode.isEmpty()) {
    		JOptionPane.showMessageDialog(null, noFacesMessage.getLabel());
    		return;
    	}
    	// Copy mode lasts until applyToBoard picks a colored face.
    	mode = 2;
    	return;
     }
    
    if (source == eraseAllButton) {
   	 // Erase-all clears the coloring state and restores each color attribute from the matching row
   	 // of the default table, then redraws the active editor.
   	 coloringMode.reset();
   	 if (blockMode) {
   		 for (int k = 0; k < blockColorSets.length; k++) {
   		    blockColorSets[k].apply(blockEdgeColorTable[k]);
   		 }
   		 blockEditor.repaintDeckboards();		
   	 } 
   	 else {
   		 for (int k = 0; k < plainColorSets.length; k++) {
   		     plainColorSets[k].apply(edgeColorTable[k]);
   		 } 
   		 plainEditor.updateDeckboards();
   	    }
   	 
   	 repaint();
   	return;
    }
    
    if (source == colorToolButton) {
   	   PalletColorPanel tray = this;
   	   // showDialog returns null on cancel, which leaves the cursor color unchanged.
   	   Color state = JColorChooser.showDialog(null,
       PalletTerms.ColorChooser.getLabel(), colorChooser.getColor());
   	   if (state != null) {
   		 colorChooser.setColor(state);
   		 tray.updatePreviewColor();
   	   }
   	   return;
     }
    
    if (source == destinationCombo) {
      	int k = destinationCombo.getSelectedIndex();
      	if (k > 0) { //First selection is label, blank out after choice made
      		// Entry 0 is the label, so index k targets the attribute at k - 1; for example, k = 1
      		// in block mode targets BoardSettings.frontColor.
      		colorTargets[k - 1].apply(colorChooser.getColor());
      		if (blockMode) {
      		   blockEditor.refresh();	
      		}
      		else
      		   plainEditor.repaintCanvas();
      		// Resetting to the label lets the same destination be chosen again; if this re-enters
      		// the handler, index 0 fails the k > 0 test.
      		destinationCombo.setSelectedIndex(0);
      		repaint();
      		return;
          }
    }
    
    // The shift button rebuilds whichever editor the mode uses.
    if (source == shiftButton) {
   	 if (blockMode) {
   	    blockEditor.rebuild();
       }
   	 else {
   		 plainEditor.rebuild();
   	    }
    }
  }
    
 // Hands the coloring styles to every board when there are any.
 public static void applyColoringMode(StyleKey[] styles,
		 Segment2[] boards) {
	  // An empty styles array leaves every board untouched; otherwise each board receives the same
	  // array.
	  if (styles.length > 0) {
         for (int k = 0; k < boards.length; k++) {
       boards[k].setColoring(styles);
       }
             return;
	}
   }

    }
