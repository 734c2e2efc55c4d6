package app.layout3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The custom load editor's grid when the container narrows, as it does when the special doors of
 * a boxcar are switched off.
 */
class PackingPanelTest
{
    /** The load editor's side of the screen: it offers one unit load type and ignores the rest. */
    private static final class Host implements TransportHost
    {
        private final app.design.UnitLoad type;

        Host(app.design.UnitLoad type) { this.type = type; }

        public void setItems(boolean yes, app.design.UnitLoad[] list) { }
        public void setActive(boolean yes) { }
        public void reset() { }
        public double getWeight() { return 0.0; }
        public void setOptions(UnitLoad[] list) { }
        public app.design.UnitLoad getSelection() { return type; }
        public void setBounds(double[][] v) { }
        public void refresh() { }
        public void select(int index) { }
        public boolean tryAdd(String number, app.design.UnitLoad[] list) { return false; }
    }

    @Test
    void aStackDeeperThanTheNarrowedContainerIsDropped()
    {
        // 48 x 40 pallets, 40 across, in a container 100 wide
        app.design.UnitLoad type = new app.design.UnitLoad();
        type.length = 50.0;
        type.width = 48.0;
        type.depth = 40.0;
        LoadPlanner planner = new LoadPlanner(true, null);
        planner.setBounds(new double[][][] { { { 0.0, 600.0 }, { 0.0, 100.0 }, { 0.0, 110.0 } } });
        PackingPanel grid = new PackingPanel(planner, new Host(type));
        grid.stacks.add(new UnitStack(grid, new UnitLoad(1, 0.0, 0.0, true)));

        grid.adjustDepth(30.0);

        assertEquals(30.0, grid.containerLength);
        assertEquals(0, grid.getUnitLoads().length);
    }
}
