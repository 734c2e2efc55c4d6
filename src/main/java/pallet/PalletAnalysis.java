/*
 * Gathers load sections for numbered analysis cases into eleven slots and reports capacities from
 * them. add picks a design load per case number, builds and scales a LoadSection, and keeps the
 * lower-capacity section per slot. order then copies sections between slots, and summarize lists
 * occupied slots. The capacity methods, span and labels read capacityValues from slots 0 to 8.
 * LoadSection reads loadFactor and palletType back from this object, so the constructor must set
 * them before any add call.
 */
package pallet;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import format2.UnitField;
import geom.FontFactory;
import app.geometry.WrapPanel;
import app.pallet2.PalletTerms;
import app.pallet2.Term;
import app.gui.LoadScreenHelper;
import app.pallet3.PalletDesignPanel;
import app.lanbelor.PanelModel;
import solver.BlockLayout;
import app.license.AppUtils;

/**
 * Holds the load sections of a pallet analysis and builds the capacity labels from them.
 */
public final class PalletAnalysis implements CapacityAnalyzer {
	// labels of the controlling limit, indexed by the third capacity value.
	private static Term [] loadLabels = {
		PalletTerms.TopQuanenor,
		PalletTerms.TopStringer,
		PalletTerms.BottomQuanenor,
		PalletTerms.BottomStringer,
	};
	
	private static Term canSupportMessage = Term.create(
			"The pallet CAN support the load above it.  Caution you may be overdesigned.", null);
	private static Term cannotSupportMessage = Term.create(
			"Warning: The pallet CANNOT support the load above it.  Please redesign.", null);
	
	private LoadSection [] sections;
	
	/**
	 * Example: deckFactor 0.5 gives 1.0 + 1.28*0.5 = 1.64.
	 */
	double loadFactor;

	private boolean bearingFlag;
	private double squareFactor;
	private PanelModel palletModel;
	private boolean overdesignFlag;
	
	private UnitField loadText = new UnitField("");
	private UnitField capacityText = new UnitField("");
	
	/**
	 * Looked up from BlockLayout.boardGroupSizes by arrangement index; values 4 and 5 enable the
	 * extra limits in LoadSection.capacityValues.
	 */
	int palletType = 0;
	private PalletDesignPanel settings;
	
	public PalletAnalysis(
	    double deckFactor,
	    boolean useBearing,
	    PanelModel palletModel,
	    PalletDesignPanel settings,
	    double [] top_pallet_width,
	    double [] rackDepth
		) {
		this.sections = new LoadSection[11];
		this.settings = settings;
		loadText.setDisplayDecimals(0,0);
		loadText.setScale(.453592);  // kg conversion and rounding
        capacityText.setDisplayDecimals(0,2);
        capacityText.setScale(25.4);  // mm conversion
		this.bearingFlag = useBearing;
		this.palletModel = palletModel;
		this.loadFactor = 1.0 + 1.28*deckFactor;

		// Example: deckFactor 0.5 gives 1.25; passed to computeWith for each new section.
		this.squareFactor = 1.0 + deckFactor*deckFactor;
		
		this.palletType = BlockLayout.boardGroupSizes[settings.getArrangementIndex()];
		this.overdesignFlag = settings.singleUseCheck2.isSelected();
	}
	
	/**
	 * Uses shortBlockRow as both case and section number with override true, so a repeated row
	 * replaces its section only when the new capacity is lower.
	 */
	public final void add(boolean shortPallet, int shortBlockRow, WrapPanel band, AnalysisResult limiter) {
		add(true, shortBlockRow, shortBlockRow, band, limiter);
	}
	
	public final void add(boolean override, int caseNumber, int sectionNumber, WrapPanel band, AnalysisResult limiter) {
		// Set to 1 for cases 1, 12 and 17, which trims member limits by 0.8 instead of 1.0.
		int loadSizeTestCase = 0;
		// Case numbers without a branch keep 2.33.
		double barrierLoad = 2.33;

		int replacementNumber = settings.getArrangementIndex();

		switch(caseNumber) {
			case 1:
			case 12:
				barrierLoad = 2.297;
				loadSizeTestCase = 1;
				break;
				
			case 17:
				barrierLoad = 4.524;
				loadSizeTestCase = 1;
				break;

			case 3:
			case 14:
			case 19:
				barrierLoad = 1.9;
				break;

			case 2:
			case 13:
			case 18:
				barrierLoad = overdesignFlag ? 2.5 : 3.0;
				break;

			case 6:
			case 20:
				barrierLoad = 1.1;
				break;

			case 7:
			{
				barrierLoad = overdesignFlag ? 2.5 : 3.0;
				// Blends two design loads by the first two returned weights; example: weights 0.5
				// and 0.5 without the overdesign flag give 2.297*0.5 + 3.0*0.5 = 2.6485.
				double [] value = HueStrip.getLoadValues();
				barrierLoad = 2.297*value[0] + barrierLoad*value[1];
				break;
			}
				
			case 15:
			{
				barrierLoad = overdesignFlag ? 2.5 : 3.0;
				double [] value = HueStrip.getLoadValues();
				barrierLoad = 1.9*value[0] + barrierLoad*value[1];
				break;
			}
			
			case 4:
			case 5:
				if (3 == replacementNumber) {
					barrierLoad = overdesignFlag ? 1.8 : 2.4;
				} else
					barrierLoad = overdesignFlag ? 1.54 : 1.9;
				break;
		}
		
		// Design loads above 2.0 apply loadFactor to the section's capacity, while 1.9, 1.8, 1.54
		// and 1.1 apply 1.32 instead.
		LoadSection fixedLoadSection = new LoadSection(this, barrierLoad, limiter);
		LoadSection section = fixedLoadSection;
		
		section.analysisCase.computeWith(squareFactor, section.designLoad, section.adjustedCapacity,
				section.members);
		double xRatio = loadSizeTestCase == 0 ? 1.0 : .8;
		// Threaded through scaleAndCap for each non-null member; if computeWith leaves every slot
		// null it stays Float.MAX_VALUE.
		double smallestMultiplier = Float.MAX_VALUE;
		for (int loadLimit = 0; loadLimit < section.members.length; ++loadLimit)
			if (null != section.members[loadLimit])
				// trim each limit by the test size ratio.
				smallestMultiplier =
					section.members[loadLimit].scaleAndCap(xRatio, smallestMultiplier);

		// Example: multiplier 2, endX 5000 and shear capacity 10 give 1000; a zero count makes
		// these infinite or NaN.
		section.scaledEndX = (smallestMultiplier*section.endX)/section.shearCapacity;
		section.scaledBase = (smallestMultiplier*section.baseValue)/section.shearCapacity;
		section.scaledStartY = (smallestMultiplier*section.startY)/section.shearCapacity;
		section.scaledEndY = (smallestMultiplier*section.endY)/section.shearCapacity;
		// Must be set before capacityValues runs in the comparison below.
		section.scales = band.getFilmFactors(bearingFlag, caseNumber, palletModel);
		
		// cap out at the maximum available capacity.
		double availableCapacity = limiter.limit;
		
		if (null != fixedLoadSection.members[3])
			fixedLoadSection.members[3].capAt(availableCapacity);

		// an occupied slot is only replaced by a section of lower capacity.
		if (null == sections[sectionNumber] || (override && section.capacityValues()[0]
				< sections[sectionNumber].capacityValues()[0]))
			sections[sectionNumber] = fixedLoadSection;
	}

	/**
	 * Entries are read as (target, source) pairs and need an even length; pairs run in order, so a
	 * later pair sees earlier copies, and one LoadSection object can fill several slots.
	 */
	public final void order(int [] entries) {
		for (int rowCursor = 0; rowCursor < entries.length; rowCursor += 2) {
			// fill a vacant slot, or replace it by a source section of higher capacity.
			int sectionIndex = entries[rowCursor];
			LoadSection sectionB = sections[entries[rowCursor + 1]];
			
			if (null == sections[sectionIndex])
				sections[sectionIndex] = sectionB;
			else if (null != sectionB && sectionCapacity(sectionIndex) < sectionB.capacityValues()[0])
				sections[sectionIndex] = sectionB;
		}
	}

	/**
	 * Stays null until summarize finds an occupied slot.
	 */
	public int [] supports = null;
	
	public final void summarize() {
        // Scans only slots 1 to 8; example: slots 1, 4 and 5 occupied give {1, 4, 5}.
        int [] entries = new int[9];
        int entriesCount = 0;
        for (int runSection = 1; runSection < entries.length; ++runSection) {
            if (null != sections[runSection])
                entries[entriesCount++] = runSection;
        }
        if (0 < entriesCount)
            this.supports = AppUtils.cloneIntsPrefix(entriesCount, entries);
	}

	/**
	 * Answer the shear ratio of section 4, scaled by the band's factors.
	 * @param band
	 * @return the ratio, or zero when section 4 was not analyzed
	 */
	public final double capacity(WrapPanel band) {
		double calculatedShearRatio = 0.0;
		boolean updatedSized = 4 < sections.length;
		if (updatedSized) {
			LoadSection section2 = sections[4];
			if (null != section2) {
				double [] bottomBoardValueOriginal = section2.capacityValues();
				// Divides out the scaled base load and replaces the section's own scale ratio with
				// the band's factors for case 4; a zero scaled base gives infinity.
				double bottomCapacity =
					bottomBoardValueOriginal[0]/section2.scaledBase;
				double [] scales = band.getFilmFactors(bearingFlag, 4, palletModel);
				calculatedShearRatio =  (bottomCapacity*scales[0])/scales[1];
			}
		}
		return calculatedShearRatio;
	}
	
	/**
	 * Double.MAX_VALUE for an empty or out-of-range slot lets minimum searches pass over it.
	 */
	private double sectionCapacity(int sectionNumber) {
		double calculatedCapacity = Double.MAX_VALUE;
		if (sectionNumber < sections.length && null != sections[sectionNumber]) {
			calculatedCapacity = sections[sectionNumber].capacityValues()[0];
		}
		return calculatedCapacity;
	}
	
	/**
	 * Only the capacity element is scaled; the array is a fresh copy from capacityValues.
	 */
	private double [] scaledSection(double factor, int sectionNumber) {
		double [] scaledCapacity = null;
		if (null != sections[sectionNumber]) {
			scaledCapacity = sections[sectionNumber].capacityValues();
			scaledCapacity[0] *= factor;
		}
		return scaledCapacity;
	}
	
	/**
	 * Scale the capacities of sections 4 and 5 by the given width.
	 * @param width
	 * @return the scaled capacity values of sections 4 and 5, null where not analyzed
	 */
	private double [][] sectionPair(int width) {
		double [][] pair = new double[2][];

		// Example: width 3 gives factors 0.45 for section 4 and 0.675 for section 5; callers send
		// widths of 1 or less elsewhere, avoiding 1.35/0.
		if (2 == width) {
			pair[0] = scaledSection(0.6, 4);
			pair[1] = scaledSection(1.2, 5);
		} else {
			pair[0] = scaledSection(1.35/width, 4);
			pair[1] = scaledSection(1.35/(width - 1), 5);
		}
		return pair;
	}
	
	private static double minCapacity(double other, double [] capacityPair) {
		double returnedCapacity = other;
		if (null != capacityPair) {
			// reduce the result by the combination capacity.
			returnedCapacity = Math.min(other, capacityPair[0]);
		}
		return returnedCapacity;
	}
	
	@Override
	public final double capacity(boolean shortDeck, int supports) {
		double returnedCapacity;
		// With one support only section 4 counts, unscaled; otherwise the lower of scaled sections
		// 4 and 5, or Double.MAX_VALUE when neither exists.
		if (supports <= 1) {
			returnedCapacity = sectionCapacity(4);
		} else {
			double [][] pair = sectionPair(supports);
			returnedCapacity = minCapacity(minCapacity(Double.MAX_VALUE, pair[0]), pair[1]);
		}
		
		// iterate all other sections and find true minimum.
		for (int sectionCursor = 0; sectionCursor < 9; ++sectionCursor) {
			if (4 != sectionCursor && 5 != sectionCursor) {
				double iterationCapacity = sectionCapacity(sectionCursor);
				returnedCapacity = Math.min(returnedCapacity, iterationCapacity);
			}
		}
		return returnedCapacity;
	}

	@Override
	public final double setDesign(PalletDesignPanel settings) {
		// Section 3 counts only for short decks; otherwise the result is Double.MAX_VALUE, which
		// the labels show as not modeled.
		double capacity = sectionCapacity(3);

		if (Double.MAX_VALUE > capacity && !settings.isShortDeck()) {
			capacity = Double.MAX_VALUE;
		}
		return capacity; 
	}

	/**
	 * Find the greatest scaled load of any load section.
	 * @return
	 */
	@Override
	public final double span() {
		// Returns 0.0 when slots 0 to 8 are all empty.
		double largestCapacity = 0.0;
		for (int sectionCursor = 0; sectionCursor < 9; ++sectionCursor) {
			double sectionCapacity = 0.0;
			if (null != sections[sectionCursor]) {
				sectionCapacity = sections[sectionCursor].capacityValues()[1];
			}
			largestCapacity = Math.max(largestCapacity, sectionCapacity);
		}
		return largestCapacity;
	}
	
	@Override
	public final JLabel [] labels(boolean shortDeck, int caseNumber, int pairNumber, double totalLoad, double incrementMinimum) {
		// Slot 0 shows the capacity through loadText, slot 1 the largest load through
		// capacityText, and slot 2 the controlling limit.
		JLabel [] labels = new JLabel[3];
		double [] sectionCapacities = null;
		String shearDescription = null;
		if (3 == caseNumber) {
			if (null != sections[caseNumber]) {
				sectionCapacities = sections[caseNumber].capacityValues();
				double capacity = sectionCapacities[0];
				double multiplier = Double.MAX_VALUE/capacity;
				if (1.0 > multiplier) {
					sectionCapacities[1] *= multiplier;
					sectionCapacities[0] = Double.MAX_VALUE;
					shearDescription = FastenerAnalysis.TOP_FASTENER_TEXT.getLabel();
				}
			}
		} else if (5 == caseNumber) {
			// Case 5 shows whichever of sections 4 and 5 has the lower scaled capacity, falling
			// back to the other when one is null.
			double [][] pair = pairNumber <= 1
					? new double[][] { scaledSection(1.0, 4), null } : sectionPair(pairNumber);
			sectionCapacities = pair[0];
			if (null == sectionCapacities)
				sectionCapacities = pair[1];
			else if (null != pair[1] && pair[1][0] < sectionCapacities[0])
				sectionCapacities = pair[1];
		} else {
			if (null != sections[caseNumber])
				sectionCapacities = sections[caseNumber].capacityValues();
		}

		if (null == sectionCapacities) {
			for (int generation = 0; generation < labels.length; ++generation) {
				labels[generation] = new JLabel("Not Analyzed");
				JLabel label = labels[generation];
				label.setFont(LoadScreenHelper.fontPlain12.get());
				label.setHorizontalAlignment(SwingConstants.CENTER);
			}
			return labels;
		}
		
		boolean correctLoad = buildValueLabel(0, sectionCapacities, loadText, labels);
		// The non-short-circuit & makes sure both labels are built even when the first value is
		// not modeled.
		correctLoad = buildValueLabel(1, sectionCapacities, capacityText, labels) &
			correctLoad;
		
		JLabel shearLabel = new JLabel("");
		if (correctLoad) {
			// color the load label when the capacity is too low or at the minimum.
			int sectionIndex = 0;
			Color color = null;
			String tooltip = null;
			// Red marks a capacity below incrementMinimum; green marks one at or below the overall
			// minimum, meaning this section controls; other values keep the default color.
			if (sectionCapacities[sectionIndex] < incrementMinimum) {
				color = Color.RED;
				tooltip = cannotSupportMessage.getLabel();
			} else if (sectionCapacities[sectionIndex] <= capacity(shortDeck, pairNumber)) {
				color = new Color(51, 153, 0);
				tooltip = canSupportMessage.getLabel();
			}
			
			if (null != color) {
				labels[sectionIndex].setForeground(color);
				labels[sectionIndex].setToolTipText(tooltip);
			}
			if (null == shearDescription) {
				// The 0.2 offset keeps truncation from dropping an index such as 2.9999 to 2.
				int floated = (int) (0.2 + sectionCapacities[2]);
				shearDescription = loadLabels[floated].getLabel();
				
			}

			shearLabel = new JLabel(shearDescription);
			shearLabel.setHorizontalAlignment(SwingConstants.CENTER);
			
			shearLabel.setFont(FontFactory.getFont("Dialog", FontFactory.PLAIN, 12));
			
			shearLabel.setBackground(Color.white);
		}
		labels[2] = shearLabel;
		return labels;
	}

	/**
	 * Shows "not modeled" and returns false for Double.MAX_VALUE, infinity or NaN, since none of
	 * them compares below Double.MAX_VALUE.
	 */
	private static boolean buildValueLabel(int generation, double [] sectionCapacities, UnitField field, JLabel [] labels) {
		boolean validCapacity = Double.MAX_VALUE > sectionCapacities[generation];
		JLabel label;
		if (validCapacity) {
			field.resetValue(sectionCapacities[generation]);
			label = new JLabel(field.getFormattedValue());
		} else {
			label = new JLabel("not modeled");
		}

		label.setHorizontalAlignment(SwingConstants.CENTER);
		
		label.setFont(FontFactory.getFont("Dialog", FontFactory.PLAIN, 12));
		label.setBackground(Color.white);
		labels[generation] = label;
		return validCapacity;
	}
}
