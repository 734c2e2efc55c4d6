/*
 * Draws a DeckPanel's boards in OpenGL and sizes the box the view is fitted to. A constructor
 * builds a box mesh from the wood dimensions or the deck model, runs computeBounds and creates the
 * ModelController with edge labels. refreshSelection later swaps between that plain box and a
 * larger cachedValues box when a map is chosen in mapCombo. drawFilled and drawOutlined draw the
 * surfaces and edges of every board plus the extra items, repeating them per copy when the panel
 * is wood.
 */
package app.deck;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.Iterator;

import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.PanelModel;
import app.lanbelor.RectangularSolid;
import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;
import app.layout.CubeTopology;
import app.layout.Renderable;
import app.layout.Renderable2;
import app.layout.ShapeMesh;
import app.layout2.Cluster;
import app.layout2.SceneSampler;
import app.layout2.Vertex;
import app.pallet3.BoardSettings;
import format2.Millimeter;
import format2.Pressure;

final class ModelRenderer implements Renderable {
    /**
     * The flag chooses which ModelController constructor runs; only the true branch creates and
     * installs a ModelMouseAdapter. Wood uses widthY, widthX and spacing as the box width, length
     * and height, while other models use the deck model's sizes.
     */
    ModelRenderer(DeckPanel panel, boolean bool) {
        offset = 0.0D;
        columnLabels = null;
        model = panel;
        if (model.isWood) {
            model.tempValues =
                ShapeMesh.buildBox(model.widthY, model.widthX, model.spacing);
            offset = -0.5D * model.spacing;
            // The five labels follow the dimension edges: index 0 height, 1 length, 2 width, then
            // 3 repeats the length and 4 the width.
            columnIndices = CubeTopology.dimensionEdges;
            if (columnLabels == null) {
                columnLabels = new String[5];
                columnLabels[0] = Millimeter.formatWithDigits(model.spacing, 0, 3);
                columnLabels[1] = Millimeter.formatWithDigits(model.widthX, 0, 3);
                columnLabels[2] = Millimeter.formatWithDigits(model.widthY, 0, 3);
                columnLabels[3] = columnLabels[1];
                columnLabels[4] = Millimeter.formatWithDigits(model.widthY, 0, 3);
            }
        } else {
            double height = model.deckModel.getHeight(true);
            offset = -0.5D * height;
            double length = model.deckModel.getLength(true);
            double width = model.deckModel.getWidth(true);
            model.tempValues = ShapeMesh.buildBox(width, length, height);
            columnIndices = CubeTopology.dimensionEdges;
            if (columnLabels == null) {
                columnLabels = new String[5];
                columnLabels[0] = Millimeter.formatWithDigits(height, 0, 3);
                columnLabels[1] = Millimeter.formatWithDigits(length, 0, 3);
                columnLabels[2] = Millimeter.formatWithDigits(width, 0, 3);
                columnLabels[3] = columnLabels[1];
                columnLabels[4] = Millimeter.formatWithDigits(width, 0, 3);
            }
        }
        // computeBounds runs before workValues is set, and may rebuild cachedValues and rewrite
        // offset. The controller below is still built on tempValues, the plain box.
        computeBounds();
        model.workValues = model.tempValues;
        if (bool) {
            interactor = new ModelController(model, model.workValues, this);
        } else {
            interactor = new ModelController(model, this, model.workValues);
        }
        model.selection = interactor;
        interactor.setPickIds(false, columnIndices, columnLabels);
    }

    /**
     * Builds the plain deck box and labels only the length and width footprint edges. It installs
     * a controller without a mouse adapter and passes pickIds to setSelection with the fixed first
     * argument 14.
     */
    ModelRenderer(DeckPanel panel, int[] pickIds) {
        boolean flag = true;
        offset = 0.0D;
        columnLabels = null;
        model = panel;
        double height = model.deckModel.getHeight(flag);
        offset = -0.5D * height;
        double length = model.deckModel.getLength(flag);
        double width = model.deckModel.getWidth(flag);
        model.workValues = ShapeMesh.buildBox(width, length, height);
        columnIndices = CubeTopology.footprintEdges;
        if (columnLabels == null) {
            columnLabels = new String[5];
            columnLabels[0] = "";
            columnLabels[1] = "Length";
            columnLabels[2] = "Width";
            columnLabels[3] = "";
            columnLabels[4] = "";
        }
        interactor = new ModelController(model, this, model.workValues);
        model.selection = interactor;
        interactor.setSelection(14, pickIds, false, columnIndices, columnLabels);
    }

    final void applyVisibility(boolean b) {
        interactor.updateLabels(b);
    }

    final void reset() {
        interactor.resetView();
    }

    /**
     * Any map index above 0 recomputes cachedValues and fits the view to it; index 0 returns to
     * the plain box. Edge labels show only at index 0.
     */
    final void refreshSelection() {
        boolean flag = false;
        if (model.mapCombo.getSelectedIndex() > 0) {
            flag = true;
        }
        if (flag) {
            computeBounds();
            interactor.loadData(model.cachedValues);
        } else {
            interactor.loadData(model.tempValues);
        }
        interactor.updateLabels(!flag);
    }

    /**
     * Sizes cachedValues to cover both the deck and the sampler's extents, and nothing is rebuilt
     * without a sampler. Height starts at the deck height plus 1.2 and then grows with the
     * overlay. Map 3 adds twice drawScale, a corrugated box or rectangular solid adds twice its
     * height, and anything else adds another 1.2.
     */
    private void computeBounds() {
        // offset briefly holds the deck height. It is halved and negated only when a quanenor is
        // selected; otherwise nothing is rebuilt.
        offset = model.deckModel.getHeight(true);
        double totalHeight = offset + 1.2D;
        if (model.sampler != null) {
            PanelModel panelModel = model.document.resetPallet();
            double length = model.deckModel.getLength(true);
            double[] extents = model.sampler.getExtents(panelModel);
            // Each horizontal size is the larger of the deck's size and the sampled span. A deck
            // length of 1200 with extents -700 and 700 gives 1400.
            double maxLength = Math.max(length, extents[1] - extents[0]);
            double width = model.deckModel.getWidth(true);
            double[] offsets = model.sampler.getOffsets(panelModel);
            double maxWidth = Math.max(width, offsets[1] - offsets[0]);
            if (model.mapCombo.getSelectedIndex() == 3) {
                // Map 3 scales the pressure floors to 0.33 of the larger footprint side. With
                // 1400, drawScale is about 462 and the box grows by about 924.
                model.drawScale = (float)(0.33D * Math.max(maxWidth, maxLength));
                totalHeight += 2.0F * model.drawScale;
                Vertex[][] supports = new Vertex[2][];
                double[] hits = model.sampler
                                              .computeNormals(model.document, model.data, model.halfAssemblyLength, model.drawScale, supports);
                // hits[1] is the value shown as the maximum uniform compression. Zero selects the
                // no-center-support message and clears the value, while a negative hits[0]
                // replaces the title with the dark gray warning.
                if (hits[1] == 0.0D) {
                    model.pressureTitleLabel.setText(
                        "Lack of center support for all " + panelModel.getUnitText() + " prevents pressure computations.");
                    model.uniformLabel.setText("");
                } else {
                    String pressureText;
                    model.uniformLabel.setText(pressureText = Pressure.formatAuto(hits[1]));
                    if (hits[0] < 0.0D) {
                        model.pressureTitleLabel.setText("Uniform compression values in dark gray areas are problematic!");
                    } else {
                        model.pressureTitleLabel.setText("Maximum Uniform Compression = " + pressureText);
                    }
                }
                // The two support arrays filled by computeNormals are kept for the floor pass in
                // drawScene.
                model.supportsA = supports[0];
                model.supportsB = supports[1];
                model.updateSidePanel();
                model.canvas.updateUI();
            } else if ((panelModel instanceof CorrugatedBoxPanel)
                       || (panelModel instanceof RectangularSolid)) {
                totalHeight += 2.0D * panelModel.getHeight();
            } else {
                totalHeight += 1.2D;
            }
            offset *= -0.5D;
            model.cachedValues = ShapeMesh.buildBox(maxWidth, maxLength, totalHeight);
        }
    }

    /**
     * Draws one copy of the deck. It makes three passes over all boards (surfaces, rounded parts
     * under faceStyle, details under detailStyle), then draws the markers, the overlay for the
     * chosen map, the extra items and, for wood, the ptsA faces.
     */
    private void drawScene(GL2 gl) {
        for (int i = 0; i < model.boards.length; i++) {
            model.boards[i]
            .drawSurfaces(!model.hasSelection, model.boardBounds, gl);
        }
        float[] sines = new float[9];
        // circleSines fills the nine-entry sines array and returns a second array, and both are
        // passed to every board's rounded pass.
        float[] cosines = ShapeMesh.circleSines(sines);
        BoardSettings.faceStyle.apply(gl);
        for (int i = 0; i < model.boards.length; i++) {
            model.boards[i].drawRounded(model.ptsB, sines, cosines, gl);
        }
        BoardSettings.detailStyle.apply(gl);
        for (int i = 0; i < model.boards.length; i++) {
            model.boards[i].drawDetails(model.ptsB, gl);
        }
        if (model.isCurrentMode) {
            AnalysisSettings.drawMarkers(true, model.positions, model.boardBounds[3],
                               model.boardBounds[2], model.hasSelection, gl);
        }
        if (model.sampler != null) {
            int selectedIndex;
            // Map 1 draws supports, 2 draws clusters and 3 draws pressure floors; index 0 draws no
            // overlay.
            if ((selectedIndex = model.mapCombo.getSelectedIndex()) == 1) {
                model.supportObject.draw(model.data, model.sampler, model.halfAssemblyLength,
                                       gl);
            } else if (selectedIndex == 2) {
                Cluster.draw(model.sampler, model.halfAssemblyLength, gl);
            } else if (selectedIndex == 3) {
                // When the sampler's isUpdated is false, computeBounds is rerun first, refreshing
                // supportsA, supportsB and drawScale before the floors are drawn.
                if (!model.sampler.isUpdated) {
                    computeBounds();
                }
                SceneSampler.drawFloors(model.supportsA, model.supportsB, model.drawScale,
                                         model.halfAssemblyLength, gl);
            }
        }
        for (Renderable2 item : (ArrayList<Renderable2>) model.extraItems) {
            item.drawFilled(gl);
        }
        if (model.isWood) {
            gl.glColor3f(0.6F, 0.6F, 0.8F);
            ShapeMesh.drawFaces(model.ptsA, gl);
        }
    }

    @Override
    public final void drawFilled(GL2 gl) {
        // A restricted panel clears the view first, and a selection switches the fill color to
        // white.
        if (model.restricted) {
            PalletDesigner.clearView(gl);
        }
        if (model.hasSelection) {
            gl.glColor3f(1.0F, 1.0F, 1.0F);
        }
        // Wood draws variant copies stacked along y, starting at minus half the spacing and
        // stepping by pitch. Variant 3 with pitch 100 and spacing 40 places copies at -20, 80 and
        // 180, and a variant of 1 or less draws one copy. The push and pop keep these translations
        // from leaking.
        if (model.isWood) {
            gl.glPushMatrix();
            gl.glTranslated(0.0D, -0.5D * model.spacing, 0.0D);
            drawScene(gl);
            for (int i = 1; i < model.variant; i++) {
                gl.glTranslated(0.0D, model.pitch, 0.0D);
                drawScene(gl);
            }
            gl.glPopMatrix();
        } else {
            drawScene(gl);
        }
    }

    /**
     * All board edges go into one GL_LINES batch; the extra items then draw their outlines after
     * glEnd, outside that batch.
     */
    private void drawLines(GL2 gl) {
        // Each drawEdges emits vertex pairs into a single batch.
        gl.glBegin(GL2.GL_LINES);
        for (int i = 0; i < model.boards.length; i++) {
            model.boards[i].drawEdges(!model.hasSelection, model.boardBounds, gl);
        }
        gl.glEnd();
        Iterator<Renderable2> items = model.extraItems.iterator();
        Renderable2 item;

        while (items.hasNext()) {
            item = items.next();
            item.drawOutlined(gl);
        }
        if (model.isWood) {
            gl.glColor3f(0.8F, 0.8F, 0.8F);
            gl.glBegin(GL2.GL_LINES);
            // Each edgeIndices entry is an offset into ptsA where a vertex's three coordinates
            // start, and under GL_LINES consecutive pairs form the wood box edges.
            for (int i = 0; i < ShapeMesh.edgeIndices.length; i++) {
                gl.glVertex3dv(model.ptsA, ShapeMesh.edgeIndices[i]);
            }
            gl.glEnd();
        }
    }

    @Override
    public final void drawOutlined(GL2 gl) {
        // Mirrors drawFilled, but draws in black when a board is selected and has no restricted
        // check.
        if (model.hasSelection) {
            gl.glColor3f(0.0F, 0.0F, 0.0F);
        }
        if (model.isWood) {
            gl.glPushMatrix();
            gl.glTranslated(0.0D, -0.5D * model.spacing, 0.0D);
            drawLines(gl);
            for (int i = 1; i < model.variant; i++) {
                gl.glTranslated(0.0D, model.pitch, 0.0D);
                drawLines(gl);
            }
            gl.glPopMatrix();
        } else {
            drawLines(gl);
        }
    }

    @Override
    public final void rotate(double angleX, double angleY) {
        // The angles are stored in BoardSettings' static fields, shared beyond this renderer,
        // before the controller applies them.
        BoardSettings.viewAngleX = angleX;
        BoardSettings.viewAngleY = angleY;
        interactor.setRotation(angleX, angleY);
    }

    private double   offset;
    /**
     * Edge set handed to the controller: dimension edges for the full box, or footprint edges from
     * the second constructor.
     */
    private int[]    columnIndices;
    private String[] columnLabels;
    private ModelController interactor;
    private DeckPanel       model;
}
