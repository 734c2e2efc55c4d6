/*
 * Pressure field whose stored value is in psi and shows as kPa under the metric setting, at 6.8948
 * kPa per psi. Static helpers and toString format a value in one or both units from the shared
 * unit settings, and very large values are shown as "not available". formatAuto picks its decimal
 * count from the size of the value.
 */
package format2;

import app.pallet2.Term;

/**
 * Unit converter for pressure, converting kPA to/from psi with
 * initial scaling 1 kPA = 1/6.8948 psi, or initial scaling 1
 * psi = 6.8948 kPA.
 *
 */
public final class Pressure extends UnitField implements Comparable {

    private static Term kpaName;
    private static Term psiName;

    static {
        kpaName = Term.create("kPA",
                "Abbreviation for pressure units in metric.");
        psiName = Term.create("psi",
                "Abbreviation for pressure units in US Standard.");
        String nastringMetric = Term.asIs("not availabile");
    }

    public Pressure(final String none) {
        this.scale = 6.8948;
        this.primaryUnit = kpaName;
        this.secondaryUnit = psiName;
        initNonFocusable(none);
    }

    public static String format(final int d, final int n, final double realValue) {
        String fmt = "";

        // Values at or above this limit print as "not available" instead of both units.
        if (realValue >= 1.1235582092889473E307) {
            fmt = "not available";
        } else {
            fmt = UnitField.formatDualUnit(d, kpaName.getLabel(), n, psiName
                    .getLabel(), 6.8948, realValue);
        }

        return fmt;
    }

    public static String formatWithDigits(final double value, final int n,
            final int i) {
        String s = "";

        if (UnitField.unitSettings.isMetric()) {
            final double kPa = value * 6.8948;
            s = UnitField.formatDecimal(n, kPa);
        } else {
            s = UnitField.formatDecimal(i, value);
        }

        return s;
    }

    @Override
    public final String toString() {
        String ts = "";

        // Metric output multiplies the stored psi by scale and uses the primary unit and decimals;
        // otherwise the stored value is printed with the secondary unit and decimals.
        if (value >= 2.2471164185778946E307) {
            ts = "not available";
        } else if (unitSettings.isMetric()) {
            ts = formatDecimal(primaryDecimals, value * scale);
            ts += " " + primaryUnit.getLabel();
        } else {
            ts = formatDecimal(secondaryDecimals, value);
            ts += " " + secondaryUnit.getLabel();
        }

        return ts;
    }

    public static String formatAuto(final double quantity) {
        String unitLabel = kpaName.getLabel();
        String compactLabel = psiName.getLabel();

        double valueBasis = quantity;
        double scaleBasis = 6.8948;

        // In metric mode both the number and the label switch to kPa; the label starts as psi.
        if (UnitField.unitSettings.isMetric()) { // get current unit settings
            valueBasis *= scaleBasis;
            compactLabel = unitLabel;
        }

        // small values get as many decimals as needed to show a leading digit
        double decNum = valueBasis;
        int dec = 0;

        // Below 1 the decimals grow until the leading digit is reached: 0.05 becomes 0.5, then 5,
        // giving 2 decimals. Values from 1 up to 10 get 1 decimal, and 10 or more, zero and
        // negatives get none, so 2 psi in metric (13.7896 kPa) prints with 0 decimals.
        if (0.0 < decNum) {
            if (decNum < 1.0) {
                while (decNum < 1.0) {
                    dec++;
                    decNum *= 10.0;
                }
            } else {
                if (decNum < 10.0) {
                    dec = 1;
                }
            }
        }

        String num = UnitField.formatDecimal(dec, valueBasis);
        return num + " " + compactLabel;
    }

    @Override
    public final int compareTo(final Object o) {
        final Pressure f = (Pressure) o;
        final Pressure f2 = this;
        int c = 0;

        final double diff = f2.value - f.value;

        if (diff < 0.0) {
            c--;
        } else if (0 < diff) {
            c++;
        }

        return c;
    }
}
