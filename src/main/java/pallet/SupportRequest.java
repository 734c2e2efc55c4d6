package pallet;

import app.design.PalletDesigner;

/**
 * A case of a stringer pallet's analysis: as AnalysisRequest, with the stringer (inner or outer)
 * named first.
 */
public final class SupportRequest extends AnalysisRequest {

	public SupportRequest(boolean inner, int support, boolean mirrored, boolean bulge, PalletDesigner designer, int code) {
		super(support, inner, mirrored, bulge, designer, code);
	}
}
