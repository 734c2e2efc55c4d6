package app.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.TraceGL2;

import org.junit.jupiter.api.Test;

class AnalysisSettingsTest {

	/** The block views' rail marks stand on the pallet's centre line, whatever height shift a stringer view left. */
	@Test
	void markersStandOnThePalletNotAtTheOriginShift() {
		AnalysisSettings.shiftOrigin(-24.0);
		final GLProfile profile = GLProfile.getDefault();
		final GLCapabilities caps = new GLCapabilities(profile);
		caps.setOnscreen(false);
		final GLOffscreenAutoDrawable drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, caps, null, 16, 16);
		final ByteArrayOutputStream trace = new ByteArrayOutputStream();
		drawable.display();
		drawable.getContext().makeCurrent();
		AnalysisSettings.drawMarkers(true, new double[] { -20.0, 20.0 }, -2.09375, 1.40625, false,
			new TraceGL2(drawable.getGL().getGL2(), new PrintStream(trace, true)));
		drawable.getContext().release();
		drawable.destroy();
		AnalysisSettings.shiftOrigin(0.0);
		final Matcher m = Pattern.compile("glVertex3d\\(<double> (\\S+), <double> (\\S+), <double> ([^)\\s]+)").matcher(trace.toString());
		int count = 0;
		for (; m.find(); count++) assertEquals(0.0, Double.parseDouble(m.group(3)), 1e-9, trace.toString());
		assertEquals(4, count);
	}
}
