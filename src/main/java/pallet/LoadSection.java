/*
 * Holds one analyzed load section of a PalletAnalysis. The constructor copies a case's
 * measurements and applies the owner's load factor. PalletAnalysis.add then fills members, the
 * scaled values and scales. After that, capacityValues reduces them to a capacity, a largest load
 * and the index of the controlling limit. The owner's palletType decides which members and
 * measurements take part.
 */
package pallet;

final class LoadSection {
    final PalletAnalysis owner;
    double shearCapacity;
    double adjustedCapacity;
    double designLoad;
    double baseValue;
    double scaledBase;
    double startY;
    double scaledStartY;
    double endX;
    double scaledEndX;
    double endY;
    double scaledEndY;
    
    /**
     * Set by PalletAnalysis.add after construction, and capacityValues reads elements 0 and 1, so
     * capacityValues must not run before add has set it.
     */
    double [] scales;

    LoadSection(PalletAnalysis pallet, double designLoad, AnalysisResult l) {
        this.owner = pallet;
        this.designLoad = 2.33;
        this.scaledBase = 0.0;
        this.startY = 0.0;
        this.scaledStartY = 0.0;
        this.endX = 0.0;
        this.scaledEndX = 0.0;
        this.endY = 0.0;
        this.scaledEndY = 0.0;
        this.scales = null;
        this.members = new Bounds[5];
        
        this.analysisCase = l;
        this.designLoad = designLoad;
        this.baseValue = l.getStartX();
        // The first Y measurement is read only for pallet types above 3, and the second only for
        // types above 4; otherwise they stay 0.0.
        if (3 < owner.palletType)
            this.startY = l.getStartY();
        // Example: a count of -10 gives a shear capacity of 10.
        this.shearCapacity = java.lang.Math.abs(l.getCount());
        this.adjustedCapacity = shearCapacity;
        
        // assign designLoad multiplier.
        if (2.0 < this.designLoad)
            this.adjustedCapacity *= owner.loadFactor;
        else
            this.adjustedCapacity *= 1.32;
        this.endX = l.getEndX();
        if (4 < owner.palletType)
            this.endY = l.getEndY();
    }
    
    AnalysisResult analysisCase;
    /**
     * Five slots handed to analysisCase.computeWith by PalletAnalysis.add; capacityValues reads
     * slots 0 and 1 always, slot 3 for types 4 and 5, and slot 4 for type 5.
     */
    Bounds [] members;

    /**
     * Stores the magnitude of value in results[1] when it exceeds the current one, keeping a
     * running maximum of absolute loads.
     */
    private static void clampValue(double value, double [] results) {
        double postiveValue = Math.abs(value);
        if (Math.abs(results[1]) < postiveValue)
            results[1] = postiveValue;
    }
    
    /**
     * Returns the capacity, the largest scaled load and the index of the controlling limit,
     * the first two multiplied by the scales.
     * @return
     */
    final double [] capacityValues() {
        double [] results = new double[3];
            results[0] = members[1].best;
            results[1] = Math.abs(scaledEndX);
            results[2] = 1.0;
            // Strict comparisons mean an earlier limit wins a tie; the indices 0 to 3 select the
            // labels in PalletAnalysis.loadLabels.
            if (members[0].best < results[0]) {
                results[0] = members[0].best;
                results[2] = 0.0;
            }
            clampValue(scaledBase, results);
            if (4 == owner.palletType) {
                if (members[3].best < results[0]) {
                    results[0] = members[3].best;
                    results[2] = 2.0;
                }
                clampValue(scaledStartY, results);
            } else if (5 == owner.palletType) {
                if (members[4].best < results[0]) {
                    results[0] = members[4].best;
                    results[2] = 2.0;
                }
                clampValue(scaledStartY, results);
                if (members[3].best < results[0]) {
                    results[0] = members[3].best;
                    results[2] = 3.0;
                }
                clampValue(scaledEndY, results);
            }
            // A fresh array is returned on every call, so callers may change it without touching
            // the section.
            results[0] *= scales[0];
            results[1] *= scales[1];
        return results;
    }
}
