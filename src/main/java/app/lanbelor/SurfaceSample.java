package app.lanbelor;

/*
Description: Holds one sample position of the bulk bag profile and its residual.
*/
final class SurfaceSample {
	// Description: The sample position
	double value;

	// Description: The residual at the sample position
	double residual;

	/*
	Description: Creates a sample at the given position
	Parameters:
	  x - the sample position
	  ellipseTotal - the value the residual is computed from
	  yRatio - the ratio applied to the squared position
	*/
	SurfaceSample(final BulkBag owner, final double x,
		final double ellipseTotal, final double yRatio) {
		value = x;
		// Positive inside the range and zero where yRatio times x squared equals ellipseTotal,
		// which is the section's edge.
		residual = ellipseTotal - yRatio * value * value;
	}
}
