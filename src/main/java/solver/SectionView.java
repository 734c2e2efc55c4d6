package solver;

/**
 * A view that shows one section (support case) of the rack and forklift designer.
 */
public interface SectionView {
	/** Shows the given section (an index of RackDesigner's sections). */
	public void selectSection(int section);
}
