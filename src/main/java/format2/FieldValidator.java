/*
 * Lets a field veto a proposed value, then react once it commits.
 */
package format2;

public interface FieldValidator {
	public String check(Object obj);
	public void commit(Object obj);

}
