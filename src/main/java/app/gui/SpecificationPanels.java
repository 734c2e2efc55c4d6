package app.gui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import format2.Mass;
import format2.Millimeter;
import format2.NumericField;
import format2.UnitField;
import geom.Sizes;

/**
 * Factory for specification panels.
 */
public final class SpecificationPanels extends JPanel {


  /**
   * Creates a label when the class is loaded.
   */
  static {
    new JLabel(); // dummy JLabel.
  }
    

  /**
   * Constructor.
   */
  public SpecificationPanels(JPanel specialPanelA, String contentName, 
			    NumericField contentCountA, 
			    NumericField contentCountB, 
			    NumericField contentCountC, 
			    Millimeter heightRequirementField, 
			    NumericField maxLoadsField) {
    // With no specialPanelB, the load panel gets the 160 preferred height and nothing is appended
    // below maxLoadsField.
    this(specialPanelA, null, contentName, contentCountA, contentCountB,
	 contentCountC, heightRequirementField, maxLoadsField);
  }


  /**
   * Another constructor that takes center panels for special fields/choices.
   */
  public SpecificationPanels(JPanel specialPanelA, JPanel specialPanelB, 
			    String contentName, 
			    NumericField contentCountA, 
			    NumericField contentCountB, 
			    NumericField contentCountC, 
			    Millimeter heightRequirementField, 
			    NumericField maxLoadsField) {

    // Mean settings for this object.
    setBackground(Color.WHITE);
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    /* 
      Unit specifications.
    */
    add(Box.createVerticalGlue());
    
    // Background panel.
    add(titledPanel("Units Specifications",  Color.WHITE, 
		    specialPanelA)); 
    // Together with the four glues below, this gives five glues between the two sections, against
    // one above and one below. Spare height splits 1:5:1.
    add(Box.createVerticalGlue());
    
    /* 
      Load specifications.
    */
    add(Box.createVerticalGlue());
    add(Box.createVerticalGlue());
    add(Box.createVerticalGlue());
    add(Box.createVerticalGlue());
    
    // Background panel.
    JPanel loadSpecPanel = new JPanel();
    loadSpecPanel.setLayout(new BoxLayout(loadSpecPanel, BoxLayout.Y_AXIS));
    // The taller preferred size leaves room for specialPanelB, added at the end.
    if (specialPanelB == null) {
      loadSpecPanel.setPreferredSize(Sizes.dimension(650,160));
    }
    else {
      loadSpecPanel.setPreferredSize(Sizes.dimension(650,300));
    }

    // Fields.
    loadSpecPanel.add(Box.createVerticalGlue());
    // For example, "Boxes" gives "Number of Boxes Per Layer".
    loadSpecPanel.add(centeredRow(new JLabel(new StringBuilder("Number of ").append(contentName).append(" Per Layer").toString())));
    loadSpecPanel.add(pairRow(contentCountA, contentCountB, 1));
    loadSpecPanel.add(Box.createVerticalGlue());
    // contentCountC is optional; without it heightRequirementField is centred alone. heightRequirementField and
    // maxLoadsField must not be null, because adding null throws.
    if (contentCountC != null) {
      loadSpecPanel.add(pairRow(contentCountC, heightRequirementField, 1));
    }
    else {
      loadSpecPanel.add(centeredRow(heightRequirementField));
    }
    loadSpecPanel.add(Box.createVerticalGlue());
    loadSpecPanel.add(maxLoadsField);
    loadSpecPanel.add(Box.createVerticalGlue());
    
    // Center panel added last.
    if (specialPanelB != null) { loadSpecPanel.add(specialPanelB); }
    
    // Add background panel.
    add(titledPanel("Load Specifications", Color.WHITE, loadSpecPanel));
    add(Box.createVerticalGlue());
  }


  /**
   * Returns a <code>Box</code> containing two <code>JComponent</code>s, as well 
   * as glues.
   */
  public static Box pairRow(JComponent a, JComponent b, int spec) {
    // spec is the number of trailing glues. With 0, b sits flush right. With 2, spare width splits
    // four ways: one part before a, one between, and two after b.
    Box box = Box.createHorizontalBox();
    box.add(Box.createHorizontalGlue());
    box.add(a);
    box.add(Box.createHorizontalGlue());
    box.add(b);
    for (int i = 0; i < spec; box.add(Box.createHorizontalGlue()), i++);
    return box;
  }
  

  /**
   * Returns a <code>Box</code> containing two <code>JComponents</code>
   * in a white background, as well as glues.
   */
  public static Box whitePairRow(JComponent a, JComponent b, int spec) {
    Box box = pairRow(a, b, spec);
    box.setBackground(Color.WHITE);
    return box;
  }


  /**
   * Returns an empty <code>Box</code> with a white background.
   */
  public static Box emptyRow() {
    Box box = Box.createHorizontalBox();
    box.setBackground(Color.WHITE);
    return box;
  }


  /**
   * Returns a <code>Box</code> containing a single <code>UnitField</code>.
   */
  public static Box rowOf(UnitField field) {
    Box box = emptyRow();
    box.add(field);
    box.add(Box.createHorizontalGlue());
    return box;
  }

  
  /**
   * Returns a <code>Box</code> containing three <code>Millimeter</code>
   * instances, with glues in between.
   */
  public static Box threeFieldRow(Millimeter a, Millimeter b, Millimeter c) {
    Box row = emptyRow();
    a.applyNormalFont();
    row.add(a);
    row.add(Box.createHorizontalGlue());
    b.applyNormalFont();
    row.add(b);
    row.add(Box.createHorizontalGlue());
    c.applyNormalFont();
    row.add(c);
    return row;
  }
  

  /**
   * Returns a <code>Box</code> containing two <code>Mass</code>
   * instances, with glues in between.
   */
  public static Box twoFieldRow(Mass a, Mass b) {
    Box row = emptyRow();
    // Both fields get identical label sizing so they line up.
    a.setLabelWidth(130, 18);
    b.setLabelWidth(130, 18);
    row.add(a);
    row.add(Box.createHorizontalGlue());
    row.add(b);
    // With no glue before a, a sits flush left. The gap between the fields takes a third of the
    // spare width, and the two trailing glues take the rest.
    row.add(Box.createHorizontalGlue());
    row.add(Box.createHorizontalGlue());
    return row;
  }
 

  /**
   * Returns a <code>Box</code> containing a single <code>UnitField</code>;
   * the <code>dim</code> argument is not used.
   */
  public static Box sizedRow(int dim, UnitField sizeE) {
    // dim is ignored.
    Box sizeRow = emptyRow();
    sizeE.setLabelWidth(120, 18);
    sizeRow.add(sizeE);
    sizeRow.add(Box.createHorizontalGlue());
    return sizeRow;
  }


  /**
   * Returns a <code>Box</code> containing a single <code>JComponent</code>
   * for a row that is centered.
   */
  public static Box centeredRow(JComponent a) {
    Box box = emptyRow();
    box.add(Box.createHorizontalGlue());
    box.add(a);
    box.add(Box.createHorizontalGlue());
    return box;
  }


  /**
   * Returns a <code>Box</code> containing a single <code>JComponent</code>
   * for a row that is centered with a background <code>Color</code>.
   */
  public static Box colorCenteredRow(Color color, JComponent a) {
    Box box = Box.createHorizontalBox();
    box.setBackground(color);
    box.add(Box.createHorizontalGlue());
    box.add(a);
    box.add(Box.createHorizontalGlue());
    return box;
  }


  /**
   * Returns a <code>Box</code> containing a single <code>JComponent</code>
   * centered horizontally.
   */
  public static Box centeredBox(JComponent a) {
    // Same as centeredRow but leaves the box background unset.
    Box box = Box.createHorizontalBox();
    box.add(Box.createHorizontalGlue());
    box.add(a);
    box.add(Box.createHorizontalGlue());
    return box;
  }


  /**
   * Returns a vertical alignment of the input <code>JLabel</code> 
   * instances.
   */
  public static JPanel labelColumn(JLabel[] labels) {
    JPanel box = new JPanel();
    box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
    box.setBackground(Color.WHITE);
    for (int i = 0; i < labels.length; i++) {
      box.add(labels[i]);
    }
    return box;
  }

  
  /**
   * Returns a <code>Panel</code> containing <code>JLabel</code>s for the
   * given <code>String</code>s.
   */
  public static JPanel stringLabelColumn(String[] labels) {
    JPanel box = new JPanel();
    box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
    box.setBackground(Color.WHITE);
    JLabel label;
    for (int i = 0; i < labels.length; i++) {
      label = new JLabel(labels[i]);
      label.setBackground(Color.WHITE);
      box.add(label);
    }
    return box;
  }


  /**
   * Returns a <code>JPanel</code> containing the title with the given
   * specifications.
   */
  public static JPanel titledPanel(String spec, Color color, JPanel jp)  {
    // jp is changed: its background and border are replaced. outer keeps the JPanel default
    // FlowLayout, so inner stays at preferred size. It gets 6 pixels of padding outside the gray
    // line and 4 inside.
    JPanel inner, outer;
    inner = new JPanel(new BorderLayout());
    inner.setBackground(color);
    inner.add(new JLabel(spec), BorderLayout.NORTH);
    jp.setBackground(color);
    jp.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY),
				 new EmptyBorder(4,4,4,4)));
    inner.add(jp, BorderLayout.CENTER);
    outer = new JPanel();
    outer.setBackground(color);
    outer.setBorder(new EmptyBorder(6,6,6,6));
    outer.add(inner);
    return outer;
  }


  /**
   * The row builders under the names that the load and licence screens call them by.
   */
  public static Box createRow(JComponent a) { return centeredRow(a); }
  public static Box createRow(UnitField field) { return rowOf(field); }
  public static Box createRow(int dim, UnitField sizeE) { return sizedRow(dim, sizeE); }
  public static Box createRow(Mass a, Mass b) { return twoFieldRow(a, b); }
  public static Box createRow(Millimeter a, Millimeter b, Millimeter c) { return threeFieldRow(a, b, c); }
  public static Box createLabeledRow(JComponent a, JComponent b, int spec) { return pairRow(a, b, spec); }
  public static Box wrap(JComponent a) { return centeredRow(a); }
  public static Box wrapLabel(JLabel a) { return centeredBox(a); }
}
