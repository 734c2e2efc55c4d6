package pallet;

/**
 * The two load sections of one side of a pallet (the first and second span of a support).
 */
final class SectionBuilder {
	LoadSection first;
	LoadSection second;
}
