package app.layout2;

import java.util.ArrayList;

import javax.swing.JCheckBox;

import app.lanbelor.PanelModel;

/**
 * A layout built by joining two PageLayouts, each of which is placed twice
 * about the origin.
 */
public final class MergedBlock implements Layout{

    private PageLayout first, second;
    private double width, height;
    private int count, selected;
    private Vertex[] nodes;
    private CoverCandidate[] contacts;
    private boolean horizontal;

	/**
	 * Constructs a new MergedBlock with a given orientation from two existing
	 * layouts.
	 * 
	 * @param horizontal True to place the layouts side by side, false to stack them.
	 * @param layA PageLayout to place at one end.
	 * @param layB PageLayout to place at the opposite end from layA.
	 */
    public MergedBlock(boolean horizontal, PageLayout layA, PageLayout layB){
    	count = selected = 0;
    	nodes = null;
    	contacts = null;
    	first = layA;
    	second = layB;
    	this.horizontal = horizontal;
    	// Side by side, the widths add and the taller half sets the height. The height is doubled
    	// because each half is placed again on the opposite side. Halves of 40x30 and 60x20 give
    	// 100 by 60.
    	if(horizontal){
    		width = first.getTotalWidth() + second.getTotalWidth();
    		height = Math.max(first.getTotalHeight(), second.getTotalHeight());
    		height *= 2.0;
    	} else {
    		// Stacked, the rule above is mirrored: halves of 40x30 and 60x20 give 120 by 50.
    		width = Math.max(first.getTotalWidth(), second.getTotalWidth());
    		width *= 2.0;
    		height = first.getTotalHeight() + second.getTotalHeight();
    	}
    	// Each half is placed twice, so the combined count doubles: halves of 3 and 5 cells give
    	// 16 nodes.
    	count = first.cellCount() + second.cellCount();
    	count <<= 1;
    }
    
    @Override
    public final void setOptions(JCheckBox area, JCheckBox multi){
    	// Ignored
    }
    
	/**
	 * Retrieves the range of space this load covers on the horizontal axis,
	 * centered around the origin.  The given pallet is ignored.
	 * 
	 * @param model PanelModel specifying the pallet for this layout.
	 * @return Array containing the minimum and maximum x-coordinates.
	 */
    @Override
    public final double[] xRange(PanelModel model){
    	return new double[]{width * -0.5, width * 0.5};
    }
    
	/**
	 * Retrieves the range of space this load covers on the vertical axis,
	 * centered around the origin.  The given pallet is ignored.
	 * 
	 * @param model PanelModel specifying the pallet for this layout.
	 * @return Array containing the minimum and maximum y-coordinates.
	 */
    @Override
    public final double[] yRange(PanelModel model){
    	return new double[]{height * -0.5, height * 0.5};
    }
    
    /**
     * Computes the height of this load: its ply count times its height.
     * 
     * @param model PanelModel specifying the pallet for this layout.
     */
    @Override
    public final double loadHeight(PanelModel model){
    	return model.getPlyCount() * model.getHeight();
    }
	
    /**
     * Gets the total number of cells in this layout.
     * 
     * @return Twice the combined cell count of both halves.
     */
    @Override
    public final int cellCount(){
    	return count;
    }
    
    /**
     * Multiplies the cell count of this layout a given number of times.
     * 
     * @param scale Number of times to scale the count.
     * @return The total number of cells scaled by the given amount.
     */
    @Override
    public final int cellCountScaled(int scale){
    	// This is plain int multiplication, so a large scale wraps around instead of failing.
    	return count * scale;
    }
	
	/**
	 * Nodes are built once on first use and kept. The array size assumes each buildSlots() call
	 * returns as many slots as the matching cellCount(), because fillNodes writes two nodes per
	 * slot.
	 */
	private Vertex[] ensureNodes(){
		int index;
		
		if(nodes == null){
			nodes = new Vertex[count];
			if(horizontal){
				// These offsets must match the ones buildCoords uses for the same halves, or node
				// positions and extents disagree.
				index = fillNodes(
					0.5 * second.getTotalWidth(),
					0.5 * first.getTotalHeight(),
					first.buildSlots(), 0
				);
				// The second half continues at the index where the first half stopped, and the
				// negated y offset puts it on the opposite diagonal.
				fillNodes(
					0.5 * first.getTotalWidth(),
					-0.5 * second.getTotalHeight(),
					second.buildSlots(), index
				);
			} else {
				index = fillNodes(
					0.5 * first.getTotalWidth(),
					0.5 * second.getTotalHeight(),
					first.buildSlots(), 0
				);
				fillNodes(
					0.5 * second.getTotalWidth(),
					-0.5 * first.getTotalHeight(),
					second.buildSlots(), index
				);
			}
		}
		return nodes;
	}
	
	/**
	 * Each slot is written twice, reflected through the origin at (-x, -y) and (x, y), and the
	 * next free index is returned.
	 */
	private int fillNodes(double x, double y, Vertex[] slots, int start){
		for(int i = 0; i < slots.length; i++){
			nodes[start++] = new Vertex(-x, -y, slots[i]);
			nodes[start++] = new Vertex(x, y, slots[i]);
		}
		return start;
	}

    /**
     * Collects the candidates between this layout and every known scene with
     * the same cell count, keeping those that cover any area.
     * 
     * @param opt True to compute the extents of other scenes.
     * @param model Pallet to receive loads on this layout. 
     * @param scenes List of SceneSampler representing existing loads.
     */
    @Override
    public final void updateCandidates(
    	boolean opt, PanelModel model, ArrayList scenes
    ){
    	int i;
    	SceneSampler sample;
    	Layout scene;
    	CoverCandidate cand;
    	Vertex[] other;
    	ArrayList contList;
    	boolean prop;
    	double[] cover, ext;
    	
    	// This is an exact double comparison, so prop is true only when both pairs of pallet
    	// values are equal.
    	prop = 	model.getBase() == model.getVolume() &&
    			model.getCorner() == model.getLength();
    	// This must run before mirrorNodes, which reads nodes directly.
    	ensureNodes();
    	cover = buildCoords(prop, model.getBase(), model.getCorner());
    	contList = new ArrayList();
    	for(i = 0; i < scenes.size(); i++){
    		sample = (SceneSampler)scenes.get(i);
    		scene = sample.getScene();
    		// Only scenes with the same cell count can be paired with this one.
    		if(scene.cellCount() == count){
				other = null;
				ext = null;
				
    			// Against itself the layout uses a mirrored copy of its own nodes. ext stays null
    			// here, and also whenever opt is false.
    			if(scene == this){
    				other = mirrorNodes();
    			} else {
    				other = scene.cells();
    				if(opt)
    					ext = scene.computeExtents(model);
    			}
				// Candidates that cover no area are dropped.
				if(
					(cand =
						CoverCandidate.bestWithFallback(ext, other, model, cover, other)
					).hasArea()
				)
    				contList.add(cand);
    		}
    	}
    	// This replaces the previous candidates. selected is kept as it is and only clamped later,
    	// in currentCandidate().
    	contacts = CoverCandidate.sortCandidates(contList);
    }

    /**
     * Computes the extents of both halves of this layout for the given pallet.
     * 
     * @param model Panel describing the pallet this layout represents.
     * @return Array containing the extents of all four placed halves.
     */
    @Override
    public final double[] computeExtents(PanelModel model){
    	return buildCoords(
    		model.getBase() == model.getVolume() &&
    		model.getCorner() == model.getLength(),
    		model.getBase(), model.getCorner()
    	);
    }
    
    private double[] buildCoords(boolean prop, double baseOut, double cornerOut){
    	int i;
    	double[] coords, hBase, hPartial;
    	double aWidth, bWidth, aHeight, bHeight;
    	
    	// Four placed halves take four values each. The first half goes at the negative then the
    	// positive offset, then the second half follows in the same order.
    	coords = new double[16];
    	hBase = first.computeHalfExtentsAt(prop, baseOut, cornerOut);
    	aWidth = 0.5 * second.getTotalWidth();
    	aHeight = 0.5 * second.getTotalHeight();
    	bWidth = 0.5 * first.getTotalWidth();
    	bHeight = 0.5 * first.getTotalHeight();
    	if(horizontal)
	    	i = writeCoords(
	    		aWidth, bHeight, hBase,
	    		writeCoords(-aWidth, -bHeight, hBase, 0, coords), coords
	    	);
    	else
	    	i = writeCoords(
    			bWidth, aHeight, hBase,
	    		writeCoords(-bWidth, -aHeight, hBase, 0, coords), coords
	    	);
    	hPartial = second.computeHalfExtentsAt(prop, baseOut, cornerOut);
    	if(horizontal)
	    	writeCoords(
	    		bWidth, -aHeight, hPartial,
	    		writeCoords(-bWidth, aHeight, hPartial, i, coords), coords
	    	);
    	else
	    	writeCoords(
	    		aWidth, -bHeight, hPartial,
	    		writeCoords(-aWidth, bHeight, hPartial, i, coords), coords
	    	);
    	return coords;
    }
    
    /*
     * Writes the given extents, shifted by the given offsets, to the
     * destination array and returns the next free index so that calls can
     * be chained.
     */
    private static int writeCoords(
    	double expX, double expY, double[] base, int index, double[] dest
    ){
    	// The offset is subtracted from the first two values and added to the last two. Extents
    	// {1, 2, 3, 4} with offsets 5 and 6 give {-4, -4, 8, 10}.
    	dest[index++] = base[0] - expX;
    	dest[index++] = base[1] - expY;
    	dest[index++] = base[2] + expX;
    	dest[index++] = base[3] + expY;
    	return index;
    }
    
    /**
     * Retrieves all Vertex nodes for this MergedBlock, building them first if
     * they have not been formed.
     * 
     * @return Array containing all available positions for this load.
     */
    @Override
    public final Vertex[] cells(){
    	ensureNodes();
    	return nodes;
    }
    
    private Vertex[] mirrorNodes(){
    	Vertex[] set;
    	int i;
    	
    	set = new Vertex[nodes.length];
    	for(i = 0; i < nodes.length; i++)
    		set[i] = new Vertex(-1, 1, nodes[i]);
    	return set;
    }
    
    /**
     * Requests the Vertex instances for the currently selected candidate.
	 *
	 * @return Array containing the Vertex nodes of the current arrangement.
     */
    @Override
    public final Vertex[] currentCells(){
    	// The stored index is passed as set, without the clamping done in currentCandidate().
    	return SceneSampler.selectFloors(selected, contacts);
    }

    /**
     * Retrieves the candidate array for this layout.
     * 
     * @return The candidates found by the last update, or null.
     */
    @Override
    public final CoverCandidate[] candidates(){
    	return contacts;
    }
    
    /**
     * Retrieves the current selection for this layout, clamping the selected
     * index to the available candidates.
     * 
     * @return Current selection, or null if there are no candidates.
     */
    @Override
    public final CoverCandidate currentCandidate(){
    	CoverCandidate opt;
    	
    	opt = null;
    	// The clamped index is written back, so candidateIndex() reports it afterwards. With no
    	// candidates the stored index is left unchanged.
    	if(contacts != null && contacts.length > 0){
			selected = Math.max(0, selected);
			selected = Math.min(contacts.length - 1, selected);
			opt = contacts[selected];
    	}
    	return opt;
    }
    
	/**
	 * Specifies the selected candidate index for this layout.
	 * 
	 * @param idx Index of the selected candidate.
	 */
    @Override
    public final void setCandidateIndex(int idx){
    	// The index is not checked here. Out-of-range values are clamped only when
    	// currentCandidate() runs.
    	selected = idx;
    }

	/**
	 * Reports the selected candidate index for this layout.
	 * 
	 * @return The selected index.
	 */
    @Override
    public final int candidateIndex(){
    	return selected;
    }
}// end class MergedBlock
