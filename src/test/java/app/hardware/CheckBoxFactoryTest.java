/*
 * Checks that CheckBoxFactory's box takes the given label and starting state and counts that state
 * as saved. A click counts as a change until snapshot takes the new state as saved.
 */
package app.hardware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CheckBoxFactoryTest
{
    @Test
    void aSettingWithItsOwnBoxStartsInItsGivenStateAsSavedAndAClickMakesItChanged()
    {
        final CheckBoxFactory flag = new CheckBoxFactory(true, 64800, "Metric");
        assertEquals("Metric", flag.getCheckBox().getText());
        assertTrue(flag.isChecked());
        assertFalse(flag.isChanged());
        // the boxes show the background of the panel they sit on
        assertFalse(flag.getCheckBox().isOpaque());

        // doClick flips the box from checked to unchecked, which differs from the saved state.
        flag.getCheckBox().doClick();
        assertFalse(flag.isChecked());
        assertTrue(flag.isChanged());
        flag.snapshot();
        assertFalse(flag.isChanged());
    }
}
