package ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import app.stringer.Durability;

/** Fastener descriptions and the fastener report's request rule. */
class DurabilityModelTest {

	@Test
	void theReportWaitsForTheShearForceAndWithdrawalFollowsThePenetration() {
		Durability.reset();
		// The minimum fastener has no shear force, so the report asks for the information.
		assertNotNull(Durability.checkFastenerRequest(false, Durability.fastenerInfo()));
		for (DurabilityModel model : Durability.getGroups()) {
			if (model != null) assertNull(model.describe(0.12, 3.0, 2.5, 125.0, 90.0, ""));
		}
		assertNull(Durability.checkFastenerRequest(false, Durability.fastenerInfo()));
		// 125 lbf at the reference 1.25 in, driven 2.5 in.
		assertEquals(250.0, Durability.getGroups()[0].withdrawalIndex(), 1e-9);
	}

	@Test
	void refusesAPenetrationLongerThanTheFastener() {
		DurabilityModel model = new DurabilityModel("Top Fasteners", 0.12, 2.0);
		assertNotNull(model.describe(0.12, 2.0, 2.5, 125.0, 90.0, ""));
		assertEquals(DurabilityModel.REFERENCE_PENETRATION, model.getPenetration(), 1e-9);
	}
}
