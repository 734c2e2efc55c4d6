package app.durability;

import app.pallet2.Term;

/**
 * The file type of the durability files (.dur) that MainPanel's durability chooser lists.
 */
public final class DurabilityFileType {

	private DurabilityFileType() {}

	public static Term FILE_TYPE = Term.create("Durability File", "Indication that the .dur file ending is linked to pallet durability data.");
}
