package format2;

import app.pallet2.Term;

/**
 * Unit converter for volume, converting liters to gallons with
 * initial scaling 1 liter = 1/3.78541 gallons, or initial scaling 1 gallon =
 * 3.78541 liters.
 *
 */
public final class Volume extends UnitField {

    private static Term litName;
    private static Term galName;

    static {
        litName = Term.create("lit",
                "Text for metric volume units.");
        galName = Term.create("gal",
                "Text for US Standard volume units.");
    }

    private Volume(final double i, final double x, final boolean valid,
            final String field) {

        // Gallons times 3.78541178 gives liters, e.g. 10 gal is about 37.85 L.
        this.scale = 3.78541178;
        this.primaryUnit = litName;
        this.secondaryUnit = galName;

        setDisplayDecimals(2, 3); // liters, gallons
        initNonFocusable(field);
        initRange(i, x, valid, field);
    }

    public Volume(final double i, final double x, final boolean valid,
            final String field, final double initialValue) {
        // The range 0 to 10000 with valid true is fixed here. Only the starting value comes from
        // the arguments.
        this(0.0, 10000.0, true, field);

        resetValue(initialValue);
    }
}
