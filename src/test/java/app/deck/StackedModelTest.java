/*
 * Builds a pallet design for a 12 x 10 box and hands StackedModel a proxy of the box panel. The
 * proxy answers getOption with a tile that records where the model view matrix places each box.
 * The stack is drawn once into an offscreen OpenGL context, and the recorded positions are checked
 * in drawing order.
 */
package app.deck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;

import app.design.PalletDesigner;
import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.PanelModel;
import app.layout.Renderable2;

/**
 * The stacked unit load of the 3D view: 12 x 10 boxes on a 48 x 40 pallet stand 4 along the length
 * (centres -18, -6, 6, 18) and 4 across it (-15, -5, 5, 15), and each layer stands one box height
 * above the one under it.
 */
class StackedModelTest {

	@Test
	void eachLayerPlacesTheBoxesOfTheLayoutOneBoxHeightHigher() {
		PalletDesigner designer = new PalletDesigner(null);
		designer.setLayout(designer.selectLayout("Box"));
		CorrugatedBoxPanel box = (CorrugatedBoxPanel) designer.resetPallet();
		box.outerWidthField.setValue(12.0);
		box.outerHeightField.setValue(10.0);
		// Notified and rebuilt after the box sizes are set, so the layouts are built from the 12 x
		// 10 box.
		designer.notifyPalletChanged();
		designer.rebuildLayouts();

		// Each box is drawn by a tile that notes where the model view has put it.
		List<double[]> placed = new ArrayList<double[]>();
		Renderable2 tile = new Renderable2() {
			public void drawFilled(GL2 gl) {
				double[] m = new double[16];
				gl.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, m, 0);
				// OpenGL matrices are column-major, so entries 12 to 14 hold the translation,
				// which is the box's place in x, y and z.
				placed.add(new double[] { m[12], m[13], m[14] });
			}

			public void drawOutlined(GL2 gl) {
			}
		};
		// Every call except getOption is forwarded to the box panel, so the stack sees the real
		// box with the recording tile swapped in.
		PanelModel material = (PanelModel) Proxy.newProxyInstance(PanelModel.class.getClassLoader(),
				new Class<?>[] { PanelModel.class },
				(p, method, args) -> method.getName().equals("getOption") ? tile : method.invoke(box, args));
		// The last two arguments match the two levels checked below, 0 and 9.5.
		StackedModel stack = new StackedModel(new LoadLayoutPanel(designer), material, 2, 9.5);

		GLProfile profile = GLProfile.getDefault();
		GLCapabilities caps = new GLCapabilities(profile);
		caps.setOnscreen(false);
		// A 16 x 16 offscreen drawable gives a GL context without a window on screen.
		GLOffscreenAutoDrawable drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, caps,
				null, 16, 16);
		drawable.addGLEventListener(new GLEventListener() {
			public void init(GLAutoDrawable d) {
			}

			public void dispose(GLAutoDrawable d) {
			}

			public void reshape(GLAutoDrawable d, int x, int y, int w, int h) {
			}

			public void display(GLAutoDrawable d) {
				GL2 gl = d.getGL().getGL2();
				gl.glMatrixMode(GL2.GL_MODELVIEW);
				// The matrix starts as identity, so the translations read by the tile come only
				// from the stack's own transforms.
				gl.glLoadIdentity();
				stack.drawFilled(gl);
			}
		});
		drawable.display();
		drawable.destroy();

		// 2 layers of 16 boxes give 32 placements.
		assertEquals(32, placed.size());
		int k = 0;
		// Expected drawing order: by layer, then x rising, then z falling from 15 to -15, with the
		// layer level in y.
		for (double level : new double[] { 0.0, 9.5 })
			for (double x : new double[] { -18.0, -6.0, 6.0, 18.0 })
				for (double z : new double[] { 15.0, 5.0, -5.0, -15.0 }) {
					double[] at = placed.get(k++);
					assertEquals(x, at[0], 1e-9);
					assertEquals(level, at[1], 1e-9);
					assertEquals(z, at[2], 1e-9);
				}
	}
}
