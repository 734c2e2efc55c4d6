package format2;

/**
 * Component that updates its display when the unit system changes.
 *
 */
public interface Refreshable {

    /**
     * Implementations re-read the current unit setting and update their display.
     */
    void refresh();
}
