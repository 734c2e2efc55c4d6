/*
 * Builds and draws the 3D scene for the quanenor analysis view and writes its meshes onto the
 * QuanenorPanel's stressValues, sampleValues and strainValues. The first constructor computes the
 * bounding mesh and the stress box, then registers a new SceneInteractor as the panel's
 * analysisView. The second constructor builds a plain box from a PalletDesignPanel. Each draw pass
 * renders deckboards, supports, base, selections and the overlay picked by the combo box, repeated
 * up the Y axis for symmetric panels.
 */
package app.deck;

import com.jogamp.opengl.GL2;

import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.PanelModel;
import app.lanbelor.RectangularSolid;
import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.layout.CubeTopology;
import app.layout.Renderable;
import app.layout.Renderable2;
import java.util.ArrayList;
import app.layout.ShapeMesh;
import app.layout2.Cluster;
import app.layout2.QuadratureRule;
import app.layout2.SceneSampler;
import app.layout2.Vertex;
import app.pallet3.PalletDesignPanel;
import quanenor.QuanenorLayout;
import format2.Millimeter;
import format2.Pressure;

/**
 * Renderable for the quanenor analysis view. It keeps the stress and sample box meshes on the
 * QuanenorPanel and draws one layer, or quanenorCount copies of it when the panel is symmetric.
 */
final class StressScene implements Renderable {

    private double offset;
    private int[] shades;
    private String[] labels = null;
    private SceneInteractor interactor;
    private QuanenorPanel model;

    StressScene(QuanenorPanel main, boolean reset) {
        model = main;
        // computeBounds must run first so that stressValues exists before it becomes strainValues.
        // When a support is selected, computeStress then replaces the offset that computeBounds
        // set.
        computeBounds();
        computeStress();
        main.strainValues = model.stressValues;

        // When reset is true the interactor is built without a mouse listener. When it is false
        // the interactor installs a new SceneMouseListener as the panel's canvas.
        if (reset) {
            interactor = new SceneInteractor(main, main.strainValues, this);
        } else {
            interactor = new SceneInteractor(main, this, main.strainValues);
        }

        main.analysisView = interactor;
        interactor.setPickIds(false, shades, labels);
    }

    final void setPreview(boolean preview) {
        interactor.updateLabels(preview);
    }

    /** Drops the meshes this scene keeps on its panel. */
    final void dispose() {
        model.sampleValues = null;
        model.stressValues = null;
        model.strainValues = null;
    }

    final void refresh() {
        interactor.resetView();
    }

    final void updateSelection() {
        boolean optimized;

        // Any combo entry after the first recomputes the sample box and shows it, while entry 0
        // shows the stress mesh. updateLabels receives true only for entry 0, the same value
        // setPreview(true) passes.
        if (optimized = model.comboBox.getSelectedIndex()>0) {
            computeStress();
            interactor.loadData(model.sampleValues);
        } else {
            interactor.loadData(model.stressValues);
        }
        
        interactor.updateLabels(!optimized);
    }

    /**
     * Builds a plain box from the design's width value, length value and total length, and centres
     * it on half the total length.
     */
    StressScene(QuanenorPanel main, PalletDesignPanel d, int[] pickIds) {
        model = main;
        double length = d.getTotalLength(false);
        offset = -0.5*length;
        double width = d.getLengthValue(false);
        main.strainValues = ShapeMesh.buildBox(d.getWidthValue(false), width, length);
        shades = CubeTopology.BOX_SHADES;
        if (labels==null) {
            labels = new String[]{"", "Length", "Width", "", ""};
        }
        interactor = new SceneInteractor(main, this, main.strainValues);
        main.analysisView = interactor;
        interactor.setSelection(14, pickIds, false, shades, labels);
    }

    /**
     * Sets offset, model.stressValues and shades from the pallet. The labels are filled only while
     * they are still null, so later calls keep the first labels.
     */
    private void computeBounds() {
        double length = model.pallet.getTotalLength(false);
        offset = -0.5*length;
        double width = model.pallet.getLengthValue(false);
        double breadth = model.pallet.getWidthValue(false);
        double bearingStart = Double.MAX_VALUE;
        double bearingEnd = -Double.MAX_VALUE;

        if (!model.pallet.hasTopDeck()) {
            // Without a top deck the bearing span comes from the first quanenor of kind 10, and
            // setting i to the length ends the loop. If none matches, start stays at
            // Double.MAX_VALUE and end at -Double.MAX_VALUE.
            for (int i = 0; i<model.deckboards.length; i++) {
                if (model.deckboards[i].kind == 10) {
                    bearingStart = model.deckboards[i].getStart();
                    bearingEnd = model.deckboards[i].getEnd();
                    i = model.deckboards.length;
                }
            }
        } else {
            QuanenorLayout layout = AnalysisSettings.layout;
            // Both ends are shifted by half the pallet's width value. For example, a width value
            // of 1000 and a layout start of 100 give a bearingStart of -400.
            bearingStart = layout.getStart(0) - 0.5*model.pallet.getWidthValue(false);
            bearingEnd = layout.getEnd(layout.getCount()-1) - 0.5*model.pallet.getWidthValue(false);
        }

        // rise is the larger of the maximum load and the support limit. It becomes the last label
        // and chooses the shade set.
        double rise = Math.max(AnalysisSettings.getMaxLoad(),
                               ComponentBoards.getSupportLimit());

        // A symmetric panel gets one box from its support height, support width and total width.
        // Otherwise a skeleton spans the bearing range and runs from -width/2 to width/2 across.
        if (model.symmetric) {
            model.stressValues = ShapeMesh.buildBox(model.maxSupportHeight, model.maxSupportWidth,
                                               model.totalWidth);
            offset = -0.5*model.totalWidth;
        } else {
            offset = -0.5*length;
            model.stressValues = ShapeMesh.buildSkeleton(breadth, width, bearingStart, bearingEnd,
                                                   -0.5*width, 0.5*width, length);
        }

        if (rise == breadth) {
            shades = CubeTopology.MATCHED_SHADES;
        } else {
            shades = CubeTopology.DEFAULT_SHADES;
        }

        if (labels==null) {

            labels = new String[]{Millimeter.formatWithDigits(length, 0, 3),
                                  Millimeter.formatWithDigits(width, 0, 3),
                                  Millimeter.formatWithDigits(breadth, 0, 3),
                                  Millimeter.formatWithDigits(width, 0, 3),
                                  Millimeter.formatWithDigits(rise, 0, 3)};
        }
    }

    /**
     * Builds the sample box around the selected support, at least as large as both the pallet and
     * the support's extents. Its height is the assembly length plus a margin that depends on the
     * combo entry or the model type. With no selected support the method returns at once and
     * leaves sampleValues and offset unchanged.
     */
    private void computeStress() {
        if (model.selectedSupport==null) {
            return;
        }

        PanelModel origin = model.model.resetPallet();
        double width = model.pallet.getLengthValue(false);
        double[] xRange = model.selectedSupport.getExtents(origin);
        // For example, a pallet length value of 1200 with extents from -700 to 700 widens width to
        // 1400.
        width = Math.max(width, xRange[1] - xRange[0]);

        double breadth = model.pallet.getWidthValue(false);
        double[] zRange = model.selectedSupport.getOffsets(origin);
        breadth = Math.max(breadth, zRange[1] - zRange[0]);

        offset = model.pallet.getAssemblyLength();
        double height = offset;

        if (model.comboBox.getSelectedIndex()==3) {
            
            // Entry 3 sets scale to a third of the larger footprint side and adds twice that to
            // the height. Breadth 1000 and width 1200 give a scale of 396 and 792 of extra height.
            model.scale = (float)(0.33*Math.max(breadth, width));
            height += (2*model.scale);
            Vertex[][] floors = new Vertex[2][];
            double[] minMax;
            
            // A maximum of exactly 0 shows the lack-of-support message and clears the colour bar.
            // floors is stored below in either case, and then the section view and canvas refresh.
            if ((minMax = model.selectedSupport.computeNormals(model.model, model.selectedLoad, model.halfWidth,
                                                         model.scale, floors))[1]==0) {

                model.pressureTitle.setText("Lack of center support for all "+origin.getUnitText()
                                        +" prevents pressure computations.");
                model.colorBar.setText("");
            } else {

                String text = Pressure.format(1, 1, minMax[1]);
                model.colorBar.setText(text);

                if (minMax[0]<0) {
                   model.pressureTitle.setText("Uniform compression stress values in dark gray areas are"
                                           +" problematic!");
                } else {
                   model.pressureTitle.setText("Maximum Uniform Compression Stress = "+text);
                }
            }

            model.supportLoads = floors[0];
            model.lineLoads = floors[1];

            model.updateSectionView(); 
            model.canvas.updateUI();
        } else if (origin instanceof CorrugatedBoxPanel || origin instanceof RectangularSolid) {
            height += (2*origin.getHeight());
        } else {
            height += 1.2;
        }

        // the base offset follows the assembly length alone
        offset *= -0.5;
        model.sampleValues = ShapeMesh.buildBox(breadth, width, height);
    }

    /**
     * Draws one layer. Supports on top take an upward normal and sit 0.01 above supportOffsets[0].
     * Stringer supports, when present, take a downward normal and sit 0.1 below supportOffsets[3].
     * The combo entry then chooses the overlay: 1 is the support type, 2 is the cluster and 3 is
     * the pressure floors.
     */
    private void drawLayer(GL2 gl) {
        for (int i = 0; i<model.deckboards.length; i++) {
            model.deckboards[i].drawSolid(!model.dirty, model.supportOffsets, gl);
        }
        
        AnalysisSettings.grid.drawOutlined(gl);
        gl.glFlush();

        gl.glNormal3f(0f, 1f, 0f);
        drawSupports(model.matrix, model.matrixCopy, model.spacings, model.quanenorCenters,
                     model.quanenorIndexes, model.supportOffsets[0]+0.01, gl);

        if (model.stringerCenters!=null) {
            gl.glNormal3f(0f, -1f, 0f);
            drawSupports(model.matrix, model.matrixCopy, model.spacings, model.stringerCenters,
                         model.stringerIndexes, model.supportOffsets[3]-0.1, gl);
        }

        AnalysisSettings.drawBase(model.supportOffsets[2], model.supportOffsets[1], model.dirty, gl);

        for (Renderable2 n: (ArrayList<Renderable2>) model.selectionList) {
            n.drawFilled(gl);
        }

        if (model.symmetric) {
            gl.glColor3f(0.6f, 0.6f, 0.8f);
            ShapeMesh.drawFaces(model.transform, gl);
        }

        if (model.selectedSupport != null) {
            int index = model.comboBox.getSelectedIndex();
            
            if (index == 1) {
                model.supportType.draw(model.selectedLoad, model.selectedSupport, model.halfWidth, gl);
            } else if (index==2) {
                Cluster.draw(model.selectedSupport, model.halfWidth, gl);
            } else if (index==3) {
                // If the support is not yet updated, this recomputes supportLoads and lineLoads
                // before drawFloors reads them, because the entry is 3 here.
                if (!model.selectedSupport.isUpdated) {
                    computeStress();
                }

                SceneSampler vertexBuffer = model.selectedSupport;
                SceneSampler.drawFloors(model.supportLoads, model.lineLoads, model.scale,
                                   model.halfWidth, gl);                                
            }
        }
    }

    @Override
    public final void drawFilled(final GL2 gl) {
        if (model.initialized) {
            PalletDesigner.clearView(gl);
        }

        // Whichever of computeBounds or computeStress last set offset decides the base height.
        AnalysisSettings.setBaseHeight(offset + ComponentBoards.getThickness());
        
        if (model.dirty) {
            gl.glColor3f(1f, 1f, 1f);
        }

        // The first layer starts half the total width below the origin, and each further layer
        // sits totalSpan above the last. A quanenorCount of 0 or 1 still draws one layer. Push and
        // pop restore the matrix.
        if (model.symmetric) {
            gl.glPushMatrix();
            gl.glTranslated(0f, -0.5*model.totalWidth, 0f);

            drawLayer(gl);

            for (int i = 1; i<model.quanenorCount; i++) {
                gl.glTranslated(0f, model.totalSpan, 0f);
                drawLayer(gl);
            }
            gl.glPopMatrix();
        } else {
            drawLayer(gl);
        }
    }

    /**
     * centerCoords and scaling both hold start and end pairs, and sectionIndexes has one entry per
     * centre pair. Each centre pair is clipped to sizeBuffer, and one QuadratureRule is drawn for
     * every scaling pair. For example, centres 100 to 400 with sizeBuffer 150 to 600 draw from 150
     * over a length of 250.
     */
    private void drawSupports(float[] result, float[] work, double[] scaling, double[] centerCoords,
                              int[] sectionIndexes, double height, GL2 gl) {

        double start, end;

        for (int i =0; i<centerCoords.length; i += 2) {
            start = Math.max(centerCoords[i], model.sizeBuffer[0]);
            end =  Math.min(centerCoords[i+1], model.sizeBuffer[1]);
            double midPoint = end - start;
            int sectionIndex = sectionIndexes[i/2];

            for (int j = 0; j<scaling.length; j += 2) {
                double length = scaling[j];
                QuadratureRule q = QuadratureRule.create(sectionIndex, midPoint,
                                          scaling[j+1]-length, 0.25,
                                          AnalysisSettings.plane.isEnabled());


                q.draw(result, work, start, height, length, gl);
            }
        }
    }

    /**
     * All quanenor lines share one GL_LINES block, so drawLines must emit vertices only.
     * Selections are outlined outside it.
     */
    private void drawLayerLines(GL2 gl) {
        gl.glBegin(GL2.GL_LINES);
        for (int i = 0; i<model.deckboards.length; i++) {
            model.deckboards[i].drawLines(!model.dirty, model.supportOffsets,
                                    gl);
        }
        gl.glEnd();

        for (Renderable2 n: (ArrayList<Renderable2>) model.selectionList) {
            n.drawOutlined(gl);
        }

        if (model.symmetric) {
            gl.glColor3f(0.8f, 0.8f, 0.8f);
            gl.glBegin(GL2.GL_LINES);
            
            // Each edgeIndices entry is an offset into transform that is read as one x, y, z
            // vertex, and GL_LINES joins the vertices in pairs.
            for (int i = 0; i < ShapeMesh.edgeIndices.length; i++) {
                gl.glVertex3dv(model.transform, ShapeMesh.edgeIndices[i]);
            }

            gl.glEnd();
        }
    }
    
    @Override
    public final void drawOutlined(GL2 gl) {
        // A dirty panel draws black outlines to go with the white fill pass. Otherwise the current
        // colour is kept.
        if (model.dirty) {
            gl.glColor3f(0f, 0f, 0f);
        }

        if (model.symmetric) {
            gl.glPushMatrix();
            gl.glTranslated(0f, -0.5*model.totalWidth, 0f);

            drawLayerLines(gl);

            for (int i = 1; i<model.quanenorCount; i++) {
                gl.glTranslated(0f, model.totalSpan, 0f);
                drawLayerLines(gl);
            }
            gl.glPopMatrix();
        } else {
            drawLayerLines(gl);
        }
    }

    @Override
    public final void rotate(double xAngle, double defaultAngle) {
        if (model.pallet != null) {
            model.pallet.angle = xAngle;
            model.pallet.defaultAngle = defaultAngle;
        }

        interactor.setRotation(xAngle, defaultAngle);
    }
     
}
