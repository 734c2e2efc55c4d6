package app.vellano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The elastic pressure panels open and save sessions through these filters: an .ep file written
 * to disk must be offered back, whatever the case of its extension.
 */
class SessionFileFilterTest {

	@Test
	void offersElasticPressureSessionsOnly(@TempDir Path dir) throws Exception {
		File session = Files.writeString(dir.resolve("stack.EP"), "session").toFile();
		File other = Files.writeString(dir.resolve("stack.ep.bl"), "session").toFile();
		SessionFileFilter simple = new SessionFileFilter(null, "ep", "Elastic Pressure File");
		SessionFileFilter2 walled = new SessionFileFilter2(null, "ep", "Elastic Pressure File");

		assertTrue(simple.accept(session));
		assertTrue(walled.accept(session));
		assertFalse(simple.accept(other));
		assertFalse(walled.accept(other));
		assertTrue(simple.accept(dir.toFile()));
		assertEquals("Elastic Pressure File", walled.getDescription());
	}
}
