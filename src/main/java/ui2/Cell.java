package ui2;

/**
 * One cell of a fastener stack in a cost term: it rates a force on its top and on its base against
 * the resistance curve of the fastener there.
 */
public interface Cell {

	/**
	 * @param force      the force on the top of the cell.
	 * @param resistance the value of the fastener's curve.
	 * @param span       the curve's span less the 3 the caller keeps back.
	 * @return the rating of the top.
	 */
	double evaluateTop(double force, double resistance, double span);

	/**
	 * The same rating for the base of the cell.
	 */
	double evaluateBase(double force, double resistance, double span);
}
