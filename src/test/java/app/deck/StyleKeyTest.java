/*
 * Tests the packed StyleKey key, with the type shifted by 20, the mid by 10 and the sub in the low
 * bits. The tests cover swapping the type, inserting a key in sorted order and applying saved
 * global styles to the analysis overrides.
 */
package app.deck;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geometry.AnalysisSettings;

class StyleKeyTest {

	@Test
	void swappingTheTypeExchangesPrimaryAndAlternateColourSlots() {
		// Type 3, mid 10 (the primary colour slot), sub 5.
		final StyleKey primary = new StyleKey((3 << 20) | (10 << 10) | 5, new float[] { 1f, 0f, 0f });
		final StyleKey swapped = primary.withTypeSwapped(4);
		// Swapping to type 4 turns mid 10 into 15 and keeps sub 5.
		assertEquals((4 << 20) | (15 << 10) | 5, swapped.key);
		// Swapping back to type 3 restores the original key.
		assertEquals(primary.key, swapped.withTypeSwapped(3).key);
		assertTrue(swapped.isType(StyleKey.toTypeBits(4)));
		assertTrue(swapped.hasSameValues(primary));
	}

	@Test
	void insertSortedPlacesAKeyAtBinarySearchsInsertionPoint() {
		final StyleKey a = new StyleKey(1, new float[] { 0f });
		final StyleKey c = new StyleKey(3, new float[] { 0f });
		final StyleKey b = new StyleKey(2, new float[] { 0f });
		// binarySearch gives -2 here, which is the insertion point 1 encoded as -(1)-1.
		// insertSorted takes that raw result and returns a new array of three.
		final StyleKey[] keys = StyleKey.insertSorted(java.util.Arrays.binarySearch(new StyleKey[] { a, c }, b),
				b, new StyleKey[] { a, c });
		assertSame(b, keys[1]);
		assertEquals(3, keys.length);
	}

	@Test
	void cachedValuesApplyTheSavedOverrideOfTheCurrentStringer() {
		// Type 21, mid 8, sub the current stringer's index: the override a session keeps for it.
		final StyleKey[] saved = StyleKey.globalStyles.getKeys();
		StyleKey.globalStyles.setKeys(new StyleKey[] {
				new StyleKey((21 << 20) | (8 << 10) | (AnalysisSettings.getCurrentNumber() - 1), new float[] { 0.5f, 2f }) });
		try {
			StyleKey.applyCachedValues();
			assertArrayEquals(new float[] { 0.5f, 2f }, AnalysisSettings.overrideValues);
		} finally {
			StyleKey.globalStyles.setKeys(saved);
			// overrideValues is static as well, and it is cleared so later tests start without an
			// override.
			AnalysisSettings.overrideValues = null;
		}
	}
}
