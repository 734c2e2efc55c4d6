/*
 * Unit fields hold their values in US units while showing and accepting metric ones, and a
 * validator can refuse an entry. The metric switch is static and shared by every field, so each
 * test sets it first, and the after-each hook restores US units for later tests.
 */
package format2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UnitFieldTest
{
    @AfterEach
    void backToUsUnits()
    {
        UnitField.setMetric(false);
    }

    @Test
    void lengthInInchesIsShownAndEnteredInMillimetresAfterTheMetricLabelIsPressed()
    {
        UnitField.setMetric(false);
        final Millimeter width = new Millimeter(0.0, 500.0, false, "Width");
        width.resetValue(2.0);
        assertEquals("2.0", width.getTextField().getText());
        assertEquals("2.0 in", width.getFormattedValue());

        // the bottom bar's "Metric" label switches the unit system
        UnitField.metricSystem.mouseReleased(null);
        assertTrue(UnitField.isMetric());
        // The field is refreshed after the switch so that its text shows the held value in
        // millimetres.
        UnitField.refreshAll(width);
        // 2 in is 50.8 mm, shown in whole millimetres
        assertEquals("51", width.getTextField().getText());
        assertEquals("51 mm", width.getFormattedValue());

        // a value typed in millimetres is held in inches
        width.getTextField().setText("762");
        width.commitEdit();
        // 762 mm divided by 25.4 is 30, so the field holds 30 inches while its text stays metric.
        assertEquals(30.0, width.getValue(), 1e-9);
        assertEquals("762 mm", width.getFormattedValue());
        assertTrue(width.hasChanged());
    }

    @Test
    void anEntryAValidatorRefusesPutsBackTheCommittedValueAndText()
    {
        UnitField.setMetric(false);
        final Mass weight = new Mass(0.0, 1000.0, false, "Weight", 40.0);
        final int[] commits = new int[1];
        weight.addValidator(new FieldValidator() {
            // Any weight over 500 is refused; returning null lets the entry pass.
            public String check(final Object field) { return ((UnitField) field).getValue() > 500.0 ? "" : null; }
            public void commit(final Object field) { commits[0]++; }
        });
        // 600 fails the check, so commitEdit restores the earlier value of 40 and its text and
        // does not call the validator's commit. 250 then passes and is committed once.
        weight.getTextField().setText("600");
        weight.commitEdit();
        assertEquals(40.0, weight.getValue(), 0.0);
        assertEquals("40.0", weight.getTextField().getText());
        assertEquals(0, commits[0]);

        weight.getTextField().setText("250");
        weight.commitEdit();
        assertEquals(250.0, weight.getValue(), 0.0);
        assertEquals(1, commits[0]);
    }
}
