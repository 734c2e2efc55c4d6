package app.geometry;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import app.lanbelor.BagType;
import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.PailEditor;
import app.lanbelor.PanelModel;
import app.lanbelor.RectangularSolid;
import app.design.PalletDesigner;
import app.hardware.ActuatorSet;
import app.hardware.CheckBoxFactory;
import app.hardware.CountListener;
import app.hardware.DimensionAttribute;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.hardware.IntArrayModel;
import app.hardware.IntSlot;
import app.hardware.Persistent;
import app.hardware.SaveFile;
import format2.FieldValidator;
import format2.Feet;
import format2.Force;
import format2.Mass;
import format2.Millimeter;
import format2.NumericField;
import format2.Thickness;
import format2.UnitField;
import geom.FontFactory;
import geom.Sizes;
import layout2.ContainmentPanel;

public final class WrapPanel implements FieldValidator, ActionListener, Persistent {
	/**
	 * Five-slot tables indexed by the getWrapType value. Several names refer to the same array
	 * object, and every slot points at a shared pair.
	 */
	private static double[][] stretchFactorsA = new double[5][], stretchFactorsB = new double[5][], tapeFactorsA = new double[5][], tapeFactorsB,
			shrinkFactorsA = new double[5][], shrinkFactorsB = new double[5][], strapFactorsA, strapFactorsB, sheetFactorsA = new double[5][],
			sheetFactorsB, cornerFactorsA = new double[5][], cornerFactorsB = new double[5][];
	/**
	 * Each pair is the two scale factors returned by getFilmFactors. The pairs are shared by
	 * reference across tables, so changing an element changes every table that uses it.
	 */
	private static final double[] factorsStretchA = {
		1.04, 0.92
	}, factorsStretchB = {
		1.08, 0.84
	}, factorsSheetA = {
		1.05, 0.90
	}, factorsSheetB = {
		1.10, 0.80
	}, factorsUnit = {
		1.0, 1.0
	}, factorsTapeA = {
		0.9, 1.1
	}, factorsTapeB = {
		1.03, 0.94
	}, factorsTapeC = {
		0.95, 1.05
	}, factorsShrinkA = {
		1.05, 0.92
	}, factorsShrinkB = {
		0.98, 0.99
	}, factorsStrapA = {
		1.10, 0.85
	};
	private static final double[] stretchPairA = factorsStretchA, stretchPairB = factorsStretchB,
			tapePairA = factorsTapeA, tapePairB = factorsTapeC, strapPair = factorsStretchA, sheetPairA = factorsSheetA,
			sheetPairB = factorsStrapA;
	/**
	 * Each row holds a value from 0 to 4 followed by two offsets in -1..+1. moveTableE has 8 rows
	 * and the others 12.
	 */
	final static int[][] moveTableA = {
		{
			2, -1, +1
		}, {
			4, 0, +1
		}, {
			2, +1, +1
		}, {
			1, +1, +1
		}, {
			4, +1, 0
		}, {
			1, +1, -1
		}, {
			2, +1, -1
		}, {
			4, 0, -1
		}, {
			2, -1, -1
		}, {
			1, -1, -1
		}, {
			4, -1, 0
		}, {
			1, -1, +1
		},
	}, moveTableB = {
		{
			3, -1, +1
		}, {
			0, -1, +1
		}, {
			4, 0, +1
		}, {
			0, +1, +1
		}, {
			3, +1, +1
		}, {
			4, +1, 0
		}, {
			3, +1, -1
		}, {
			0, +1, -1
		}, {
			4, 0, -1
		}, {
			0, -1, -1
		}, {
			3, -1, -1
		}, {
			4, -1, 0
		}
	}, moveTableC = {
		{
			0, -1, +1
		}, {
			4, 0, +1
		}, {
			0, +1, +1
		}, {
			3, +1, +1
		}, {
			4, +1, 0
		}, {
			3, +1, -1
		}, {
			0, +1, -1
		}, {
			4, 0, -1
		}, {
			0, -1, -1
		}, {
			3, -1, -1
		}, {
			4, -1, 0
		}, {
			3, -1, +1
		},
	}, moveTableD = {
		{
			1, -1, +1
		}, {
			2, -1, +1
		}, {
			4, 0, +1
		}, {
			2, +1, +1
		}, {
			1, +1, +1
		}, {
			4, +1, 0
		}, {
			1, +1, -1
		}, {
			2, +1, -1
		}, {
			4, 0, -1
		}, {
			2, -1, -1
		}, {
			1, -1, -1
		}, {
			4, -1, 0
		}
	}, moveTableE = {
		{
			4, -1, +1
		}, {
			4, 0, +1
		}, {
			4, +1, +1
		}, {
			4, +1, 0
		}, {
			4, +1, -1
		}, {
			4, 0, -1
		}, {
			4, -1, -1
		}, {
			4, -1, 0
		}
	};

	static {
		stretchFactorsA[0] = factorsStretchA;
		stretchFactorsA[1] = factorsStretchB;
		stretchFactorsA[2] = factorsStretchB;
		stretchFactorsA[3] = factorsStretchA;
		stretchFactorsA[4] = factorsSheetB;
		stretchFactorsB[0] = factorsStretchA;
		stretchFactorsB[1] = factorsStretchB;
		stretchFactorsB[2] = factorsStretchB;
		stretchFactorsB[3] = factorsSheetB;
		stretchFactorsB[4] = factorsStretchA;
		// Arrays.fill stores the same pair object in all five slots.
		Arrays.fill(tapeFactorsA, factorsUnit);
		// The B tables assigned this way are the very same arrays as their A tables, so writing a
		// slot in one changes the other.
		tapeFactorsB = tapeFactorsA;
		shrinkFactorsA[0] = factorsUnit;
		shrinkFactorsA[1] = factorsTapeB;
		shrinkFactorsA[2] = factorsUnit;
		shrinkFactorsA[3] = factorsUnit;
		shrinkFactorsA[4] = factorsShrinkA;
		shrinkFactorsB[0] = factorsUnit;
		shrinkFactorsB[1] = factorsTapeB;
		shrinkFactorsB[2] = factorsUnit;
		shrinkFactorsB[3] = factorsShrinkA;
		shrinkFactorsB[4] = factorsUnit;
		// The strap tables are the stretch tables themselves, not copies.
		strapFactorsA = stretchFactorsA;
		strapFactorsB = stretchFactorsB;
		Arrays.fill(sheetFactorsA, factorsTapeA);
		sheetFactorsB = sheetFactorsA;
		cornerFactorsB[0] = factorsTapeC;
		cornerFactorsB[1] = factorsShrinkB;
		cornerFactorsB[2] = factorsShrinkB;
		cornerFactorsB[3] = factorsTapeC;
		cornerFactorsB[4] = factorsUnit;
		cornerFactorsA[0] = factorsTapeC;
		cornerFactorsA[1] = factorsShrinkB;
		cornerFactorsA[2] = factorsShrinkB;
		cornerFactorsA[3] = factorsUnit;
		cornerFactorsA[4] = factorsTapeC;
	}

	public NumericField wrapCount = new NumericField(1, 100, true, "Wraps: ", 3);
	public Thickness filmThickness = new Thickness(0.0001, 1000, true, "Film Thickness: ", 70);
	public Mass stretchWeight = new Mass(0, 100, true, "Weight: "),
	shrinkWeight = new Mass(0, 100, true, "Weight: "),
	cornerWeight = new Mass(0, 100, true, "Weight: "),
	tieSheetWeight = new Mass(0, 100, true, "Weight: "), strapHWeight = new Mass(0, 100, true, "Weight: "), strapVWeight = new Mass(0, 100, true, "Weight: ");
	public UnitField priceA = new UnitField(0, Double.MAX_VALUE, true, "$"), priceB = new UnitField(0, Double.MAX_VALUE, true, "$");
	public JButton stretchButton = new JButton("Stretch Wrap Calculator"), detailedButton = new JButton("Detailed Stretch Wrap Input");
	public JLabel estimateLabel = new JLabel();
	public JCheckBox stretchWrapBox = CheckBoxFactory.create("Stretch Wrap"), shrinkWrapBox = CheckBoxFactory.create("Shrink Wrap"),
			stretchTapeBox = CheckBoxFactory.create("Stretch Tape"), tieSheetsBox = CheckBoxFactory.create("Tie Sheets"),
			strappingHBox = CheckBoxFactory.create("Strapping (horizontal)"), strappingVBox = CheckBoxFactory.create("Strapping (vertical)"),
			adhesiveBox = CheckBoxFactory.create("Adhesive"), cornerPostsBox = CheckBoxFactory.create("Corner Posts"), otherBox = CheckBoxFactory
					.create("Other");
	public JCheckBox highBox = CheckBoxFactory.create("High"), mediumBox = CheckBoxFactory.create("Medium"), lowBox = CheckBoxFactory.create("Low"),
			pePlasticBox = CheckBoxFactory.create("Plastic (PE)");
	private JCheckBox pvcPlasticBox = CheckBoxFactory.create("Plastic (PVC)");
	public JCheckBox pePlasticBox2 = CheckBoxFactory.create("Plastic (PE)"), pvcPlasticBox2 = CheckBoxFactory.create("Plastic (PVC)"),
			paperBox = CheckBoxFactory.create("Paper:"), paperBox2 = CheckBoxFactory.create("Paper:"), metalBox = CheckBoxFactory.create("Metal:"),
			petBox = CheckBoxFactory.create("Plastic (PET)"), metalBox2 = CheckBoxFactory.create("Metal:"), petBox2 = CheckBoxFactory
					.create("Plastic (PET)");
	public Millimeter stretchWidth = new Millimeter(10, 500, false, "Stretch Wrap Width on Roll: ", 20);
	public Feet rollLength = new Feet(1, 10000, false, "Roll Length: ", 1000);
	public UnitField stretchedRatio = new UnitField(1, 100, false, "Stretched Length Ratio: ", 2);
	public Mass filmNetWeight = new Mass(0.1, 1000, false, "Net Weight of Film on Roll: ", 8);
	public Force filmTension = new Force(0.1, 1000, false, "Film Tension ", 20);
	public NumericField wrapCycles = new NumericField(1, 100, false, "Wrapping Cycles: ", 1);
	public FastenerOptions movePlan = new FastenerOptions(59100);
	public DoubleArrayModel moveValues = new DoubleArrayModel(59200);
	public UnitField stretchOffset = new Millimeter(0, 1000, false, "", 5);
	public CountListener stretchSettings = new CountListener(59600, 0);
	public UnitField stretchPastTop = new Millimeter(-100, 100, false, "Stretch Wrap past load top: ", 3), stretchBelowTop = new Millimeter(-100, 100,
			false, "Stretch Wrap below pallet top: ", 3), carriageMove = new Millimeter(0, 1000, false, "Vertical movement of film carriage: ", 0);
	boolean enabled = true;
	WrapCalculator calculator = null;
	/**
	 * movePlan stores indices into moveLabels, and the transition rules in actionPerformed depend
	 * on this order: 0 bottom, 1 up, 2 top, 3 down, 4 Finished.
	 */
	private static String[] moveLabels = {
		"Stay at bottom", "Move to top", "Stay at top", "Move to bottom", "Finished"
	}, rotationLabels = {
		"0", "1", "2", "3", "4", "5"
	};
	/**
	 * rotationInputs, moveCombos and the movePlan and moveValues slots are parallel by step index,
	 * with six steps.
	 */
	public UnitField[] rotationInputs = new UnitField[6];
	public JComboBox[] moveCombos = new JComboBox[6];
	public JLabel notesLabel = new JLabel(), rollLabel = new JLabel(), tensionLabel = new JLabel(), wrapLabel = new JLabel(), statusLabel = new JLabel();
	public JLabel[] stepLabels = new JLabel[4];
	/**
	 * The order of this list is the save layout. The selection methods walk only CheckBoxFactory
	 * entries and the value methods only DimensionAttribute entries, each using one consecutive
	 * index. Inserting, removing or reordering an entry shifts every later slot in existing saved
	 * data.
	 */
	private ActuatorSet[] paramList = {
			stretchSettings, new DimensionAttribute(58600, this.stretchWidth), new DimensionAttribute(58700, this.rollLength),
			new DimensionAttribute(59700, this.stretchedRatio), new DimensionAttribute(58800, this.filmNetWeight),
			new DimensionAttribute(58900, this.filmTension), new IntSlot(59000, this.wrapCycles), new DimensionAttribute(59400, this.stretchBelowTop),
			new DimensionAttribute(59500, this.stretchPastTop), this.movePlan, this.moveValues,
			new DimensionAttribute(59300, this.stretchOffset),

			new DimensionAttribute(53800, this.filmThickness), new IntSlot(53900, this.wrapCount),

			new DimensionAttribute(2100, this.stretchWeight), new DimensionAttribute(2200, this.shrinkWeight), new DimensionAttribute(2300, this.cornerWeight),
			new DimensionAttribute(2400, this.tieSheetWeight), new DimensionAttribute(2500, this.strapHWeight), new DimensionAttribute(2600, this.strapVWeight),
			new DimensionAttribute(2700, this.priceA), new DimensionAttribute(2800, this.priceB), new DimensionAttribute(2800, this.priceB),

			new CheckBoxFactory(2900, this.stretchWrapBox), new CheckBoxFactory(3000, this.shrinkWrapBox), new CheckBoxFactory(3100, this.stretchTapeBox),
			new CheckBoxFactory(3200, this.tieSheetsBox), new CheckBoxFactory(3300, this.strappingHBox), new CheckBoxFactory(3400, this.strappingVBox),
			new CheckBoxFactory(3500, this.adhesiveBox), new CheckBoxFactory(3600, this.cornerPostsBox), new CheckBoxFactory(3700, this.otherBox),
			new CheckBoxFactory(3800, this.highBox), new CheckBoxFactory(3900, this.mediumBox), new CheckBoxFactory(4000, this.lowBox),
			new CheckBoxFactory(4100, this.pePlasticBox), new CheckBoxFactory(4200, this.pvcPlasticBox), new CheckBoxFactory(4300, this.pePlasticBox2),
			new CheckBoxFactory(4400, this.pvcPlasticBox2), new CheckBoxFactory(4500, this.paperBox), new CheckBoxFactory(4600, this.paperBox2),
			new CheckBoxFactory(4700, this.metalBox), new CheckBoxFactory(4800, this.petBox), new CheckBoxFactory(4900, this.metalBox2),
			new CheckBoxFactory(5000, this.petBox2)
	};
	PalletDesigner context;

	/**
	 * Each combo is set to Finished before its listener is added, so the initial selection does
	 * not run the step rules.
	 */
	public WrapPanel(PalletDesigner context) {
		this.context = context;
		for (int i = 0; i < this.moveCombos.length; i++) {
			this.moveCombos[i] = new JComboBox(WrapPanel.moveLabels);
			this.moveCombos[i].setSelectedIndex(4);
			this.moveCombos[i].addActionListener(this);
			this.rotationInputs[i] = new UnitField(WrapPanel.rotationLabels, WrapPanel.rotationLabels);
			this.rotationInputs[i].initRange(0.0, 1000, true, " rotations");
			this.rotationInputs[i].addValidator(this);
		}
		for (int i = 0; i < this.stepLabels.length; i++)
			this.stepLabels[i] = new JLabel();
		this.stretchWidth.addValidator(this);
		this.rollLength.addValidator(this);
		this.filmNetWeight.addValidator(this);
		this.filmTension.addValidator(this);
		this.wrapCycles.addValidator(this);
		this.stretchPastTop.addValidator(this);
		this.stretchBelowTop.addValidator(this);
		this.carriageMove.addValidator(this);
		this.stretchedRatio.addValidator(this);
		this.stretchOffset.addValidator(this);
		this.stretchButton.setPreferredSize(Sizes.of(180, 180));
		this.stretchButton.setText("<html><center>Stretch Wrap<br>Relative Containment Force</center></html>");
		this.stretchButton.setVisible(false);
		this.detailedButton.setPreferredSize(Sizes.of(180, 180));
		this.detailedButton.setText("<html><center>Stretch Wrap<br>Containment Force Calculator</center></html>");
		this.detailedButton.setVisible(false);
		this.priceA.setDecimalPlaces(2);
		this.priceB.setDecimalPlaces(2);
		this.stretchWrapBox.setBackground(Color.WHITE);
		this.shrinkWrapBox.setBackground(Color.WHITE);
		this.stretchTapeBox.setBackground(Color.WHITE);
		this.tieSheetsBox.setBackground(Color.WHITE);
		this.strappingHBox.setBackground(Color.WHITE);
		this.strappingVBox.setBackground(Color.WHITE);
		this.adhesiveBox.setBackground(Color.WHITE);
		this.cornerPostsBox.setBackground(Color.WHITE);
		this.otherBox.setBackground(Color.WHITE);
		this.highBox.setBackground(Color.WHITE);
		this.mediumBox.setBackground(Color.WHITE);
		// Medium is the default, matching the 0.25 that getThicknessFactor returns when none is
		// selected.
		this.mediumBox.setSelected(true);
		this.lowBox.setBackground(Color.WHITE);
		this.pePlasticBox.setSelected(true);
		this.pePlasticBox2.setSelected(true);
		this.paperBox.setSelected(true);
		this.paperBox2.setSelected(true);
		this.petBox.setSelected(true);
		this.petBox2.setSelected(true);
		this.pePlasticBox.setBackground(Color.WHITE);
		this.pvcPlasticBox.setBackground(Color.WHITE);
		this.pePlasticBox2.setBackground(Color.WHITE);
		this.pvcPlasticBox2.setBackground(Color.WHITE);
		this.paperBox.setBackground(Color.WHITE);
		this.paperBox2.setBackground(Color.WHITE);
		this.metalBox.setBackground(Color.WHITE);
		this.petBox.setBackground(Color.WHITE);
		this.metalBox2.setBackground(Color.WHITE);
		this.petBox2.setBackground(Color.WHITE);
		this.stretchWrapBox.addActionListener(this);
		this.shrinkWrapBox.addActionListener(this);
		this.cornerPostsBox.addActionListener(this);
		this.tieSheetsBox.addActionListener(this);
		this.strappingHBox.addActionListener(this);
		this.strappingVBox.addActionListener(this);
		// The detail fields stay hidden until their material box is ticked.
		this.pePlasticBox.setVisible(false);
		this.pvcPlasticBox.setVisible(false);
		this.stretchWeight.setVisible(false);
		this.pePlasticBox2.setVisible(false);
		this.pvcPlasticBox2.setVisible(false);
		this.shrinkWeight.setVisible(false);
		this.paperBox.setVisible(false);
		this.cornerWeight.setVisible(false);
		this.paperBox2.setVisible(false);
		this.tieSheetWeight.setVisible(false);
		this.metalBox.setVisible(false);
		this.petBox.setVisible(false);
		this.strapHWeight.setVisible(false);
		this.metalBox2.setVisible(false);
		this.petBox2.setVisible(false);
		this.strapVWeight.setVisible(false);
		this.pePlasticBox.setFont(FontFactory.create(FontFactory.baseFamily, Font.PLAIN, 12));
		this.pvcPlasticBox.setFont(FontFactory.create(FontFactory.baseFamily, Font.PLAIN, 12));
		this.pePlasticBox2.setFont(FontFactory.create(FontFactory.baseFamily, Font.PLAIN, 12));
		this.pvcPlasticBox2.setFont(FontFactory.create(FontFactory.baseFamily, Font.PLAIN, 12));
		this.paperBox.setFont(FontFactory.create(FontFactory.baseFamily, Font.PLAIN, 12));
		this.paperBox2.setFont(FontFactory.create(FontFactory.baseFamily, Font.PLAIN, 12));
		this.metalBox.setFont(FontFactory.create(FontFactory.baseFamily, Font.PLAIN, 12));
		this.petBox.setFont(FontFactory.create(FontFactory.baseFamily, Font.PLAIN, 12));
		this.metalBox2.setFont(FontFactory.create(FontFactory.baseFamily, Font.PLAIN, 12));
		this.petBox2.setFont(FontFactory.create(FontFactory.baseFamily, Font.PLAIN, 12));
		// ButtonGroups make each set of choices exclusive. pePlasticBox and pvcPlasticBox are not
		// grouped, so both can be selected.
		ButtonGroup group = new ButtonGroup();
		group.add(this.pePlasticBox2);
		group.add(this.pvcPlasticBox2);
		group = new ButtonGroup();
		group.add(this.metalBox);
		group.add(this.petBox);
		group = new ButtonGroup();
		group.add(this.metalBox2);
		group.add(this.petBox2);
		group = new ButtonGroup();
		group.add(this.highBox);
		group.add(this.mediumBox);
		group.add(this.lowBox);
		// Bindings come last, after every field they refer to is configured.
		ActuatorSet.updateBindings(this.paramList, this);
	}

	public final void refreshInputs() {
		this.filmThickness.refresh();
		this.stretchWeight.refresh();
		this.shrinkWeight.refresh();
		this.cornerWeight.refresh();
		this.tieSheetWeight.refresh();
		this.strapHWeight.refresh();
		this.strapVWeight.refresh();
		this.stretchWidth.refresh();
		this.rollLength.refresh();
		this.filmNetWeight.refresh();
		this.filmTension.refresh();
		this.stretchPastTop.refresh();
		this.stretchBelowTop.refresh();
		this.carriageMove.refresh();
	}

	/** Shows the current values in every input (after a change of units or a new session). */
	public final void refresh() {
		refreshInputs();
	}

	public final void refreshStretchWrap() {
		adjustStretchWrap();
	}

	/**
	 * Reads one entry per CheckBoxFactory in paramList order, starting at index; any nonzero entry
	 * means checked. It stops early when settings runs out. The detail fields are then shown to
	 * match, but the two stretch calculator buttons are left to refreshVisibility.
	 */
	public final void load(int index, IntArrayModel settings) {
		int count = settings.size();
		for (int i = 0; index < count && i < this.paramList.length; i++) {
			if (this.paramList[i] instanceof CheckBoxFactory) {
				CheckBoxFactory ca = (CheckBoxFactory) this.paramList[i];
				ca.setChecked(settings.get(index) != 0);
				index++;
			}
		}
		WrapPanel panel = this;
		boolean selected = panel.stretchWrapBox.isSelected();
		panel.stretchWeight.setVisible(selected);
		panel.pePlasticBox.setVisible(selected);
		panel.pvcPlasticBox.setVisible(selected);
		selected = panel.shrinkWrapBox.isSelected();
		panel.shrinkWeight.setVisible(selected);
		panel.pePlasticBox2.setVisible(selected);
		panel.pvcPlasticBox2.setVisible(selected);
		selected = panel.tieSheetsBox.isSelected();
		panel.tieSheetWeight.setVisible(selected);
		panel.paperBox2.setVisible(selected);
		selected = panel.strappingHBox.isSelected();
		panel.strapHWeight.setVisible(selected);
		panel.metalBox.setVisible(selected);
		panel.petBox.setVisible(selected);
		selected = panel.strappingVBox.isSelected();
		panel.strapVWeight.setVisible(selected);
		panel.metalBox2.setVisible(selected);
		panel.petBox2.setVisible(selected);
		selected = panel.cornerPostsBox.isSelected();
		panel.cornerWeight.setVisible(selected);
		panel.paperBox.setVisible(selected);
	}

	/**
	 * Writes 1 or 0 per CheckBoxFactory, in the same order that loadSelections reads them.
	 */
	public final void store(int index, IntArrayModel settings) {
		for (int i = 0; i < this.paramList.length; i++) {
			if (this.paramList[i] instanceof CheckBoxFactory) {
				int j = 0;
				if (((CheckBoxFactory) this.paramList[i]).isChecked())
					j++;
				settings.set(index, j);
				index++;
			}
		}
	}

	/**
	 * Reads one value per DimensionAttribute in paramList order, starting at index and stopping at
	 * values.size(). A stored 0 resets the field to its default instead of setting 0.
	 */
	public final void load(int index, DoubleArrayModel values) {
		int count = values.size();
		for (int i = 0; index < count && i < this.paramList.length; i++) {
			if (this.paramList[i] instanceof DimensionAttribute) {
				DimensionAttribute attr = (DimensionAttribute) this.paramList[i];
				double v = values.get(index);
				if (v == 0)
					attr.reset();
				else
					attr.setValue(v);
				index++;
			}
		}
		// Rotations are restored before the combos. Selecting a combo notifies actionPerformed,
		// which sets a zero rotation to 1, so the restored values must already be in place.
		double[] vals = this.moveValues.values();
		for (int i = 0; i < this.rotationInputs.length && i < vals.length; i++)
			this.rotationInputs[i].resetValue(vals[i]);
		int moveCount = Math.min(this.movePlan.count(), this.moveCombos.length);
		for (int i = 0; i < moveCount; i++) {
			this.moveCombos[i].setSelectedIndex(this.movePlan.get(i));
		}
	}

	public final void store(int index, DoubleArrayModel values) {
		for (int i = 0; i < this.paramList.length; i++) {
			if (this.paramList[i] instanceof DimensionAttribute) {
				DimensionAttribute attr = (DimensionAttribute) this.paramList[i];
				values.set(index, attr.getValue());
				index++;
			}
		}
	}

	/**
	 * Estimate equals net weight / roll length / width * 250000. With values 8, 1000 and 20, that
	 * is 0.0004 * 250000 = 100 gauge. Metric multiplies by 253.6 and keeps one decimal through
	 * integer tenths: 25360 / 100 + 0.5 gives 254, shown as "25.4". The field minimums keep both
	 * divisors at least 1.
	 */
	public final void updateEstimate() {
		double length, load, unit, gage;
		length = this.filmNetWeight.getValue();
		load = length / this.rollLength.getValue();
		unit = load / this.stretchWidth.getValue();
		gage = unit * 250000d;
		String msg = "Estimated ";
		if (UnitField.isMetric()) {
			msg += " microns: ";
			double microns = gage * 253.6;
			int mut = (int) (((microns / 100) + 0.5f));
			int mu = mut / 10;
			msg += mu + "." + (mut - mu * 10);
		} else {
			msg += " gauge: " + (int) (gage + 0.5d);
		}
		this.estimateLabel.setText(msg);
	}

	/**
	 * Falls back to 0.25 when no strength box is selected.
	 */
	public final double getThicknessFactor() {
		double fThickness = 0.25d;
		if (this.highBox.isSelected()) {
			fThickness = 0.45d;
		} else if (this.mediumBox.isSelected()) {
			fThickness = 0.25d;
		} else if (this.lowBox.isSelected()) {
			fThickness = 0.10d;
		}
		return fThickness;
	}

	/**
	 * The variation of the load that the containment leaves, as the strength analysis takes it:
	 * the film strength factor.
	 */
	public final double wrapData() {
		return getThicknessFactor();
	}

	/**
	 * Returns an empty string when no strength box is selected.
	 */
	public final String description() {
		String motionStrength = "";
		if (this.highBox.isSelected()) {
			motionStrength = this.highBox.getText();
		} else if (this.mediumBox.isSelected()) {
			motionStrength = this.mediumBox.getText();
		} else if (this.lowBox.isSelected()) {
			motionStrength = this.lowBox.getText();
		}
		return motionStrength;
	}

	public final boolean hasStretchWrap() {
		return this.stretchWrapBox.isSelected();
	}

	public final boolean hasStrapping() {
		return this.strappingHBox.isSelected();
	}

	public final boolean hasShrinkWrap() {
		return this.shrinkWrapBox.isSelected();
	}

	public final boolean hasStretchTape() {
		return this.stretchTapeBox.isSelected();
	}

	public final boolean hasTieSheets() {
		return this.tieSheetsBox.isSelected();
	}

	public final boolean hasStrappingVertical() {
		return this.strappingVBox.isSelected();
	}

	public final boolean hasAdhesive() {
		return this.adhesiveBox.isSelected();
	}

	public final boolean hasCornerPosts() {
		return this.cornerPostsBox.isSelected();
	}

	public final boolean hasOther() {
		return this.otherBox.isSelected();
	}

	public final double cost() {
		return this.priceA.getValue();
	}

	public final double totalCost() {
		return this.priceB.getValue();
	}

	/**
	 * PE takes precedence when both boxes are selected, and the result is empty when neither is.
	 */
	public final String getPlasticType() {
		String materialType = "";
		if (this.pePlasticBox.isSelected()) {
			materialType = "Plastic (PE)";
		} else if (this.pvcPlasticBox.isSelected()) {
			materialType = "Plastic (PVC)";
		}
		return materialType;
	}

	/**
	 * When both are selected the later check wins. The shared ButtonGroup keeps at most one
	 * selected.
	 */
	public final String getPlasticTypeB() {
		String materialType = "";
		if (this.pePlasticBox2.isSelected()) {
			materialType = "Plastic (PE)";
		}
		if (this.pvcPlasticBox2.isSelected()) {
			materialType = "Plastic (PVC)";
		}
		return materialType;
	}

	public final String getMaterialType() {
		String materialType = "";
		if (this.metalBox.isSelected()) {
			materialType = "Metal";
		} else if (this.petBox.isSelected()) {
			materialType = "Plastic (PET)";
		}
		return materialType;
	}

	public final String getMaterialTypeB() {
		String materialType = "";
		if (this.metalBox2.isSelected()) {
			materialType = "Metal";
		} else if (this.petBox2.isSelected()) {
			materialType = "Plastic (PET)";
		}
		return materialType;
	}

	/**
	 * Only ticked materials with a positive weight count. Tape, adhesive and Other never make this
	 * true.
	 */
	public final boolean hasAnyCost() {
		if (this.stretchWrapBox.isSelected() && this.stretchWeight.getValue() > 0)
			return true;
		if (this.shrinkWrapBox.isSelected() && this.shrinkWeight.getValue() > 0)
			return true;
		if (this.tieSheetsBox.isSelected() && this.tieSheetWeight.getValue() > 0)
			return true;
		if (this.cornerPostsBox.isSelected() && this.cornerWeight.getValue() > 0)
			return true;
		if (this.strappingHBox.isSelected() && this.strapHWeight.getValue() > 0)
			return true;
		if (this.strappingVBox.isSelected() && this.strapVWeight.getValue() > 0)
			return true;
		return false;
	}

	/**
	 * Weights of unticked materials are ignored even when nonzero.
	 */
	public final double weight() {
		double total = 0.0;
		if (this.stretchWrapBox.isSelected())
			total += this.stretchWeight.getValue();
		if (this.shrinkWrapBox.isSelected())
			total += this.shrinkWeight.getValue();
		if (this.tieSheetsBox.isSelected())
			total += this.tieSheetWeight.getValue();
		if (this.cornerPostsBox.isSelected())
			total += this.cornerWeight.getValue();
		if (this.strappingHBox.isSelected())
			total += this.strapHWeight.getValue();
		if (this.strappingVBox.isSelected())
			total += this.strapVWeight.getValue();
		return total;
	}

	/**
	 * True only when both stretch and shrink wrap are ticked and use the same plastic.
	 */
	public final boolean isSameFilmWrap() {
		return getPlasticType().equalsIgnoreCase(getPlasticTypeB()) && this.shrinkWrapBox.isSelected() && this.stretchWrapBox.isSelected();
	}

	/**
	 * The stabilizers chosen: one for each wrap, sheet, post, strapping, tape, adhesive or other
	 * box that is ticked.
	 */
	public final int getStabilizerCount() {
		boolean[] chosen = { hasStretchWrap(), hasShrinkWrap(), hasTieSheets(), hasCornerPosts(), hasStrapping(),
			hasStrappingVertical(), hasStretchTape(), hasAdhesive(), hasOther() };
		int count = 0;
		for (int i = 0; i < chosen.length; i++)
			if (chosen[i])
				count++;
		return count;
	}

	public final boolean isSameMaterial() {
		return getMaterialType().equalsIgnoreCase(getMaterialTypeB());
	}

	/**
	 * Counts separate material streams. Tie sheets and corner posts count once together, film
	 * wraps of one plastic count once, and straps of one material count once. For example, stretch
	 * PE, shrink PE, horizontal metal and vertical PET give 3.
	 */
	public final int countWrapTypes() {
		int count = 0;
		if (this.tieSheetsBox.isSelected() || this.cornerPostsBox.isSelected())
			count++;
		if (this.stretchWrapBox.isSelected()) {
			count++;
			if (this.shrinkWrapBox.isSelected() && !isSameFilmWrap())
				count++;
		}
		if (this.shrinkWrapBox.isSelected() && !this.stretchWrapBox.isSelected())
			count++;
		if (this.strappingHBox.isSelected()) {
			count++;
			if (this.strappingVBox.isSelected() && !isSameMaterial())
				count++;
		}
		if (this.strappingVBox.isSelected() && !this.strappingHBox.isSelected())
			count++;
		return count;
	}

	/**
	 * Adds weight by the plastic choice alone, without checking whether the wrap box is ticked.
	 */
	public final double getPeWeight() {
		double total = 0.0;
		if (getPlasticType().equalsIgnoreCase("Plastic (PE)"))
			total += this.stretchWeight.getValue();
		if (getPlasticTypeB().equalsIgnoreCase("Plastic (PE)"))
			total += this.shrinkWeight.getValue();
		return total;
	}

	public final double getPvcWeight() {
		double total = 0.0;
		if (getPlasticType().equalsIgnoreCase("Plastic (PVC)"))
			total += this.stretchWeight.getValue();
		if (getPlasticTypeB().equalsIgnoreCase("Plastic (PVC)"))
			total += this.shrinkWeight.getValue();
		return total;
	}

	public final double getTieSheetWeight() {
		double total = 0.0;
		if (this.tieSheetsBox.isSelected())
			total += this.tieSheetWeight.getValue();
		if (this.cornerPostsBox.isSelected())
			total += this.cornerWeight.getValue();
		return total;
	}

	/**
	 * Adds weight by the strap material choice alone, without checking the strapping boxes.
	 */
	public final double getMetalWeight() {
		double total = 0.0;
		if (getMaterialType().equalsIgnoreCase("Metal"))
			total += this.strapHWeight.getValue();
		if (getMaterialTypeB().equalsIgnoreCase("Metal"))
			total += this.strapVWeight.getValue();
		return total;
	}

	public final double getPetWeight() {
		double total = 0.0;
		if (getMaterialType().equalsIgnoreCase("Plastic (PET)"))
			total += this.strapHWeight.getValue();
		if (getMaterialTypeB().equalsIgnoreCase("Plastic (PET)"))
			total += this.strapVWeight.getValue();
		return total;
	}

	/**
	 * Updates section visibility first, then enforces the order of the move steps when the source
	 * is one of the move combos.
	 */
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		Object source = arg0.getSource();
		setSectionVisible(source);
		Object recent = source;
		WrapPanel panel = this;
		JComboBox move = null;
		int moveIndex = 0;
		for (int i = 0; i < panel.moveCombos.length; i++) {
			if (recent == panel.moveCombos[i]) {
				move = panel.moveCombos[i];
				moveIndex = i;
				// Setting i to the length ends the search at the first match.
				i = panel.moveCombos.length;
			}
		}
		if (move != null) {
			PendingBuild pending = new PendingBuild(panel, "movePicker");
			int moveIndex2 = moveIndex, m, oldChoice, nextChoice;
			boolean valid;
			JComboBox next;
			// Choosing Finished clears this step's rotations and sets the next step to Finished.
			// That selection fires this method again, so all later steps become Finished in turn.
			if ((m = move.getSelectedIndex()) == 4) {
				panel.movePlan.set(moveIndex2, 4);
				panel.rotationInputs[moveIndex2].resetValue(0.0);
				panel.moveValues.set(moveIndex2, 0.0);
				moveIndex2++;
				if ((moveIndex2 < panel.moveCombos.length) && (panel.moveCombos[moveIndex2].getSelectedIndex() != 4))
					panel.moveCombos[moveIndex2].setSelectedIndex(4);
			} else {
				// The first step may be anything. After that, Stay at bottom may only follow Move
				// to bottom, and Move to top may only follow Stay at bottom or Move to bottom.
				// Stay at top may only follow Move to top, and Move to bottom may only follow Move
				// to top or Stay at top.
				valid = (moveIndex2 == 0);
				WrapPanel context = panel;
				if (!valid) {
					oldChoice = context.moveCombos[moveIndex2 - 1].getSelectedIndex();
					switch (m) {
					case 0:
						valid = (oldChoice == 3);
						break;
					case 1:
						valid = (oldChoice == 0) || (oldChoice == 3);
						break;
					case 2:
						valid = (oldChoice == 1);
						break;
					case 3:
						valid = (oldChoice == 2) || (oldChoice == 1);
						break;
					case 4:
						valid = true;
						break;
					}
					if (!valid) {
						JOptionPane.showMessageDialog(null, WrapPanel.moveLabels[m] + " can not follow " + WrapPanel.moveLabels[oldChoice]);
						m = context.movePlan.get(moveIndex2);
						context.moveCombos[moveIndex2].setSelectedIndex(m);
					}
				}
				if (valid) {
					panel.movePlan.set(moveIndex2, m);
					// A step that becomes active with zero rotations starts at 1, so it is not
					// read as finished by commit.
					if (panel.rotationInputs[moveIndex2].getValue() == 0.0) {
						panel.rotationInputs[moveIndex2].resetValue(1.0);
						panel.moveValues.set(moveIndex2, 1.0);
					}
					moveIndex2++;
					// If the next step is not Finished and cannot follow this one, it is replaced
					// by an allowed successor. That selection fires this method again, so the
					// correction carries down the list.
					if ((moveIndex2 < panel.moveCombos.length) && (nextChoice = (next = panel.moveCombos[moveIndex2]).getSelectedIndex()) != 4) {
						switch (m) {
						case 0:
							if (nextChoice == 1)
								break;
							next.setSelectedIndex(1);
							break;
						case 1:
							if ((nextChoice == 3) || (nextChoice == 2))
								break;
							next.setSelectedIndex(2);
							break;
						case 2:
							if (nextChoice == 3)
								break;
							next.setSelectedIndex(3);
							break;
						case 3:
							if ((nextChoice == 1) || (nextChoice == 0))
								break;
							next.setSelectedIndex(0);
							break;
						}
					}
				}
			}
			pending.commit();
		}
	}

	/**
	 * A source that is not one of these six boxes changes nothing. Only the stretch box also
	 * toggles the two calculator buttons.
	 */
	private void setSectionVisible(Object source) {
		boolean selected = false;
		if (source instanceof JCheckBox)
			selected = ((JCheckBox) source).isSelected();
		if (source == this.stretchWrapBox) {
			this.stretchButton.setVisible(selected);
			this.detailedButton.setVisible(selected);
			this.stretchWeight.setVisible(selected);
			this.pePlasticBox.setVisible(selected);
			this.pvcPlasticBox.setVisible(selected);
		} else if (source == this.shrinkWrapBox) {
			this.shrinkWeight.setVisible(selected);
			this.pePlasticBox2.setVisible(selected);
			this.pvcPlasticBox2.setVisible(selected);
		} else if (source == this.tieSheetsBox) {
			this.tieSheetWeight.setVisible(selected);
			this.paperBox2.setVisible(selected);
		} else if (source == this.strappingHBox) {
			this.strapHWeight.setVisible(selected);
			this.metalBox.setVisible(selected);
			this.petBox.setVisible(selected);
		} else if (source == this.strappingVBox) {
			this.strapVWeight.setVisible(selected);
			this.metalBox2.setVisible(selected);
			this.petBox2.setVisible(selected);
		} else if (source == this.cornerPostsBox) {
			this.cornerWeight.setVisible(selected);
			this.paperBox.setVisible(selected);
		}
	}

	/**
	 * Applies each section's visibility from its current check state, including the stretch
	 * buttons.
	 */
	public final void refreshVisibility() {
		setSectionVisible(this.stretchWrapBox);
		setSectionVisible(this.shrinkWrapBox);
		setSectionVisible(this.tieSheetsBox);
		setSectionVisible(this.strappingHBox);
		setSectionVisible(this.strappingVBox);
		setSectionVisible(this.cornerPostsBox);
	}

	@Override
	public final void loadFrom(SaveFile stash) {
		ActuatorSet.loadFrom(this.paramList, stash);
	}

	@Override
	public final void reset() {
		ActuatorSet.reset(this.paramList);
	}

	@Override
	public final boolean isDirty() {
		return ActuatorSet.anyDirty(this.paramList);
	}

	@Override
	public final boolean loadAt(int index, SaveFile stash) {
		return ActuatorSet.loadAt(this.paramList, index, stash);
	}

	/**
	 * Removes only ContainmentPanel focus listeners. Each array is fetched once before any
	 * removal, so removing does not disturb the loop.
	 */
	public final void removeTrackingListeners() {
		FocusListener[] listeners;
		for (int k = 0, l = (listeners = this.filmThickness.getTextFocusListeners()).length; k < l; k++) {
			if (listeners[k] instanceof ContainmentPanel) {
				this.filmThickness.removeFocusListener(listeners[k]);
			}
		}
		for (int k = 0, l = (listeners = this.wrapCount.getInputFocusListeners()).length; k < l; k++) {
			if (listeners[k] instanceof ContainmentPanel) {
				this.wrapCount.removeFocusListener(listeners[k]);
			}
		}
		for (int k = 0, l = (listeners = this.stretchWeight.getTextFocusListeners()).length; k < l; k++) {
			if (listeners[k] instanceof ContainmentPanel) {
				this.stretchWeight.removeFocusListener(listeners[k]);
			}
		}
	}

	/**
	 * Film wrap takes precedence over horizontal strapping, which takes precedence over vertical,
	 * and 0 means none. The value indexes the factor tables.
	 */
	private int getWrapType() {
		int wrapType = 0;
		if (this.stretchWrapBox.isSelected() || this.shrinkWrapBox.isSelected()) {
			wrapType = 1;
		} else if (this.strappingHBox.isSelected()) {
			wrapType = 2;
		} else if (this.strappingVBox.isSelected()) {
			wrapType = 3;
		}
		return wrapType;
	}

	/** Returns the two scale factors for layer i of the given panel model. */
	public final double[] getFilmFactors(boolean highlight, int i, PanelModel panels) {
		double[] linearFactors = WrapPanel.factorsUnit;
		boolean third;
		third = ((i == 4) || (i == 5));
		if (panels instanceof CorrugatedBoxPanel) {
			if (third) {
				linearFactors = highlight ? WrapPanel.stretchPairB : WrapPanel.stretchPairA;
			} else {
				int wrapType = getWrapType();
				if (i == 1) {
					linearFactors = WrapPanel.stretchFactorsA[wrapType];
				} else if (i == 2) {
					linearFactors = WrapPanel.stretchFactorsB[wrapType];
				}
			}
		} else if (panels instanceof BagType) {
			if (third) {
				linearFactors = highlight ? WrapPanel.tapePairB : WrapPanel.tapePairA;
			} else {
				int wrapType = getWrapType();
				if (i == 1) {
					linearFactors = highlight ? WrapPanel.shrinkFactorsA[wrapType] : WrapPanel.tapeFactorsA[wrapType];
				} else if (i == 2) {
					linearFactors = highlight ? WrapPanel.shrinkFactorsB[wrapType] : WrapPanel.tapeFactorsB[wrapType];
				}
			}
		} else if (panels instanceof PailEditor) {
			if (third) {
				linearFactors = WrapPanel.strapPair;
			} else {
				int wrapType = getWrapType();
				if (i == 1) {
					linearFactors = WrapPanel.strapFactorsA[wrapType];
				} else if (i == 2) {
					linearFactors = WrapPanel.strapFactorsB[wrapType];
				}
			}
		} else if (panels instanceof RectangularSolid) {
			if (third) {
				linearFactors = highlight ? WrapPanel.sheetPairB : WrapPanel.sheetPairA;
			} else {
				int wrapType = getWrapType();
				if (i == 1) {
					linearFactors = highlight ? WrapPanel.cornerFactorsB[wrapType] : WrapPanel.sheetFactorsA[wrapType];
				} else if (i == 2) {
					linearFactors = highlight ? WrapPanel.cornerFactorsA[wrapType] : WrapPanel.sheetFactorsB[wrapType];
				}
			}
		}
		if ((i == 3) && (linearFactors[0] < 1))
			linearFactors = WrapPanel.factorsUnit;
		return linearFactors;
	}

	/**
	 * Keeps stretchBelowTop no higher than the overhang height. Carriage travel is pastTop +
	 * belowTop + palletHeight - overhang - 0.9 * width. A negative travel raises stretchPastTop by
	 * the shortfall and sets the travel to 0. For example, 3 + 3 + 48 - 40 - 18 = -4 gives pastTop
	 * 7 and travel 0.
	 */
	public final void adjustStretchWrap() {
		PendingBuild pending = new PendingBuild(this, "adjust");
		double loadTop, stackHeight, baseHeight;
		loadTop = this.context.loadHeight();
		baseHeight = this.stretchBelowTop.getValue();
		if (loadTop < baseHeight) {
			this.stretchBelowTop.resetValue(baseHeight = loadTop);
		}
		double topHeight;
		stackHeight = this.stretchPastTop.getValue() + baseHeight + this.context.getPalletHeight() - loadTop;
		stackHeight -= 0.90 * this.stretchWidth.getValue();
		if (stackHeight < 0.0) {
			topHeight = this.stretchPastTop.getValue() - stackHeight;
			this.stretchPastTop.resetValue(topHeight);
			stackHeight = 0.0;
		}
		this.carriageMove.resetValue(stackHeight);
		this.stretchSettings.setValue(1);
		pending.commit();
	}

	/**
	 * Pieces outside clipLeft go into keep unchanged and survivors are added after them with
	 * multiplicity raised by one. The result therefore holds every piece, and the inside ones
	 * count once more.
	 */
	private ArrayList /* Triangle */clipSegments(ArrayList triangles, Segment clipLeft) {
		ArrayList keep = new ArrayList();
		triangles = WrapPanel.clipAgainst(clipLeft, triangles, keep);
		for (Triangle triangle : (ArrayList<Triangle>) triangles) {
			triangle.multiplicity++;
			keep.add(triangle);
		}
		return keep;
	}

	/**
	 * Only pieces on the positive side of both segments get the extra multiplicity. Whatever
	 * either clip drops stays in keep at its old count.
	 */
	private ArrayList /* Triangle */clipSegmentsTwice(ArrayList triangles, Segment clipLeft, Segment clipRight) {
		ArrayList keep = new ArrayList();
		triangles = WrapPanel.clipAgainst(clipLeft, triangles, keep);
		triangles = WrapPanel.clipAgainst(clipRight, triangles, keep);
		for (Triangle triangle : (ArrayList<Triangle>) triangles) {
			triangle.multiplicity++;
			keep.add(triangle);
		}
		return keep;
	}

	/**
	 * Splits the triangles at the segment: parts on its positive side are returned, the others are added to drop.
	 */
	private static ArrayList /* Triangle */clipAgainst(Segment clip, ArrayList resultTris, ArrayList drop) {
		if (clip != null) {
			ArrayList inputTris = resultTris;
			resultTris = new ArrayList();
			for (Triangle current : (ArrayList<Triangle>) inputTris) {
				double[] dist;
				(dist = new double[3])[0] = clip.signedDistance(current.vertices[0]);
				dist[1] = clip.signedDistance(current.vertices[1]);
				dist[2] = clip.signedDistance(current.vertices[2]);
				if (dist[0] < 0) {
					if (dist[1] < 0) {
						if (dist[2] <= 0) {
							drop.add(current);
						} else {
							// subdivide(k, ...) puts the piece holding the lone vertex k into its
							// first list. The list order therefore swaps with that vertex's sign:
							// it is resultTris first when k is positive and drop first when k is
							// negative.
							current.subdivide(2, clip, resultTris, drop);
						}
					} else if (dist[1] == 0) {
						if (dist[2] <= 0) {
							drop.add(current);
						} else {
							// subdivideAt always gets the positive vertex, then the one on the
							// line, then the negative one, with resultTris before drop. The -+0,
							// 0-+, 0+-, +-0 and +0- cases below keep that order.
							current.subdivideAt(2, 1, 0, clip, resultTris, drop);
						}
					} else if (dist[2] < 0) { // -+-
						current.subdivide(1, clip, resultTris, drop);
					} else if (dist[2] == 0) { // -+0
						current.subdivideAt(1, 2, 0, clip, resultTris, drop);
					} else { // -++
						current.subdivide(0, clip, drop, resultTris);
					}
				} else if (dist[0] == 0) {
					if (dist[1] < 0) {
						if (dist[2] <= 0) {
							drop.add(current);
						} else {
							current.subdivideAt(2, 0, 1, clip, resultTris, drop);
						}
					} else if (dist[1] == 0) {
						if (dist[2] <= 0) {
							drop.add(current);
						} else {
							resultTris.add(current);
						}
					} else if (dist[2] < 0) {
						current.subdivideAt(1, 0, 2, clip, resultTris, drop);
					} else {
						resultTris.add(current);
					}
				} else {
					if (dist[1] < 0) {
						if (dist[2] < 0) {
							current.subdivide(0, clip, resultTris, drop);
						} else if (dist[2] == 0) {
							current.subdivideAt(0, 2, 1, clip, resultTris, drop);
						} else {
							current.subdivide(1, clip, drop, resultTris);
						}
					} else if (dist[1] == 0) {
						if (dist[2] < 0) {
							current.subdivideAt(0, 1, 2, clip, resultTris, drop);
						} else {
							resultTris.add(current);
						}
					} else if (dist[2] < 0) {
						current.subdivide(2, clip, drop, resultTris);
					} else {
						resultTris.add(current);
					}
				}
			}
		}
		return resultTris;
	}

	@Override
	public final String check(Object src) {
		String msg = null;
		double usable = 0.90d * this.stretchWidth.getValue();
		if (src == this.stretchPastTop) {
			if (this.context.getPalletHeight() + this.stretchPastTop.getValue() < usable) {
				msg = " would require stretch wrap to be applied below pallet.";
			}
		} else if (src == this.stretchBelowTop) {
			double loadTop = this.context.loadHeight();
			double baseHeight = this.stretchBelowTop.getValue();
			if (loadTop < baseHeight) {
				msg = " would require stretch wrap to be applied below pallet.";
			} else if (this.context.getPalletHeight() - loadTop <= -baseHeight) {
				msg = " would place all of stretch above the unit load.";
			}
		}
		return msg;
	}

	@Override
	public final void commit(Object src) {
		PendingBuild pending = new PendingBuild(this, "update");
		double overhang = this.context.loadHeight(), base = this.context.getPalletHeight(), usable = 0.9 * this.stretchWidth.getValue();
		double shift = usable + overhang - base;
		if (src == this.stretchPastTop) {
			double h = this.stretchPastTop.getValue() + this.stretchBelowTop.getValue() - shift;
			if (h < 0) {
				this.stretchBelowTop.resetValue(this.stretchBelowTop.getValue() - h);
				h = 0d;
			}
			this.carriageMove.resetValue(h);
		} else if (src == this.stretchBelowTop) {
			double h = this.stretchPastTop.getValue() + this.stretchBelowTop.getValue() - shift;
			if (h < 0) {
				this.stretchPastTop.resetValue(this.stretchPastTop.getValue() - h);
				h = 0d;
			}
			this.carriageMove.resetValue(h);
		} else if (src == this.carriageMove) {
			// An edited carriage travel is solved back into stretchPastTop, and stretchBelowTop is
			// kept as it is.
			double h = shift - this.stretchBelowTop.getValue();
			h += this.carriageMove.getValue();
			this.stretchPastTop.resetValue(h);
		} else if (src == this.stretchWidth || src == this.filmNetWeight || src == this.rollLength || src == this.stretchedRatio || src == this.filmTension
				|| src == this.stretchOffset || src == this.wrapCycles) {
			updateEstimate();
			this.estimateLabel.updateUI();
		} else {// Rotation
			WrapPanel panel = this;
			Object input = src;
			int i;
			int k = -1;
			for (i = 0; i < panel.rotationInputs.length; i++) {
				if (input == panel.rotationInputs[i]) {
					k = i;
					i = panel.rotationInputs.length;
				}
			}
			i = k;
			// A source that is not a rotation input returns here, before pending.commit() runs.
			if (i < 0) {
				return;
			}
			UnitField rotation;
			double rotate;
			// A rotation of 0 sets the step to Finished. actionPerformed then zeroes its stored
			// value and finishes the later steps.
			if ((rotate = (rotation = this.rotationInputs[i]).getValue()) == 0.0d) {
				if (this.moveCombos[i].getSelectedIndex() != 4)
					this.moveCombos[i].setSelectedIndex(4);
			} else {
				this.moveValues.set(i, rotate);
			}
		}
		pending.commit();
	}

	/**
	 * calculator starts as null and is passed on as it is.
	 */
	public final void draw(GL2 gl) {
		WrapCalculator.render(this.calculator, gl);
	}

	// Clips the triangles to the band given by the lower and upper bounds of both sides, then against the cut height.
	ArrayList /* Triangle */clipToBand(double height, double cutHeight, double[] left, double[] right, ArrayList triangles) {
		Segment cut = new Segment(this, true, cutHeight);
		ArrayList result;
		if (height <= left[1] && height <= right[1]) {
			if (left[0] <= 0.0 && right[0] <= 0.0) {
				result = clipSegments(triangles, cut);
			} else {
				result = clipSegmentsTwice(triangles, new Segment(this, false, 1.0, left[0], right[0]), cut);
			}
		} else {
			if (!(left[0] <= 0.0) || !(right[0] <= 0.0)) {
				Segment lower = new Segment(this, false, 1.0, left[0], right[0]);
				Segment upper = new Segment(this, true, 1.0, left[1], right[1]);
				ArrayList keep = new ArrayList();
				// Runs lower, then upper, then cut. Each stage only sees what the one before kept,
				// and everything dropped along the way ends up in keep with its multiplicity
				// unchanged.
				ArrayList remaining = WrapPanel.clipAgainst(cut, WrapPanel.clipAgainst(upper, WrapPanel.clipAgainst(lower, triangles, keep), keep), keep);
				for (Triangle triangle : (ArrayList<Triangle>) remaining) {
					triangle.multiplicity++;
					keep.add(triangle);
				}
				return keep;
			}
			result = clipSegmentsTwice(triangles, new Segment(this, true, 1.0, left[1], right[1]), cut);
		}
		return result;
	}

	// Clips the triangles to the band given by the lower and upper bounds of both sides.
	ArrayList /* Triangle */clipToRange(double height, double[] left, double[] right, ArrayList triangles) {
		ArrayList result = triangles;
		if (height <= left[1] && height <= right[1]) {
			if (left[0] <= 0.0 && right[0] <= 0.0) {
				for (Triangle triangle : (ArrayList<Triangle>) triangles) {
					triangle.multiplicity++;
				}
				return result;
			}
			result = clipSegments(triangles, new Segment(this, false, 1.0, left[0], right[0]));
		} else if (left[0] <= 0.0 && right[0] <= 0.0) {
			result = clipSegments(triangles, new Segment(this, true, 1.0, left[1], right[1]));
		} else {
			result = clipSegmentsTwice(triangles, new Segment(this, false, 1.0, left[0], right[0]), new Segment(this, true, 1.0, left[1], right[1]));
		}
		return result;
	}
}
