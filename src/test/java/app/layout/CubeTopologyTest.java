package app.layout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class CubeTopologyTest
{
    @Test
    void eachShownSlotGetsOneSideAndHiddenSlotsNone()
    {
        final CubeTopology camera = new CubeTopology();
        ShapeMesh.visitOutline(ShapeMesh.buildBox(40.0, 48.0, 30.0), camera);
        camera.setAngles(Math.toRadians(45.0), Math.toRadians(SceneView.ISO_ANGLE));
        camera.setPickIds(CubeTopology.boxOrder, new String[] { "30", "48", "40", "48", "40" });
        camera.update();
        assertArrayEquals(new String[] { "30", "48", "40", null, null, null }, camera.placedLabels());
    }

    @Test
    void emptyLabelsAreNotPlaced()
    {
        final CubeTopology camera = new CubeTopology();
        ShapeMesh.visitOutline(ShapeMesh.buildBox(40.0, 48.0, 30.0), camera);
        camera.setAngles(Math.toRadians(45.0), Math.toRadians(SceneView.ISO_ANGLE));
        camera.setPickIds(CubeTopology.footprintEdges, new String[] { "", "Length", "Width", "", "" });
        camera.update();
        assertArrayEquals(new String[] { null, "Length", "Width", null, null, null }, camera.placedLabels());
    }
}
