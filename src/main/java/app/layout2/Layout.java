/*
 * Contract for a layout, implemented here by GridLayout2 and TriangleLayout. A layout exposes its
 * cells and counts, and its x, y and load extents for a panel. It also holds an indexed list of
 * cover candidates, rebuilt by updateCandidates and selected by setCandidateIndex.
 */
package app.layout2;

import java.util.ArrayList;

import javax.swing.JCheckBox;

import app.lanbelor.PanelModel;

public interface Layout
{
    public int cellCount();
    public int cellCountScaled(int plyCount);

    public void setOptions(JCheckBox showBase, JCheckBox limitToBase);

    public Vertex[] cells();
    public Vertex[] currentCells();

    public double[] xRange(PanelModel panel);
    public double[] yRange(PanelModel panel);
    public double[] computeExtents(PanelModel panel);
    public double   loadHeight(PanelModel   panel);

    public CoverCandidate[] candidates();
    public CoverCandidate currentCandidate();

    public void updateCandidates(boolean showBase, PanelModel panel, ArrayList<SceneSampler> scenes);
    public void setCandidateIndex(int index);
    public int candidateIndex();

}
