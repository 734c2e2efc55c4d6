/*
 * Models a bag or sack as a load type. It holds editable sizes, weights, cost, four colors, three
 * counters and three combo boxes, and turns the stored length, width and height into oriented
 * sizes according to the orientation box. Edits pass through check and commit, which consult the
 * owning PalletDesigner for height warnings and ask it to recompute weight or re-analyze layouts.
 * Persistence, reset and dirty tracking all go through settingsArray via ActuatorSet. Rendering
 * draws each bag of a stack layout as a box with an inset inner shell in immediate-mode GL2, and
 * helper routines fill vertex and index buffers for side meshes chosen by size order.
 */
package app.lanbelor;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.BitSet;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.deck.LoadLayoutPanel;
import app.deck.SummaryPanel;
import app.design.LayoutModel;
import app.design.MainPanel;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.hardware.ActuatorSet;
import app.hardware.ChoiceParameter;
import app.hardware.ColorAttribute;
import app.hardware.CheckBoxFactory;
import app.hardware.CountListener;
import app.hardware.DimensionAttribute;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;
import app.hardware.SaveFile;
import format2.FieldValidator;
import format2.Mass;
import format2.Millimeter;
import format2.UnitField;
import app.layout.Renderable2;
import app.layout.SceneView;
import app.layout.ViewPanel;
import app.layout2.SceneSampler;
import app.layout2.StackLayout;
import app.layout2.Vertex;
import app.ui.SpecificationPanel;
import geom.ImageLoader;
import geom.Sizes;

public final class BagType implements FieldValidator, ActionListener, LoadObject, Persistent {
	
	static final int countVertices[] = {
		2, 0, 2, 0, 1, 1
	}, altCounts[] = {
		0, 1, 0, 1, 0, 0
	}, sideCounts[] = {
		1, 2, 1, 2, 2, 2
	}
	;
	
	static final boolean flipFlags[] = {
		true, false, false, true, false, true		
	};
	
	/**
	 * Both meshes are set by buildSideFaces and reset to null by update, so they stay null until
	 * buildSideFaces runs again.
	 */
	BlockMesh sideFaceA, sideFaceB;
	/**
	 * These face index sets are what selectFaces returns, chosen by which of the three half sizes
	 * is smallest; allFaces is the result when all three are equal.
	 */
	static final int facesA[] = {1,3}, facesB[] = {4,5};
	static final int facesC[] = {0,2}, facesD[] = {0,2,4,5};
	static final int facesE[] = {0,1,3,4}, facesF[] = {1,3,4,5};
	static final int allFaces[] = {0,1,2,3,4,5,6};

	/**
	 * Float.MIN_VALUE is the smallest positive float, not the most negative one, so the lower
	 * bound here excludes zero and negative sizes.
	 */
	private Millimeter lengthInput = new Millimeter(Float.MIN_VALUE, 500, true, "Length: ", 24);
	private Millimeter widthInput = new Millimeter(Float.MIN_VALUE, 500, true, "Width: ", 15.5f);
	private Millimeter heightInput = new Millimeter(Float.MIN_VALUE, 500, true, "Height: ", 5);
	/**
	 * Double.MIN_VALUE is likewise the smallest positive double, so a weight of zero falls below
	 * this bound.
	 */
	private Mass filledWeightInput = new Mass(Double.MIN_VALUE, 10000, true, "Weight (Filled): ", 50);
	private Mass emptyWeightInput = new Mass(Double.MIN_VALUE, 10000, true, "Weight (Empty): ", 0.1875f);
	private UnitField costInput = new UnitField(0, Double.MAX_VALUE, true, "$ ");
	/**
	 * The getters map these four colors as follows: primary is bagColorAlt, highlight is bagColor,
	 * secondary is labelColorAlt and border is labelColor.
	 */
	ColorAttribute bagColor = new ColorAttribute(17400, 255, 0, 255, 255), bagColorAlt = new ColorAttribute(17401, 255, 0, 0, 255),
			labelColor = new ColorAttribute(17500, 255, 255, 255, 255), labelColorAlt = new ColorAttribute(17501, 255, 0, 0, 255)
						;
	/**
	 * This counter backs getSelectedIndex and isSelected, and its count selects which message hide
	 * and show print.
	 */
	private CountListener bagCountSetting = new CountListener(52900, 0);
	private CountListener stackSetting = new CountListener(17600, 0);
	private CountListener stabilizerSetting = new CountListener(17700, 8);
	private String orientationNames[] = {"Flat","Side","Standing Up" };
	private JComboBox orientationBox = new JComboBox(orientationNames);
	/**
	 * This holds the last orientation index that passed the height check; actionPerformed restores
	 * it when a new choice is rejected.
	 */
	private int lastOrientation = 0;
	private String valveNames[] = { "Valved","Open Mouth","Tube Form Filled"}, materialNames[] = {"Paper", "LDPE", "LLDPE", "Nylon", "PE", "PP", "Starch", "Other"};
	private JComboBox valveBox = new JComboBox(valveNames), materialBox = new JComboBox(materialNames);
	private FastenerOptions pageSetting = new FastenerOptions(50600);
	private DoubleArrayModel layoutSetting = new DoubleArrayModel(50700);
	
	/**
	 * This array order is what bindAll, loadAll, resetAll, anyDirty and loadSlot walk, so loadAt
	 * positions refer to entries in this order and reordering it changes how saved slots map to
	 * settings.
	 */
	private ActuatorSet settingsArray[] = {
			new DimensionAttribute(16800, lengthInput),
			new DimensionAttribute(16900, widthInput),
			new DimensionAttribute(17000, heightInput),
			new DimensionAttribute(17100, filledWeightInput),
			new DimensionAttribute(17200, emptyWeightInput),
			new DimensionAttribute(17300, costInput),
			bagColor, bagColorAlt, labelColor, labelColorAlt, stackSetting, stabilizerSetting,
			new ChoiceParameter(17800, orientationBox),
			new ChoiceParameter(17900, valveBox),
			new ChoiceParameter(18000, materialBox),
			stackSetting, stabilizerSetting, pageSetting, layoutSetting,
			bagCountSetting
	};
	/**
	 * These two values are passed to DeckView.rotate each time getSecondaryView builds a view.
	 */
	private double angle = 45, thickness = SceneView.ISO_ANGLE;

	private JCheckBox showDimensionsCheck = CheckBoxFactory.create("Show Dimensions");
	private JCheckBox widthAlongCheck = CheckBoxFactory.create("Width along Deckboards");
	private JCheckBox lengthAlongCheck = CheckBoxFactory.create("Length along Deckboards");
	/**
	 * This handler stays null until buildPanel supplies it, and the dimension checkbox, deckboard
	 * checkboxes and color buttons all call into it from actionPerformed.
	 */
	private LoadLayoutPanel panelHandler = null;
	private JButton bagColorButton = new JButton("Adjust bag color"), labelColorButton = new JButton("Adjust label color");
	private JButton colorButtons[] = { bagColorButton, labelColorButton };
	
	private PalletDesigner owner;
	
	public BagType(PalletDesigner designer) {
		widthInput.resetValue(15.5);
		owner = designer;
		costInput.setBackground(PalletDesigner.backgroundColor);

		// The group makes the two quanenor checkboxes mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(widthAlongCheck);
		group.add(lengthAlongCheck);
		// Width-along is the starting choice, and it decides both the secondary view's orientation
		// and which colors the two buttons edit.
		widthAlongCheck.setSelected(true);
		widthAlongCheck.addActionListener(this);
		lengthAlongCheck.addActionListener(this);
		
		bagColorButton.addActionListener(this);
		labelColorButton.addActionListener(this);
		showDimensionsCheck.setSelected(true);
		showDimensionsCheck.addActionListener(this);
		
		lengthInput.applyNormalFont();
		lengthInput.addValidator(this);
		widthInput.applyNormalFont();
		widthInput.addValidator(this);
		heightInput.applyNormalFont();
		heightInput.addValidator(this);
		filledWeightInput.setDisplayDecimals(1, 1);
		filledWeightInput.wrapLabelHtml();
		filledWeightInput.applyNormalFont();
		filledWeightInput.addValidator(this);
		emptyWeightInput.setDisplayDecimals(1, 1);
		emptyWeightInput.wrapLabelHtml();
		emptyWeightInput.applyNormalFont();
		emptyWeightInput.addValidator(this);
		costInput.setDecimalPlaces(2);
		orientationBox.setBackground(Color.WHITE);
		orientationBox.addActionListener(this);
		valveBox.setBackground(Color.WHITE);
		materialBox.setBackground(Color.WHITE);
		orientationBox.setPreferredSize(Sizes.of(150,20));
		valveBox.setPreferredSize(Sizes.of(150,20));
		materialBox.setPreferredSize(Sizes.of(150,20));
		orientationBox.addActionListener(this);
		
		refresh();
		ActuatorSet.bindAll(settingsArray, this);
	}
	
	@Override
	public final void refresh() {
		lengthInput.updateUnits();
		widthInput.updateUnits();
		heightInput.updateUnits();
		filledWeightInput.updateUnits();
		emptyWeightInput.updateUnits();
	}
	
	@Override
	public final FastenerOptions getMaterialModel() {
		return pageSetting;
	}
	
	@Override
	public final DoubleArrayModel getMaterialChoice() {
		return layoutSetting;
	}

	/**
	 * The orientation index maps stored sizes to oriented ones (length, width, height): Flat gives
	 * L, W, H; Side gives L, H, W; Standing Up gives W, H, L. With the defaults 24, 15.5 and 5,
	 * Side yields 24 × 5 × 15.5. If no index is selected, all three getters return 0.
	 */
	public final double getLength2() {
		double a = 0;
			switch (orientationBox.getSelectedIndex()) {
			case 0: a = lengthInput.getValue(); break;
			case 1: a = lengthInput.getValue(); break;
			case 2: a = widthInput.getValue(); break;
			}
		return a;
	}
	
	public final Millimeter getLengthInput() {
		return lengthInput;
	}
	
	public final double getWidth() {
			double a = 0;
			switch (orientationBox.getSelectedIndex()) {
			case 0: a = widthInput.getValue(); break;
			case 1: a = heightInput.getValue();  break;
			case 2: a = heightInput.getValue(); break;
			}
		return a;
	}
	
	@Override
	public final double getHeight() {
		double a = 0;
			switch (orientationBox.getSelectedIndex()) {
			case 0: a = heightInput.getValue(); break;
			case 1: a = widthInput.getValue(); break;
			case 2: a = lengthInput.getValue(); break;
			}
		return a;
	}
	
	public final Millimeter getWidthInput() {
		return widthInput;
	}
	
	public final Millimeter getHeightInput() {
		return heightInput;
	}
	
	@Override
	public final void apply(Vertex vertex, ArrayList list) {
		list.add(new OverlapArea(false, this, vertex));
	}
	
	public final Mass getFilledWeightInput() {
		return filledWeightInput;
	}
	
	/**
	 * This reads the valve box, and getStyleName uses its text as the first word of the style
	 * name.
	 */
	private String getSelectedMaterialName() {
		return (String) valveBox.getSelectedItem();
	}
	
	private String getSelectedMaterialType() {
		return (String) materialBox.getSelectedItem();
	}
	
	@Override
	public final double getPrice() {
		return costInput.getValue();
	}
	
	@Override
	public final UnitField getSpinner() {
		return costInput;
	}
	
	public final JComboBox getOrientationBox() {
		return orientationBox;
	}
	
	public final JComboBox getValveBox() {
		return valveBox;
	}
	
	public final JComboBox getMaterialBox() {
		return materialBox;
	}
	
	/**
	 * For each corner ib, jb = (ib+1)&3 is the next corner, with 3 wrapping to 0, and corners are
	 * read with a stride of 3: index n is z and n+1 is x. Each quad joins two neighbouring
	 * corners, shifted outward by x times the quadrant signs, between heights l0 and l1. h flips
	 * the normal, so 1 faces outward and -1 faces inward.
	 */
	private static void drawSides(double x, double h, double l0, double l1, double points[], GL2 painter) {
		for (int ib = 0; ib < 4; ib++) {
			int jb = ib+1&3, nb = ib * 3, ib2 = jb * 3;
			painter.glNormal3d(h * Vertex.quadrantSignY[ib], 0, h * Vertex.quadrantSignX[ib]);
			painter.glBegin(GL2.GL_QUADS);
			double z = points[nb] + x * Vertex.quadrantSignY[ib], zx = points[nb+1] + x * Vertex.quadrantSignX[ib];
			painter.glVertex3d(zx, l0, z);
			painter.glVertex3d(zx, l1, z);
			z = points[ib2] + x * Vertex.quadrantSignY[jb];
			zx = points[ib2+1] + x * Vertex.quadrantSignX[jb];
			painter.glVertex3d(zx, l1, z);
			painter.glVertex3d(zx, l0, z);
			painter.glEnd();
		}
	}

	/**
	 * The loop runs five times so corner 0 is emitted again at the end and the strip closes. Each
	 * step emits the corner shifted by unit times its quadrant signs, then the unshifted corner,
	 * which makes a ring between the two outlines at height y.
	 */
	private static void drawCap(double unit, double y, double[] sizesD, GL2 painter) {
		painter.glBegin(GL2.GL_QUAD_STRIP);
		int xs=0;
		for (int ib=0; ib<5; ib++){
			int ix = xs*3;
			double z = sizesD[ix]+unit*Vertex.quadrantSignY[xs], x = sizesD[ix+1]+unit*Vertex.quadrantSignX[xs];
			painter.glVertex3d(x, y, z);
			painter.glVertex3d(sizesD[ix+1], y, sizesD[ix]);
			xs = xs+1&3;
		}
		painter.glEnd();
	}
	
	/**
	 * The bottom cap at side1 faces down and the top cap at side2 faces up. Outer walls use offset
	 * 0 with outward normals, and inner walls, shifted by -0.5, use inward normals. sizesD must
	 * hold four corners of three values each.
	 */
	public static void drawBag(double tiltChop, double side1, double side2, double[] sizesD, GL2 painter) {
		painter.glNormal3d(0, -1, 0);
		drawCap(-0.5, side1, sizesD, painter);
		painter.glNormal3d(0, 1, 0);
		drawCap(-0.5, side2, sizesD, painter);
		drawSides(0, 1, side1, side2, sizesD, painter);
		drawSides(-0.5, -1, side1, side2, sizesD, painter);
		painter.glFlush();
	}
	
	// rounds each doubled size up to a multiple of 5 (at least 5) and returns the resulting vertex count
	public static int computeVertexCount(double sizesD[], int sizesI[]) {
		for (int ib=0; ib<sizesD.length; ib++) {
			// For example, a size of 3.2 doubles to 6.4; dividing by 5 gives 1.28, which rounds up
			// to 2 and becomes 10. A size of 0 becomes 0 and is then raised to 5.
			double s = 2*sizesD[ib], os = s/5.0;
			int a = (int) Math.ceil(os);
			sizesI[ib] = Math.max(5, a*5);
		}
		// sizesI needs at least three entries and at least as many as sizesD. With all three sizes
		// at 5, this gives 2·10·6 = 120, and the next line adds 2·4·4 = 32, for 152.
		int count = 2*(sizesI[0] + sizesI[2])*(sizesI[1]+1);
		count += 2*(sizesI[0]-1)*(sizesI[2]-1);
		return count;
	}

	@Override
	public final boolean isFolded() {
		return true;
	}

	@Override
	public final double getQuantity() {
		return 0;
	}

	@Override
	public final double getRadius() {
		return 0;
	}

	@Override
	public final double getSeamWidth() {
		return 0;
	}

	@Override
	public final double getThickness() {
		return 0;
	}

	@Override
	public final double getUnitWeight() {
		return 0;
	}

	/**
	 * Several interface getters forward to the oriented sizes: volume, base and depth return the
	 * oriented length, while length, corner and area return the oriented width.
	 */
	@Override
	public final double getVolume() {
		return getLength2();
	}

	@Override
	public final double getLength() {
		return getWidth();
	}

	@Override
	public final double getBase() {
		return getLength2();
	}
	
	@Override
	public final double getCorner() {
		return getWidth();
	}
	
	@Override
	public final double getDepth() {
		return getLength2();
	}
	
	@Override
	public final double getArea() {
		return getWidth();
	}
	
	public final Mass getEmptyWeightInput() {
		return emptyWeightInput;
	}
	
	@Override
	public final Mass getSizeControl() {
		return filledWeightInput;
	}
	
	/**
	 * Fill factor returns the empty weight and spacing returns the filled weight, so both follow
	 * the two Mass fields directly.
	 */
	@Override
	public final double getFillFactor() {
		return emptyWeightInput.getValue();
	}
	
	@Override
	public final double getSpacing() {
		return filledWeightInput.getValue();
	}
	
	@Override
	public final String getFirstLabel() {
		return getSelectedMaterialType();
	}
	
	@Override
	public final String getSecondLabel() {
		return "Type - Bag";
	}
	
	@Override
	public final String getThirdLabel() {
		return "Orientation: " + (String) orientationBox.getSelectedItem() + " - Bag Weight: " + filledWeightInput.getFormattedValue();
	}
	
	/**
	 * The divider is backed by stackSetting, and the ply count by stabilizerSetting.
	 */
	@Override
	public final int getDivider() {
		return stackSetting.getCount();
	}

	@Override
	public final void setDivider(int count) {
		stackSetting.setCount(count);
	}
	
	@Override
	public final String getLabelText() {
		return "Bag";
	}
	
	@Override
	public final int getPlyCount() {
		return stabilizerSetting.getCount();
	}
	
	@Override
	public final void setPlyCount(int count) {
		stabilizerSetting.setCount(count);
	}
	
	@Override
	public final String check(Object source) {
		String result = null;
		if (source==heightInput && orientationBox.getSelectedIndex()==0)
			result = owner.getHeightWarning(heightInput.getValue());
		else if (source==widthInput && orientationBox.getSelectedIndex()==1)
			result = owner.getHeightWarning(widthInput.getValue());
		else if (source==lengthInput && orientationBox.getSelectedIndex()==2)
			result = owner.getHeightWarning(lengthInput.getValue());
		else if ((source==filledWeightInput||source==emptyWeightInput)&&filledWeightInput.getValue()<emptyWeightInput.getValue())
			result = "would make a empty bag weigh less than a filled one.";
		return result;
	}
	
	@Override
	public final void commit(Object source) {
		if (source==filledWeightInput)
			owner.recalculateWeight();
		else if (source==widthInput||source==lengthInput||source==heightInput)
			owner.analyzeLayouts();
	}
	
	@Override
	public final void loadFrom(SaveFile dis) {
		ActuatorSet.loadAll(settingsArray, dis);
	}
	
	@Override
	public final void reset() {
		ActuatorSet.resetAll(settingsArray);
	}
	
	@Override
	public final boolean isDirty() {
		return ActuatorSet.anyDirty(settingsArray);
	}
	
	@Override
	public final boolean loadAt(int pos, SaveFile dis) {
		return ActuatorSet.loadSlot(settingsArray, pos, dis);
	}
	
	@Override
	public final String getNameText() {
		return "Bag";
	}
	
	@Override
	public final String getUnitText() {
		return "Bags";
	}
	
	@Override
	public final boolean isEnabled() {
		return true;
	}
	
	@Override
	public final void actionPerformed(ActionEvent clk) {
		Object b = clk.getSource();
		// A rejected orientation shows the warning and restores lastOrientation. Setting the index
		// fires the combo box's action event again, so this branch runs again for the restored
		// choice.
		if (orientationBox == b) {
			double height = getHeight();
			String warning = owner.getHeightWarning(height);
			if (warning == null) {
				lastOrientation = orientationBox.getSelectedIndex();
				owner.analyzeLayouts();
			} else {
				MainPanel.showMessageOnce(orientationBox.getSelectedItem() + " orientation height of " + height + " " + warning);
				orientationBox.setSelectedIndex(lastOrientation);
			}
			return;
		}
		if (b == showDimensionsCheck) {
			panelHandler.setSolidView(showDimensionsCheck.isSelected());
			return;
		}
		// Either deckboard checkbox rebuilds the secondary view, whose orientation comes from
		// lengthAlongCheck.
		if (b == widthAlongCheck || b == lengthAlongCheck) {
			panelHandler.setCurrentView(getSecondaryView());
			return;
		}
		// The color this button edits follows the quanenor checkbox: width-along picks bagColor,
		// otherwise labelColor.
		if (b == bagColorButton) {
			if (widthAlongCheck.isSelected())
				panelHandler.chooseColor(bagColor);
			else
				panelHandler.chooseColor(labelColor);
			return;
		}
		// This mirrors the bag color button but edits the Alt variants: bagColorAlt when
		// width-along is selected, otherwise labelColorAlt.
		if (b == labelColorButton) {
			if (widthAlongCheck.isSelected())
				panelHandler.chooseColor(bagColorAlt);
			else
				panelHandler.chooseColor(labelColorAlt);
		}
	}
	
	@Override
	public final void reset2() {
		lengthInput.commitTextValue();
		widthInput.commitTextValue();
		heightInput.commitTextValue();
		filledWeightInput.commitTextValue();
		emptyWeightInput.commitTextValue();
	}
	
	@Override
	public final ViewPanel getPrimaryView() {
		DeckView palletView = new DeckView(this, false);
		ViewPanel view = palletView.getGeometry();
		view.rotateBy(0.9);
		view.setAnimating(true);
		return view;
	}
	
	@Override
	public final ViewPanel getSecondaryView() {
		DeckView palletView = new DeckView(this, lengthAlongCheck.isSelected());
		palletView.rotate(angle, thickness);
		ViewPanel view = palletView.getGeometry();
		view.setAnimating(showDimensionsCheck.isSelected());
		return view;
	}
	
	@Override
	public final JPanel buildPanel(LayoutModel layoutData, LoadLayoutPanel load) {
		owner.applyCheckBoxes(widthAlongCheck, lengthAlongCheck);
		panelHandler = load;
		return new SummaryPanel(this, showDimensionsCheck, widthAlongCheck, lengthAlongCheck, colorButtons, layoutData);
	}
	
	@Override
	public final void draw(StackLayout test, SceneSampler cutter, double height, GL2 painter) {
		double length2 = getLength2()*0.5f, width = getWidth()*0.5f, h2 = getHeight()*0.5f;
		drawStackLayers(test, cutter, length2, width, h2, length2, width, height, painter);
	}
	
	public static void drawStackLayers(StackLayout test, SceneSampler cutter, double length2, double width, double h2,
			double length0, double width0, double height, GL2 painter) {
		// The points array holds four corners of three values and is refilled by fillSamples for
		// each bag. For a height of 5, the upper band runs from 5.1 to 5.6 and the mirrored band
		// from -5.6 to -5.1.
		double points[] = new double[12], max = height + 0.6, mid = height + 0.1, min = -max, mirroredMid = -mid;
		SceneSampler.applyTealColor(painter);
		painter.glFlush();
		BitSet overlapsA = cutter.coverage.leftIndices;
		Vertex fixed[] = test.firstNodes;
		for (int ib = 0; ib < fixed.length; ib++) {
			Vertex point = fixed[ib];
			point.fillSamples(false, length0, h2, width0, points);
			// A bag is drawn red when its index is set in the left coverage bits, otherwise teal.
			if (overlapsA.get(ib))
				SceneSampler.applyRedColor(painter);
			else
				SceneSampler.applyTealColor(painter);
			drawBag(0.5f, mid, max, points, painter);
		}
		// The mirrored lower layer is drawn only when the layout reports bounds; it uses the
		// second size pair and the right coverage bits.
		if (!test.hasBounds)
			return;
		BitSet overlapsB = cutter.coverage.rightIndices;
		for (int ib = 0; ib < fixed.length; ib++) {
			Vertex point = fixed[ib];
			point.fillSamples(false, length2, h2, width, points);
			if (overlapsB.get(ib))
				SceneSampler.applyRedColor(painter);
			else
				SceneSampler.applyTealColor(painter);
			drawBag(0.5f, min, mirroredMid, points, painter);
		}
	}
	
	@Override
	public final Renderable2 getOption(int count) {
		return new DeckFramer(this, count);
	}
	
	@Override
	public final String getStyleName() {
		String a = getSelectedMaterialType();
		if (a.equals("Other")) 
			return getSelectedMaterialName() + " Bag or Sack";
		else
			return getSelectedMaterialName() + " " + a + " Bag or Sack";
	}
	
	@Override
	public final void attachPanel(JPanel info) {
		SpecificationPanel.addDimensionsRow("Dimensions", getLength2(), getWidth(), getHeight(), info);
		info.add(Box.createVerticalGlue());
		info.add(new JLabel(" "));
		info.add(Box.createVerticalGlue());
		SpecificationPanel.addWeightInformation(getFilledWeightInput().getValue(), getEmptyWeightInput().getValue(), info);
	}
	
	@Override
	public final int getSelectedIndex() {
		return bagCountSetting.getCount();
	}
	
	@Override
	public final boolean isSelected(int count) {
		boolean going = count < bagCountSetting.getCount();
		if (bagCountSetting.getCount() < count)
			bagCountSetting.setCount(count);
		return going;
	}
	
	@Override
	public final boolean isValid() {
		return true;
	}
	
	@Override
	public final JLabel getStatusLabel() {
		return new JLabel(ImageLoader.load(LoadScreenHelper.workingDirPrefix+"data/G3/s_bags.png"));
	}
	
	@Override
	public final void hide() {
		logColumnStacking(bagCountSetting.getCount(), "bags");
	}
	
	@Override
	public final void show() {
		logStabilizerOptions(bagCountSetting.getCount(), "bags");
	}
	
	public static void logColumnStacking(int count, String cargoName) {
		if (count <= 1) MainPanel.showMessageOnce("Using column stacking for " + cargoName + " since pattern not specified.");
	}
	
	/**
	 * A count of 1 or less reports both omissions, a count of exactly 2 reports only the
	 * stabilizer one, and any higher count prints nothing.
	 */
	public static void logStabilizerOptions(int count, String cargoName) {
		if (count <= 1) MainPanel.showMessageOnce("No stabilizer adjustments and column stacking for " + cargoName + " since neither was specified.");
		else if (count <= 2) MainPanel.showMessageOnce("No stabilizer adjustments for " + cargoName + " since stabilzers were not specified.");
	}
	
	@Override
	public final void update() {
		sideFaceA = null;
		sideFaceB = null;
	}
	
	@Override
	public final Color getPrimaryColor() {
		return bagColorAlt.getColor();
	}
	
	@Override
	public final Color getHighlightColor() {
		return bagColor.getColor();
	}
	
	@Override
	public final Color getSecondaryColor() {
		return labelColorAlt.getColor();
	}
	
	@Override
	public final Color getBorderColor() {
		return labelColor.getColor();
	}
	
	// builds both side meshes from the half sizes, the second one with length and width swapped
	void buildSideFaces() {
		double height = getHeight();
		double sizes[] = new double[3];
		double width = getWidth(), length = getLength2();
		sizes[0] = length * 0.5;
		sizes[1] = height * 0.5;
		sizes[2] = width * 0.5;
		sideFaceA = new BlockMesh(this, sizes);
		// Swapping entries 0 and 2 rotates the footprint. With oriented sizes of 24, 5 and 15.5,
		// mesh A gets 12, 2.5, 7.75 and mesh B gets 7.75, 2.5, 12.
		sizes[0] = sizes[2];
		sizes[2] = length * 0.5;
		sideFaceB = new BlockMesh(this, sizes);
	}
	
	static double centeredFraction(int index, int count) {
		// Floating division maps index 0 to -0.5 and index count to 0.5; for example, 2 of 4 gives
		// 0.
		return (double) index / count - 0.5;
	}
	
	/**
	 * Absolute puts leave the buffer's own position unchanged, so callers chain the returned
	 * index, which is pos plus 3.
	 */
	static int putVertex(int pos, double point[], FloatBuffer buffer) {
		buffer.put(pos++, (float) point[0]);
		buffer.put(pos++, (float) point[1]);
		buffer.put(pos++, (float) point[2]);
		return pos;
	}
	
	// picks the face set from how the three sizes compare to each other
	static int[] selectFaces(double sizes[]) {
		int faces[] = allFaces;
		if (sizes[0] < sizes[1]) {
			if (sizes[0] < sizes[2])
				faces = facesA;
			else if (sizes[2] < sizes[0])
				faces = facesC;
			else
				faces = facesE;
		} else if (sizes[1] < sizes[0]) {
			if (sizes[1] < sizes[2])
				faces = facesB;
			else if (sizes[2] < sizes[1])
				faces = facesC;
			else
				faces = facesD;
		} else if (sizes[2] < sizes[0])
			faces = facesC;
		else if (sizes[0] < sizes[2])
			faces = facesF;
		return faces;
	}
	
	/**
	 * Each element must be a short array with at least four entries. Writes are absolute from
	 * index 0, so the buffer needs capacity for four times the list size.
	 */
	void putQuads(ArrayList quads, ShortBuffer buffer) {
		int pos = 0;
		for (short quad[] : (ArrayList<short[]>) quads) {
			for (int ib = 0; ib < 4; ib++)
				buffer.put(pos++, quad[ib]);
		}
	}


    /** Sets the package sizes to percent of their values. */
    @Override
    public final void scale(final int percent)
    {
        // Only the three size fields are scaled; weights and cost keep their values.
        LoadObject.scaleSizes(percent, lengthInput, widthInput, heightInput);
    }
}
