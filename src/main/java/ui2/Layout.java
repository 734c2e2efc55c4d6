package ui2;

/**
 * A named resistance layout a cost term can be weighed against, such as "top FWRF".
 */
final class Layout {

	final String name;

	Layout(String name) {
		this.name = name;
	}
}
