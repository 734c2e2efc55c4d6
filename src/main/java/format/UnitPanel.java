package format;

/**
 * A content panel whose shown values depend on the unit system; MainPanel refreshes the current
 * one when the units change.
 */
public interface UnitPanel {

    /**
     * Redisplays the panel's values and unit names in the current unit system.
     */
    void refreshUnits();
}
