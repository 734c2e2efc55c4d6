/*
 * Receives a value for one numbered dimension; Legend.attach takes one as its destination.
 */
package layout;

public interface ValueSetter 
{
	public void setValue( int dimensionIndex, double value );
}
