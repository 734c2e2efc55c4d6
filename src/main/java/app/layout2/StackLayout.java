package app.layout2;

import java.util.ArrayList;
import java.util.Arrays;

import app.lanbelor.PanelModel;
import app.design.PalletDesigner;
import pressure.PressureSolver;

/** 
 * Places the Vertex nodes of a stack, either directly by ply count or by
 * alternating interlocked support layers.
 */
public final class StackLayout{

	public double span, extent, maxValue;
	private double baseOffset;
	public boolean reversed, hasBounds;
	private PanelModel config;
	public Vertex[] firstNodes, secondNodes;

	/**
	 * Constructs a new StackLayout for a designer.
	 * 
	 * @param designer Instance representing the pallet and layout for these loads.
	 * @param heavy True to skip the interlocked support handling.
	 * @param minWeight First weight bound passed to placement.
	 * @param maxWeight Second weight bound passed to placement.
	 * @param slots Vertex nodes to place when not interlocking.
	 * @param weights Vertex nodes resolved across the stack span, or null.
	 * @param firstSupports First set of Vertex nodes.
	 * @param secondSupports Second set of Vertex nodes.
	 */
	public StackLayout(
		PalletDesigner designer, boolean heavy, double minWeight, double maxWeight,
		ArrayList slots, ArrayList weights, Vertex[] firstSupports, Vertex[] secondSupports		
	){
		Vertex[] supports, lower, upper, sorted, swap;
		Vertex pair;
		ArrayList alpha, data;
		PressureSolver solver;
		double spacing, offset, gain, depthRadius, areaRadius, areaSpan,
			baseRadius, cornerRadius, diameter;
		int i, top, run, stories, plies, found;
		boolean[] checks;
		
		span = extent = maxValue = 0.0;
		reversed = false;
		config = designer.resetPallet();
		firstNodes = firstSupports;
		secondNodes = secondSupports;
		// One load per stack gives zero stories and zero span, so no weights are resolved and
		// hasBounds stays false. Three loads of height 1.2 give a span of 2.4.
		stories = designer.getLoadsPerStack() - 1;
		span = designer.getTotalHeight() * stories;
		if(stories > 0 && weights != null){
			hasBounds = true;
			alpha = new ArrayList();
			data = weights;
			// Every segment is collected before the solver is built, and only then is each node
			// resolved against it.
			for(i = 0; i < data.size(); i++)
				((Vertex)data.get(i)).collectSegmentsB(alpha);
			solver = new PressureSolver(minWeight, maxWeight, 0.0, 0.0, alpha);
			for(i = 0; i < data.size(); i++)
				((Vertex)data.get(i)).applySolverB(span, solver);
		}
		supports = designer.getSupportPieces();
		if(heavy || supports == null){
			spacing = config.getSpacing();
			plies = config.getPlyCount();
			// Spacing 0.15 with 4 plies gives a base offset of 0.6 and a starting extent of 0.45.
			baseOffset = spacing * plies;
			extent = baseOffset - spacing;
			if(weights != null && weights.size() != 0){
				sorted = new Vertex[weights.size()];
				weights.toArray(sorted);
				// The weights are sorted by Vertex's natural order so that binarySearch below can
				// find slots that also appear among them.
				Arrays.sort(sorted);
				for(i = 0; i < slots.size(); i++){
					pair = (Vertex)slots.get(i);
					found = Arrays.binarySearch(sorted, pair);
					if(found < 0)
						pair.solveA(baseOffset, span, minWeight, maxWeight);
					else {
						pair.solveWeighted(
							minWeight, maxWeight, baseOffset, span, sorted[found]
						);
						extent = Math.max(extent, pair.totalWeight);
					}
				}
			} else {
				for(i = 0; i < slots.size(); i++){
					pair = (Vertex)slots.get(i);
					pair.solveScaled(plies, spacing, 0.0, minWeight, maxWeight);
				}
			}
		} else {
			checks = designer.getInterlockFlags();
			top = checks.length - 1;
			if(1 < checks.length)
				reversed = checks[1];
			// checks must hold at least one flag. The last flag decides which support set starts
			// as the lower layer.
			if(checks[top]){
				lower = Vertex.copyAndSort(supports);
				upper = Vertex.copyAndSort(firstSupports);
			} else {
				lower = Vertex.copyAndSort(firstSupports);
				upper = Vertex.copyAndSort(supports);
			}
			run = countRun(top, checks);
			spacing = config.getSpacing();
			offset = run * spacing;
			if(weights != null && weights.size() != 0)
				for(i = 0; i < lower.length; i++)
					lower[i].resetWeighted(span, offset);
			else
				for(i = 0; i < lower.length; i++)
					lower[i].resetState(offset);
			Arrays.sort(upper);
			Arrays.sort(lower);
			depthRadius = 0.5 * config.getDepth();
			areaRadius = 0.5 * config.getArea();
			areaSpan = 0.5 * config.getArea();
			baseRadius = 0.5 * config.getBase();
			cornerRadius = 0.5 * config.getCorner();
			diameter = 2.0 * Math.max(Math.max(depthRadius, areaSpan), areaRadius);
			// Each pass uses one run of equal flags, working down from the top, while flags remain
			// below that run. Flags {F, F, T, T, T} start with a run of 3 at index 4. The next
			// pass moves to index 1 with a run of 2, whose offset is applied before the loop ends.
			while(run <= top){
				Vertex.clipPairs(
					depthRadius, areaRadius, areaSpan, baseRadius, cornerRadius, diameter,
					lower, upper
				);
				for(i = 0; i < lower.length; i++)
					lower[i].flushSegments();
				run = countRun(top -= run, checks);
				offset = run * spacing;
				for(i = 0; i < upper.length; i++){
					gain = upper[i].advance(offset);
					// maxValue starts at zero, so negative gains never change it.
					if(maxValue < gain)
						maxValue = gain;
				}
				// The upper layer becomes the lower one for the next pass
				swap = lower;
				lower = upper;
				upper = swap;
			}
			for(i = 0; i < lower.length; i++)
				extent = Math.max(extent, lower[i].applyToParent(span));
			extent -= spacing;
		}// end support handling
	}// end StackLayout()
	
	/**
	 * Determines the total count of layers including the one at the given
	 * index that share its flag, counting downward until the flag changes.
	 * 
	 * @param index Index of the layer to start searching from.
	 * @param checks Interlocking setup for a layout.
	 * @return The number of layers sharing that flag.
	 */
	private static int countRun(int index, boolean[] checks){
		int i, count;
		boolean lean;
		
		count = 1;
		lean = checks[index];
		i = index;
		// Setting i to 0 stops the count at the first differing flag, so index 0 always gives 1.
		// For {T, F, F} at index 2 the result is 2.
		while(i > 0){
			i--;
			if(lean == checks[i])
				count++;
			else
				i = 0;
		}
		return count;
	}
}// end class StackLayout
