package app.pallet3;

import app.pallet2.Term;

/**
 * Strength and weight of the lumber chosen for one kind of pallet board. The classes follow the
 * wood-species classes of the species chart; plywood and OSB are the sheet materials a deck may
 * use instead of lumber. Used (recycled) lumber keeps its species class but is rated lower.
 */
public final class LumberProperties {

	/** Sheet materials. */
	public static Term plywood = Term.create("Plywood", "Sheet material for pallet decks.");
	public static Term osb = Term.create("OSB", "Oriented strand board, a sheet material for pallet decks.");

	/** Standard OSB thicknesses, in inches, ascending. */
	public static double[] thicknessValues = {0.4375, 0.46875, 0.5, 0.59375, 0.625, 0.71875, 0.75, 0.875,
		1.125};
	/** Standard plywood thicknesses, in inches, ascending. */
	public static double[] shortThicknessValues = {0.25, 0.34375, 0.375, 0.46875, 0.5, 0.59375, 0.625,
		0.71875, 0.75};

	private static Term osbThicknessWarning = Term.create("The deck thickness is not a standard OSB thickness:",
			"Warning when an OSB deck has a thickness that is not made.");
	private static Term plywoodThicknessWarning = Term.create(
			"The deck thickness is not a standard plywood thickness:",
			"Warning when a plywood deck has a thickness that is not made.");

	/**
	 * Lumber classes: name, modulus of elasticity (psi), allowable bending stress (psi) and weight
	 * per board foot (lb) at pallet moisture content.
	 */
	private static final String[] classNames = {"High Density Hardwoods", "Medium Density Hardwoods",
		"Low Density Hardwoods", "Low Density Softwoods"};
	private static final double[] classMoe = {1500000.0, 1300000.0, 1000000.0, 900000.0};
	private static final double[] classStress = {1400.0, 1150.0, 850.0, 800.0};
	private static final double[] classWeight = {4.6, 3.9, 3.1, 2.7};

	// Sheet material values, in the same units.
	private static final double[] sheetMoe = {1500000.0, 700000.0};
	private static final double[] sheetStress = {1200.0, 700.0};
	private static final double[] sheetWeight = {2.9, 3.3};

	/** Used lumber is rated at this share of new lumber's stiffness and strength. */
	private static final double USED_FACTOR = 0.8;

	private final String name;
	private final double moePsi;
	private final double load;
	private final double poundsPerBoardFoot;
	private final boolean used;

	private LumberProperties(String name, double moePsi, double load, double poundsPerBoardFoot, boolean used) {
		this.name = name;
		this.moePsi = moePsi;
		this.load = load;
		this.poundsPerBoardFoot = poundsPerBoardFoot;
		this.used = used;
	}

	/** Number of lumber classes to choose from. */
	public static int classCount() {
		return classNames.length;
	}

	/** Lumber of the given class, new or used. */
	public static LumberProperties forClass(int index, boolean used) {
		double factor = used ? USED_FACTOR : 1.0;
		return new LumberProperties(classNames[index], factor * classMoe[index], factor * classStress[index],
				classWeight[index], used);
	}

	/** Sheet material: 1 plywood, 2 OSB. */
	public static LumberProperties forSheet(int material) {
		Term term = material == 1 ? plywood : osb;
		return new LumberProperties(term.getLabel(), sheetMoe[material - 1], sheetStress[material - 1],
				sheetWeight[material - 1], false);
	}

	/** The warning shown when a sheet deck is not one of the material's standard thicknesses. */
	public static Term getThicknessWarning(String materialName) {
		return plywood.getLabelValue().equals(materialName) || plywood.getLabel().equals(materialName)
				? plywoodThicknessWarning : osbThicknessWarning;
	}

	public final String getName() {
		return name;
	}

	/** Modulus of elasticity in psi. */
	public final double getMoePsi() {
		return moePsi;
	}

	/** Allowable bending stress in psi. */
	public final double getLoad() {
		return load;
	}

	/** Weight in pounds of the given board feet (one board foot is 144 cubic inches). */
	public final double weightFor(double boardFeet) {
		return boardFeet * poundsPerBoardFoot;
	}

	public final String toString() {
		return used ? name + " (used)" : name;
	}
}
