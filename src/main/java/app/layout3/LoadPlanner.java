/*
 * Keeps the load space of a chosen transport mode (trailer, rail boxcar, air container or ocean
 * container) and builds the candidate placements of unit loads, as Track layouts, inside it. The
 * four mode objects report their selection, and applyLayoutMode records the chosen name, adopts
 * the mode's load limit, swaps the icon and calls rebuildLayouts. rebuildLayouts derives a
 * FrameSpec from the space sizes and fills the layouts Vector by one of three strategies, keeping
 * a still-fitting custom layout first. Persistence uses tagged SaveFile entries (loadFrom, loadAt,
 * reset, isDirty), and loadFile reads a whole design file, snapshotting the mode settings around
 * the designer's load and restoring them after it.
 */
package app.layout3;

import app.design.DataStream;
import app.design.DataWriter;
import app.design.MainPanel;
import app.design.PalletDesigner;
import app.design.UnitLoad;
import app.gui.LoadScreenHelper;
import app.gui.SpecificationPanels;
import app.hardware.ActuatorSet;
import app.hardware.CheckBoxFactory;
import app.hardware.DimensionAttribute;
import app.hardware.Persistent;
import app.hardware.SaveFile;
import app.hardware.Slot;
import app.hardware.TextOption;
import app.layout2.Arrangement;
import app.layout2.Layout;
import app.layout2.PageLayout;
import app.layout2.PairedBlock;
import app.layout2.Vertex;
import geom.ImageLoader;
import geom.Sizes;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Refreshable supplies refresh; Persistent supplies the loadFrom, loadAt, reset and isDirty cycle,
 * whose tags the constructor binds.
 */
public final class LoadPlanner implements format2.Refreshable, Persistent {

	/**
	 * Each size has three copies: the current value, the saved value that isDirty compares after
	 * reset, and the backup that snapshotState and restoreSnapshot keep across a file load.
	 * heightLimit is used as a floor on the height in fit checks through Math.max.
	 */
	private double trailerLength = 0, savedTrailerLength = 0, backupTrailerLength = 0,
			heightLimit = 0, 
			loadHeight = 0, backupLoadHeight = 0, savedLoadHeight = 0, 
			loadWidth = 0,  savedLoadWidth = 0, backupLoadWidth = 0;
	/**
	 * Indexed [pack][axis][min, max]; setLoadBounds builds a single pack with every min at 0,
	 * getTotalVolume multiplies the extents of each pack and getMaxSpan reads axis 2.
	 */
	private double[][][] unitBounds = null;
	/**
	 * currentIcon is one shared ImageIcon whose image is swapped, so every label built around it
	 * in createPanel and refreshPanel shows the current mode once repainted.
	 */
	private ImageIcon currentIcon = new ImageIcon(),
			trailerIcon = ImageLoader.loadIcon(LoadScreenHelper.workingDirPrefix + "data/Keldane/trailer3.png"),
			boxcarIcon = ImageLoader.loadIcon(LoadScreenHelper.workingDirPrefix + "data/Keldane/boxcar3.png"),
			shippingContainerIcon = ImageLoader.loadIcon(LoadScreenHelper.workingDirPrefix + "data/Keldane/shipping-container3.png"),
			airContainerIcon = ImageLoader.loadIcon(LoadScreenHelper.workingDirPrefix + "data/Keldane/air-container3.png");

	public RingLayoutPart trailerMode;
	public RailOptions boxcarMode;
	public AirOptions containerMode;
	public OceanOptions shippingMode;
	/**
	 * Its amount is saved and read under tag 31400 through the DimensionAttribute in settings.
	 */
	public format2.Mass loadLimit = new format2.Mass(0, 1e7, true, "Load Limit: ", 0);
	private double savedLoadLimit = 0;
	public File file = null;
	public LoadLayoutPanel analysisListener = null;
	public CheckBoxFactory unitsFlag = new CheckBoxFactory(false, 64800);
	/**
	 * The value "none" marks that no mode is chosen; setModeName writes it for a negative index.
	 */
	private TextOption modeSetting = new TextOption(31100, "none");
	private String savedModeName;
	/**
	 * applyLayoutMode stores the chosen size name here, and a value of null or "none" turns the
	 * host's analysis flag off.
	 */
	private TextOption customSetting = new TextOption(31500, "none");
	private String savedCustomName;
	/**
	 * Plug doors of a rail boxcar: the load may take the car's width plus both door recesses.
	 */
	public CheckBoxFactory doorOptions = new CheckBoxFactory(false, 31600);
	/**
	 * Added on both sides by getSpecialDoorWidth: a width of 96 gives 96 + 2 * 3 = 102.
	 */
	private static final double doorRecess = 3.0;
	/**
	 * Every entry is registered, written, read, marked and checked for changes together through
	 * the ActuatorSet calls, so a setting added here is saved and dirty-tracked with no further
	 * code.
	 */
	private ActuatorSet[] settings = { modeSetting,
							new DimensionAttribute(31400, loadLimit),
							customSetting, unitsFlag, doorOptions };
	/**
	 * While true, applyLayoutMode replaces the load limit with the mode's limit; refresh clears it
	 * so that reselecting sizes keeps the limit already in force.
	 */
	public boolean autoLimit = true;
	public JPanel panel = new JPanel();
	public TruckLoadPanel canvas = null;

	/**
	 * Holds Track objects; when a custom layout survives a rebuild it sits at index 0.
	 */
	private Vector layouts = new Vector();
	private int selectedIndex, savedSelectedIndex;
	private boolean skipCheck = false;
	/**
	 * The custom layout accepted by computeLayouts or read from a file; it is held apart from
	 * layouts and put at their front on each rebuild.
	 */
	private Track selectedLayout = null;
	/**
	 * Records at reset whether a custom layout existed, so isDirty can notice one being added or
	 * removed.
	 */
	private boolean hadLayout = false;
	private PalletDesigner host;
	/**
	 * Rebuilt by buildUnitLoad; rebuildLayouts compares the old and new values to decide whether
	 * the layouts must be built again.
	 */
	private FrameSpec unitLoad = null;
	/**
	 * Set when computeLayouts accepts positions; while true the next rebuildLayouts runs even if
	 * the unit load is unchanged.
	 */
	private boolean layoutValid = false;
	
	/**
	 * True while loadFile runs: clearLoadedData leaves loadedData in place then, and the finally
	 * block uses it to tell whether cleanup is still owed.
	 */
	private boolean loading = false;
	public DataStream loadedData = null;
	public UnitLoad[] records = null;
	int recordCount = -1;
	private static final String[] notes = {
		"The load limit may be",
		"determined by scale limits",
		"for over the road",
		"transportation to ports."
	};
	
	/**
	 * With no host, the constructor skips registration with ActuatorSet and SaveFile and only
	 * takes a snapshot.
	 */
	private boolean noHost;
	/**
	 * Handed back to SaveFile.setHandlers once loadFile has finished, after clearHandlers removed
	 * them at its start.
	 */
	public Slot[] sections = null;
	public ArrayList extras;
	
	/**
	 * While true, setLoadBounds and setModeName change nothing and applyLayoutMode does not prompt
	 * the analysis listener.
	 */
	public boolean locked = false;

	//-----------------------------
	public LoadPlanner(boolean enableTrailers, PalletDesigner host) {
		this.host = host;
		noHost = host == null;
		// Starts with the trailer picture until applyLayoutMode picks the icon of the chosen mode.
		currentIcon.setImage(trailerIcon.getImage());
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(PalletDesigner.backgroundColor);
		panel.add( Box.createVerticalGlue() );
		for (int x=0; x<notes.length; x++) {
			panel.add( SpecificationPanels.colorCenteredRow(PalletDesigner.backgroundColor, new JLabel(notes[x])) );
		}
		panel.add( Box.createVerticalGlue() );
		// The notes panel stays hidden until applyLayoutMode makes it visible.
		panel.setVisible(false);
		loadLimit.setBackground( PalletDesigner.backgroundColor );
		selectedIndex = 0;
		trailerMode = new RingLayoutPart(enableTrailers, this);
		boxcarMode = new RailOptions(this);
		containerMode = new AirOptions(this);
		shippingMode = new OceanOptions(this);
		// Without a host only the snapshot is taken, so restoreSnapshot has values to put back.
		if (noHost) {
			snapshotState();
			return;
		}

		// Binding tags 31000, 31301, 31200 and 31302 routes those entries of a design file to
		// loadAt.
		ActuatorSet.registerAll(settings, this);
		SaveFile.bindSlot(false, 31000, this);
		SaveFile.bindSlot(false, 31301, this);
		SaveFile.bindSlot(false, 31200, this);
		SaveFile.bindSlot(false, 31302, this);
	}

	//-----------------------------
	public final double getMaxSpan() {
		// Needs unitBounds holding at least one pack; returns the widest axis-2 extent, so packs
		// [0, 90] and [10, 110] give 100.
		double[] coords = unitBounds[0][2];
		double maxWidth = coords[1] - coords[0],  wid;
		for (int x=1; x<unitBounds.length; x++) {
			coords = unitBounds[x][2];
			wid = coords[1] - coords[0];
			maxWidth = Math.max(maxWidth, wid);
		}
		return maxWidth;
	}

	public final boolean hasTrailerOrShipping() {
		if ( trailerMode.hasSelection() || shippingMode.hasSize() )   return true;
		return false;
	}

	public final boolean isUnderHeightLimit() {
		if (loadHeight < heightLimit)  return true;
		return false;
	}
	public final double getHeightLimit() {   return heightLimit;   }

	//-----------------------------
	public final int getModeIndex() {
		// The default is 2 and the checks run in priority order: boxcar gives 3, air container 0,
		// trailer standard 1 and trailer alternate 4. A trailer with neither choice selected, and
		// an ocean container alone, both yield 2.
		int mode = 2;
		if ( boxcarMode.hasChoice() )   mode = 3;
		else if ( containerMode.isSelectionMade() )   mode = 0;
		else if (trailerMode.hasSelection()) {
			if (trailerMode.standardChoice.isSelected())    mode = 1;
			else if (trailerMode.alternateChoice.isSelected())    mode = 4;
		}
		return mode;
	}

	public final boolean isAnyModeActive() {
		if ( trailerMode.hasSelection() || boxcarMode.hasChoice()
			|| containerMode.isSelectionMade() || shippingMode.hasSize() )  return true;
		return false;
	}

	@Override
	public final void refresh() {
		// The modes select their sizes again for the unit labels: the limit in force stays.
		autoLimit = false;
		trailerMode.refresh();
		shippingMode.refresh();
		boxcarMode.refresh();
		containerMode.refresh();
		autoLimit = true;
		// The limit is refreshed after autoLimit is restored, with the value the mode refreshes
		// left untouched.
		loadLimit.refresh();
	}

	//-----------------------------
	private static void clearOtherSelection(JComboBox focus, JComboBox main) {
		// Only a different combo with a selection past index 0 is reset, so the combo the user
		// just changed keeps its choice.
		if ((focus != main) && (main.getSelectedIndex() > 0))  main.setSelectedIndex(0);
	}

	public final void syncModes(JComboBox combo) {
		// Keeps a single mode chosen: every combo except the one passed in goes back to index 0.
		clearOtherSelection(combo, trailerMode.typeCombo);
		clearOtherSelection(combo, boxcarMode.combo);
		clearOtherSelection(combo, shippingMode.sizeCombo);
		clearOtherSelection(combo, containerMode.combo);
	}

	//-----------------------------
	public final void setLoadBounds(int index, double[] params) {
		// params holds one triple per size, ordered length, width and height, starting at index *
		// 3; index 2 reads params[6], params[7] and params[8].
		if (index < 0)  return;  // none selected, keep custom size

		if (locked)  return;
		// Replaces any earlier packs with one pack whose mins are 0.
		unitBounds = new double[1][3][2];
		int k = index * 3;
		trailerLength = params[k];
		unitBounds[0][0][1] = trailerLength;
		loadHeight = params[k+1];
		unitBounds[0][1][1] = loadHeight;
		loadWidth = params[k+2];
		unitBounds[0][2][1] = loadWidth;
	}

	/**
	 * Stores the caller's array itself, so later changes to it show up here.
	 */
	public final void setBounds(double[][][] params) {  unitBounds = params;   }
	/**
	 * Picks the first pack from 1 on whose axis-0 and axis-1 ranges strictly contain keys[0] and
	 * keys[1], falling back to pack 0, and returns that pack's [min, max] on the given axis. With
	 * keys {50, 20} and pack 1 spanning [0, 100] and [0, 40], pack 1 is used; a key equal to a
	 * bound never matches.
	 */
	public final double[] limitsFor(int index, double[] keys) {
		int match = 0;
		double min, max,  key;
		for (int x=1; x<unitBounds.length; x++) {
			key = keys[0];
			min = unitBounds[x][0][0];
			max = unitBounds[x][0][1];
			if ((min < key) && (key < max)) {
				key = keys[1];   // match already found on x
				min = unitBounds[x][1][0];
				max = unitBounds[x][1][1];
				if ((min < key) && (key < max)) {
					match = x;
					// Setting x past the end stops the search at the first match.
					x = unitBounds.length;   // force end
				}
			}
		}
		return unitBounds[match][index];
	}

	public final boolean boundsChanged(double[][][] newBounds) {
		// Any null stored bounds or a different pack count counts as a change; otherwise rows are
		// compared by identity, so fresh arrays with equal numbers still report a change.
		boolean diff = ((unitBounds == null) || (unitBounds.length != newBounds.length));
		for (int i=0; !diff && (i<newBounds.length); i++) {
			double[][] unitSet = unitBounds[i],  newSet = newBounds[i];
			for (int j=0; !diff && (j<unitSet.length); j++)
				diff = (unitSet[0] != newSet[0])   || (unitSet[1] != newSet[1]);   // rows compared by reference
		}
		return diff;
	}

	public final double[][][] getBounds() {   return unitBounds;   }

	public final void setHeightLimitValue(double ref) {
			heightLimit = 100.;
	}

	//-----------------------------
	public final void setModeName(int index, String name) {
		if (locked)  return;
		// A negative index means no size is chosen, so "none" is stored whatever name was given.
		if (index < 0)   name = "none";
		modeSetting.setValue(name);
	}

	public final boolean hasPendingWork() {   return false;   }
	
	public final String[] getNotes() {
		String[] notes;
		// Takes the first non-null description in the order trailer, boxcar, air container, ocean;
		// the result is null when all four give none.
		if (  (notes=trailerMode.describeSelection()) == null
			&&  (notes=boxcarMode.describeSelection()) == null
			&&  (notes=containerMode.describeSelection()) == null )
			notes = shippingMode.describeSelection();
		return notes;
	}
	
	//-----------------------------
	public final void applyLayoutMode(int index, String name, double limit, boolean visible) {
		// Before the mode switches, the listener may save pending work and apply its dimensions; a
		// locked planner skips both.
		if ((analysisListener != null) && !locked) {
			analysisListener.promptSaveIfDirty();
			analysisListener.applyDimensions();
		}
		if (index < 0)    name = "none";
		customSetting.setValue(name);
		panel.setVisible(visible);

		if ((name == null) || name.equals("none")) {
			if (host != null)
				host.setAnalysisFlag(false);
		}
		else {
			// The mode's limit is adopted only while autoLimit holds, and layouts are built only
			// when the host already carries a positive load value.
			if (autoLimit)     loadLimit.setAmount(limit);
			if (host != null) {
				double tot = host.getTotalLoadValue();
				if (tot > 0)    rebuildLayouts();
				host.setAnalysisFlag(true);
			}
		}

		// Icon priority is boxcar, ocean container, air container, and the trailer picture
		// otherwise, including when no mode is chosen.
		if (boxcarMode != null
			&& boxcarMode.hasChoice())    currentIcon.setImage(boxcarIcon.getImage());
		else if (shippingMode != null
			&& shippingMode.hasSize())    currentIcon.setImage(shippingContainerIcon.getImage());
		else if (containerMode != null
			&& containerMode.isSelectionMade())    currentIcon.setImage(airContainerIcon.getImage());
		else   currentIcon.setImage(trailerIcon.getImage());
		if (canvas != null)	 canvas.repaint();
	}

	/** The load space for the shipping summary: its length, width and height, and the load limit. */
	public final String getInformation() {
		// loadHeight is printed as W and loadWidth as H, matching how setLoadBounds stores the
		// width and height.
		String unit = format2.UnitField.isMetric() ? "mm " : "''";
		return format2.Millimeter.format(3, trailerLength) + unit + "L x "
			+ format2.Millimeter.format(3, loadHeight) + unit + "W x "
			+ format2.Millimeter.format(3, loadWidth) + unit + "H , "
			+ format2.Mass.format(1, 1, loadLimit.getAmount());
	}

	/** The chosen transport (the custom name of the mode's size). */
	public final String getDescription() {
		return getCustomName();
	}

	/** The unit loads the selected layout places. */
	public final int getUnitLoadCount() {
		return countPallets();
	}

	public final String getModeDescription() {
		// With no mode chosen this gives "Mode - none".
		String mode = "Mode - ";
		mode += modeSetting.getValue();
		return mode;
	}
	public final String getCustomName() {   return customSetting.getValue();   }

	public static boolean isSupported() {   return false;   }

	//-----------------------------
	public final ImageIcon getTrailerIcon() {   return currentIcon;   }

	//-----------------------------
	private void buildUnitLoad() {
		// Needs a host. For a rotated pallet design the trailer's standard choice clears
		// heightFits, its other choices clear widthFits, and without a trailer an ocean size
		// clears widthFits; boxcar and air container leave both flags set.
		unitLoad = new FrameSpec(host, loadLimit.getAmount(), trailerLength, loadHeight, loadWidth);
		if ((host.getPalletDesign()).isRotated()) {

			if (trailerMode.hasSelection()) {
				if (trailerMode.standardChoice.isSelected())   unitLoad.heightFits = false;
				else   unitLoad.widthFits = false;
			}

			else {
				if (shippingMode.hasSize())   unitLoad.widthFits = false;
			}
		}
	}

	public final boolean adjustForMode(boolean preferShipping) {
		// Can only narrow a true flag: with a trailer it stays true for a non-standard choice, and
		// without one only for an ocean size; false is returned unchanged.
		if (preferShipping)   preferShipping =
			trailerMode.hasSelection() ? !trailerMode.standardChoice.isSelected()
				: shippingMode.hasSize();
		return preferShipping;
	}

	//-----------------------------
	public final Track getCurrentLayout() {
		// Gives null when selectedIndex is out of range, for example after the layouts were
		// cleared.
		Track lay = null;
		if ((selectedIndex >= 0) && (selectedIndex < layouts.size()))
			lay = (Track) layouts.get(selectedIndex);
		return lay;
	}

	public final double getTrailerLength() {   return trailerLength;   }
	public final double getLoadHeight() {   return loadHeight;   }

	/** The load space's extent along the 3D view's x axis, the way the loads are lined up: its length. */
	public final double getWidth() {   return trailerLength;   }
	/**
	 * The load space's extent across it (the view's z axis). setLoadBounds keeps the sizes' second
	 * value (the width) as loadHeight, the plan's cross size, and the third (the height) as loadWidth.
	 */
	public final double getDepth() {   return loadHeight;   }
	/**
	 * The height, which setLoadBounds keeps in loadWidth.
	 */
	public final double getThickness() {   return loadWidth;   }

	/** A transport mode is chosen, so the load space has a front and a rear end. */
	public final boolean isFlagged() {   return isAnyModeActive();   }

	/**
	 * After the pallet changed: a custom layout that no longer fits is dropped, and the layouts
	 * of the chosen mode are built again.
	 */
	public final void update() {
		revalidateLayout();
		if (isAnyModeActive())   rebuildLayouts();
	}

	/** Fills the load space of the chosen mode with unit loads, keeping the selected layout. */
	public final void fill() {
		int index = selectedIndex;
		rebuildLayouts();
		// If the list grew shorter than the old index, the first layout is taken instead.
		selectLayout(index < layouts.size() ? index : 0);
	}

	/**
	 * Takes the settings a design file was read into (mode, dimensions, selected layout): the
	 * modes show them, the layouts are built again for the loaded design with the selection read
	 * kept, and this state counts as the saved one.
	 */
	public final void load() {
		int index = selectedIndex;
		refresh();
		if (isAnyModeActive() && (host != null) && (host.getTotalLoadValue() > 0))   rebuildLayouts();
		// rebuildLayouts resets selectedIndex, so the index read from the file is put back when it
		// still exists.
		if (index < layouts.size())   selectedIndex = index;
		// Making the loaded state the saved baseline leaves isDirty false right after a load.
		reset();
	}

	public final double getTotalVolume() {
		double[][] onePack;
		double volume = 0,  oneVol;
		// Sums, over all packs, the product of their axis extents: one pack [0, 600] x [0, 100] x
		// [0, 110] gives 6,600,000. Needs unitBounds set.
		for (int d=0; d<unitBounds.length; d++) {
			onePack = unitBounds[d];
			oneVol = 1;
			for (int x=0; x<onePack.length; x++)  oneVol *= (onePack[x][1] - onePack[x][0]);
			volume += oneVol;
		}
		return volume;
	}

	public final double limitWidth(boolean taping, double width) {
		// Any case other than taping with the trailer's standard choice clips the width to
		// getMaxSpan: width 120 with a span of 100 gives 100.
		if (taping && trailerMode.hasSelection() && trailerMode.standardChoice.isSelected()) {   }  // width kept as given
		else {
			double trayWidth = getMaxSpan();
			width = Math.min(trayWidth, width);
		}
		return width;
	}

	public final int getLayoutCount() {  return layouts.size();   }
	public final Track getLayout(int i) {
		Track lay = null;
		if ((i >= 0) && (i < layouts.size()))
			lay = (Track) layouts.get(i);
		return lay;
	}

	public final Track getActiveLayout() {
		return selectedLayout;
	}

	public final int getSelectedIndex() {   return selectedIndex;   }
	public final void selectLayout(int index) {
		// The index is stored before the check; it warns once when the chosen layout stacks deeper
		// than the host analyses, for example 3 levels against 2.
		selectedIndex = index;
		if ((index>=0) && layouts.size() > 0) {
			int levels = ((Track) layouts.get(index)).getMaxDepth(),
				layers = host.getLoadsPerStack();
			if ((layers) < levels) {
				MainPanel.showMessageOnce("Shipping layout has pallets stacked " + levels
					+ " high but analysis is only checking " + layers + " high.");
			}
		}
	}
	public final int countPallets() {
		Track lay = getCurrentLayout();
		int cases = 0;
		// Gives 0 when no layout is selected.
		if (lay != null)    cases = lay.getTotal();
		return cases;
	}
	public final double getLayoutWeight() {
		Track lay = getCurrentLayout();
		double total = 0;
		if (lay != null)    total = lay.computeDensity(host);
		return total;
	}

	public final void clearLayout() {
		// Dropping the custom layout also clears layoutValid, so an unchanged unit load no longer
		// forces a rebuild.
		if (selectedLayout != null) {
			selectedLayout = null;
			layoutValid = false;
		}
	}

	public final Track computeLayouts(app.layout3.UnitLoad[] positions) {
		if (positions != null) {
			Vector kept = new Vector();
			app.layout3.UnitLoad p;
			// Fit is checked against the host's slip sizes and pallet height, with the space's
			// height taken as the larger of loadHeight and heightLimit.
			double loadLenSlip = host.getTotalLength(),
				loadWidSlip = host.getTotalWidth(),
				palletHeight = host.loadHeight(),
				tall = Math.max(loadHeight, heightLimit);
			for (int x=0; x<positions.length; x++) {
				p = positions[x];
				if (  p.isAllowed()
							&& p.fitsInCell(loadLenSlip, loadWidSlip, palletHeight,
					trailerLength, tall, loadWidth)
				)   kept.add(p);
				// Each position is checked against every earlier one, rejected ones included; one
				// overlap empties kept and pushes both counters to the end, so the whole set is
				// refused.
				for (int y = 0; y < x; y++) {
					if (p.overlaps(positions[y], loadLenSlip, loadWidSlip)) {
						p.overlaps(positions[y], loadLenSlip, loadWidSlip);
						y = x = positions.length;
						kept.clear();
					}
				}
			}
			// An empty result clears the custom layout and returns null; otherwise the unit load
			// is rebuilt and the kept positions become the new custom layout.
			if (kept.size()>0) {
				buildUnitLoad();
				layoutValid = true;
				selectedLayout = new Track(unitLoad, kept);
			}
			else   clearLayout();
		}
		else   clearLayout();
		return selectedLayout;
	}
	/**
	 * Keeps edited positions as the custom layout, which rebuildLayouts puts first.
	 */
	public final void storeLayout(app.layout3.UnitLoad[] positions) {
		if (computeLayouts(positions) != null) {
			// selectedIndex is set after the rebuild, which may have chosen another index, so the
			// stored layout ends up selected.
			rebuildLayouts();
			selectedIndex = 0;
		}
	}

	public final boolean hasSpecialDoors() {   return boxcarMode.hasChoice();   }
	public final double getSpecialDoorWidth() {   return loadHeight + 2 * doorRecess;   }

	public final void reselectLayout() {
		// Runs the stored positions through computeLayouts again, which may drop the layout if it
		// no longer fits.
		if (selectedLayout != null)   computeLayouts(selectedLayout.getItems());
	}

	public final boolean revalidateLayout() {
		boolean valid = (selectedLayout != null);
		// Rebuilds unitLoad as a side effect; an incompatible layout is dropped and false
		// returned, as it is when no custom layout exists.
		if (valid) {   // preserve custom track, but verify fit
			buildUnitLoad();
			double tall = Math.max(loadHeight, heightLimit);
			valid = selectedLayout.isCompatible(unitLoad, trailerLength, tall, loadWidth,
				host.palletLength(), host.palletWidth(), host.loadHeight());
			if (!valid)    selectedLayout = null;
		}
		return valid;
	}

	public final void rebuildLayouts() {
		double palletLength, palletWidth;
		FrameSpec lastUnit;
		palletWidth = host.palletWidth();
		palletLength = host.palletLength();
		// Needs a host; with a zero pallet side it returns at once and the existing layouts stay.
		if ((palletWidth == 0) || (palletLength == 0))   return;

		// The previous unit load is kept only to compare against the new one.
		lastUnit = unitLoad;
		buildUnitLoad();
		// rebuild unless the unit load is unchanged and no custom or boxcar mode applies
		if ((lastUnit == null)
						|| (lastUnit.width != unitLoad.width) || (lastUnit.height != unitLoad.height)
						|| (lastUnit.unitWidth != unitLoad.unitWidth) || (lastUnit.unitHeight != unitLoad.unitHeight)
						|| (lastUnit.count != unitLoad.count) || (lastUnit.maxTotal != unitLoad.maxTotal)
						|| (lastUnit.widthFits != unitLoad.widthFits) || (lastUnit.heightFits != unitLoad.heightFits)
						|| layoutValid
						|| containerMode.isSelectionMade() || boxcarMode.hasChoice()) {

			layoutValid = false;
			layouts.clear();
			// count is compared with stack levels below; at zero the list stays empty and the
			// method stops after the warning.
			if (unitLoad.count==0) {
				MainPanel.showMessageOnce("Unit Load is too tall to fit in shipping container.");
				return;
			}
			selectedIndex = 0;
			skipCheck = false;

			int belowIndex = 0,
				count = unitLoad.count;

			buildUnitLoad();

			// A custom layout survives only if it still fits and does not exceed maxTotal; it is
			// rewrapped with the new unit load, and for an air container it must also balance
			// within the host's centre-of-gravity extents.
			if (selectedLayout != null) {
				double tall = Math.max(loadHeight, heightLimit);
				if (selectedLayout.isCompatible(unitLoad, trailerLength, tall, loadWidth,
										host.palletLength(), host.palletWidth(), host.loadHeight())
						&& (selectedLayout.getTotal() <= unitLoad.maxTotal) ) {

					selectedLayout = new Track(unitLoad, selectedLayout);
					if (containerMode.isSelectionMade()) {
						double[] totalExtents = host.centerOfGravity();
						if (!selectedLayout.adjustWithin(totalExtents)) {
							selectedLayout = null;
							JOptionPane.showMessageDialog(null, "Custom could not be balanced so it was discarded.");
						}
					}
				}
				else   selectedLayout = null;
			}
			// The surviving custom layout goes first, and belowIndex 1 keeps the stacking loop
			// further down from copying it.
			if (selectedLayout != null) {
				layouts.add(selectedLayout);
				belowIndex = 1;
			}

			// The boxcar space is split into two end sections of (length - 120) / 2 and a 120
			// middle pad, the same split getBoundaries returns; length 600 gives ends of 240.
			if (boxcarMode.hasChoice()) {
				boolean sidewallsAcross = ! host.getPalletDesign().isRotated();

				double height = this.loadHeight,
					padWidth = 120;
				double endWalls = (trailerLength-padWidth)/2;
				FrameSpec wallSpecs = new FrameSpec(host, endWalls, height, true, sidewallsAcross),
					rSpecs = new FrameSpec(host, padWidth, height, sidewallsAcross, true);

				LayoutBuilder wallEnd = new LayoutBuilder(palletLength, palletWidth, wallSpecs),
					rows = new LayoutBuilder(palletLength, palletWidth, rSpecs);

				Track wallLayout, rowSetup, doubleRow;
				Track[] lanes = wallEnd.toArray(),
					passes = rows.toArray();
				ArrayList doubles = new ArrayList();

				// noRows is the unit load's maxTotal, the most positions a layout may hold.
				int len, mid, noRows = unitLoad.maxTotal,
					counter, endlane, twoUp;
				app.layout3.UnitLoad[] twice;
				// With no middle layouts, each end layout is copied and mirrored into the other
				// end, so one level holds 2 * len positions.
				if (passes.length==0) {
					for (int i=0; i<lanes.length; i++) {
						doubleRow = lanes[i];
						len = doubleRow.getTotal();
						mid = 2 * len;
						twoUp = noRows - mid;
						counter = 1;

						if (twoUp < 0) {   // too long to double end to end
							twice = new app.layout3.UnitLoad[noRows];
							if (twoUp >= 0) {
								endlane = doubleRow.copyItems(counter, len, twice, 0);
								doubleRow.mirrorItems(unitLoad.width,
									counter, len, twice, endlane);
							}
							else {
								// When both ends exceed the limit, one end gets noRows - noRows /
								// 2 positions and the mirror the rest: noRows 9 gives 5 and 4.
								mid = noRows / 2;
								endlane = doubleRow.copyItems(counter, noRows-mid, twice, 0);
								doubleRow.mirrorItems(unitLoad.width,
									counter, mid, twice, endlane);
							}
							rowSetup = new Track( unitLoad, twice );
							doubles.add(rowSetup);
						}
						else {
							twice = new app.layout3.UnitLoad[mid];
							endlane = doubleRow.copyItems(counter, len, twice, 0);
							doubleRow.mirrorItems(unitLoad.width, counter, len, twice, endlane);

							// One Track is added per stack level while another full level still
							// fits: with noRows 30 and 12 per level, twoUp goes 18, 6, -6, so
							// levels 1 and 2 are added.
							while ((counter <= unitLoad.count) && (twoUp >= 0)) {
								rowSetup = new Track(counter, unitLoad,   twice);
								doubles.add(rowSetup);
								counter++;
								twoUp -= mid;
							}
							if ((counter <= unitLoad.count) && (twoUp > 0)) {
								int front = 0,  back = mid - 1;
								while ((front < len) && 2 <= twoUp) {
									twice[front++].setStackCount(counter);
									twice[back--].setStackCount(counter);
									twoUp -= 2;
								}
								while (twoUp > 0) {   // remainder up front
									twice[front++].setStackCount(counter);
									twoUp--;
								}
								while (front <= back)
									twice[front++].setStackCount(counter - 1);
								
								rowSetup = new Track(unitLoad, twice);
								doubles.add(rowSetup);
							}
						}
					}
				}
				
				else for (int i=0; i<passes.length; i++) {
					doubleRow = passes[i];
					doubleRow.placeItems(endWalls);
					len = doubleRow.getTotal();
					for (int j=0; j<lanes.length; j++) {
						wallLayout = lanes[j];
						counter = wallLayout.getTotal();
						mid = (len) + 2 * (counter);
						twoUp = noRows - mid;
						count = 1;

						if (twoUp < 0) {   // too long to double end to end
							twice = new app.layout3.UnitLoad[noRows];
							// If dropping middle positions is enough, only len + twoUp of them are
							// copied: ends of 8, a middle of 6 and noRows 20 give twoUp -2 and a
							// middle of 4.
							if ((twoUp+len) >= 0) {   // shorten the middle rows
								endlane = wallLayout.copyItems(count, counter, twice, 0);
								endlane = doubleRow.copyItems(count, twoUp+len, twice, endlane);
								wallLayout.mirrorItems(unitLoad.width, count, counter, twice, endlane);
							}
							else {
								mid = noRows / 2;
								endlane = wallLayout.copyItems(count, noRows-mid, twice, 0);
								wallLayout.mirrorItems(unitLoad.width, count, mid, twice, endlane);
							}

							rowSetup = new Track( unitLoad, twice );
							doubles.add( rowSetup );
						}
						else {
							twice = new app.layout3.UnitLoad[mid];
							endlane = wallLayout.copyItems(count, counter, twice, 0);
							endlane = doubleRow.copyItems(count, len, twice, endlane);
							wallLayout.mirrorItems(unitLoad.width,  count, counter, twice, endlane);

							while ((count <= unitLoad.count) && (twoUp >= 0)) {
								rowSetup = new Track(count, unitLoad,   twice);
								doubles.add(rowSetup);
								count++;
								twoUp -= mid;
							}
							if ((count <= unitLoad.count) && (twoUp > 0)) {
								int front = 0,  back = mid - 1;
								while ((front < counter) && 2 <= twoUp) {
									twice[front++].setStackCount(count);
									twice[back--].setStackCount(count);
									twoUp -= 2;
								}
								while (twoUp > 0) {   // remainder up front
									twice[front++].setStackCount(count);
									twoUp--;
								}
								while (front <= back)
									twice[front++].setStackCount(count - 1);
								
								rowSetup = new Track(unitLoad, twice);
								doubles.add(rowSetup);
							}
						}
					}
				}

				Track[] sort = new Track[doubles.size()];
				doubles.toArray(sort);
				// Arrays.sort orders the boxcar layouts by Track's natural ordering, which needs
				// Track to be Comparable.
				Arrays.sort(sort);
				for (int i=0; i<sort.length; i++)    layouts.add(sort[i]);
			}

			else if (!containerMode.isSelectionMade())
			{
				LayoutBuilder lb = new LayoutBuilder(palletLength, palletWidth, unitLoad);
				lb.addAllTo(layouts);
				int last;
				// Each pass adds a copy of every layout with more than one level and then looks
				// only at the copies it added, starting after any custom layout.
				while (belowIndex < layouts.size()) {
					last = layouts.size();
					for (int k=belowIndex; k < last; k++) {
						Track dual = (Track) layouts.get(k);
						if (1 < dual.getLevel())   layouts.add(new Track(dual));
					}
					belowIndex = last;
				}
			}

			else {
				fillLayouts(unitLoad);
			}

			int ordered = -1;   // first layout not stacked higher than analysed
			int layers = host.getLoadsPerStack();
			// Without a custom layout, and when the analysis checks fewer levels than fit, the
			// first layout no deeper than the analysis is chosen: depths 3, 3, 2 against 2 layers
			// pick index 2.
			if ((selectedLayout == null) && (layers < unitLoad.count)) {
				int maxStack, chosenFew = layouts.size();
				for (int k=0; k<chosenFew; k++) {
					maxStack = ((Track) layouts.get(k)).getMaxDepth();
					if (maxStack <= layers) {
						ordered = k;
						k = chosenFew;
					}
				}
			}
			if (ordered >= 0)   selectedIndex = ordered;

			if (containerMode.isSelectionMade() && (layouts.size() > 0)) {
				double[] totalExtents = host.centerOfGravity();
				Track dual;
				// Layouts that cannot balance are removed, walking backwards so a removal never
				// shifts the entries still to be visited.
				for (int i=layouts.size()-1; i>=0; i--) {
					dual = (Track) layouts.get(i);
					if (!dual.adjustWithin(totalExtents))
						layouts.remove(i);
				}
			}
		}
	}

	private void fillLayouts(FrameSpec unitIn) {
		ArrayList unitLayouts = new ArrayList();
		// A result of zero or less means no base layouts, and nothing is added.
		int nvg = PageLayout.addLayoutPair(unitIn.unitWidth, unitIn.unitHeight,
			unitIn.width, unitIn.height,   unitLayouts);
		if (nvg <= 0)   return;

		int loadsStart, over, h;
		ArrayList currentBest, alt;
		double[] boundarySpecs = host.centerOfGravity();
		int best, shallow,  loadsDeep = host.getLoadsPerStack();
		// Stack heights from 1 up to the smaller of the analysed stack count and the unit load's
		// count are tried first.
		loadsStart = Math.min(loadsDeep, unitIn.count);

		shallow = 1;
		currentBest = new ArrayList();
		best = fillRows(shallow, shallow, boundarySpecs, unitIn, unitLayouts, currentBest);

		for (h=shallow + 1; h<=loadsStart; h++) {
			if (unitIn.maxTotal <= best)   fillRows(h, best, boundarySpecs, unitIn, unitLayouts, currentBest);
			else {
				alt = new ArrayList();
				// A fresh list lets the two heights be compared: more units replace the best, and
				// an equal count adds these layouts to it.
				over = fillRows(h, best, boundarySpecs, unitIn, unitLayouts, alt);
				if (best < over) {
					best = over;
					currentBest = alt;
				}
				else if (best <= over)    for (Iterator it=alt.iterator(); it.hasNext();) {
					currentBest.add( it.next() );
				}
			}
		}
		h = loadsStart + 1;

		// Heights above the analysed count are tried only while the best falls short of maxTotal,
		// each asking for at least one unit more than the best.
		while ((best < unitIn.maxTotal) && (h <= unitIn.count)) {
			best = fillRows(h, best + 1, boundarySpecs, unitIn, unitLayouts, currentBest);
			h++;
		}

		for (Iterator j=currentBest.iterator(); j.hasNext();) {
			layouts.add( j.next() );
		}
	}

	/**
	 * Counts down from maxTotal to minFirst and stops at the first count that adds a layout; it
	 * returns that count, or minFirst - 1 when none is found. If currentBest already holds
	 * layouts, the search is not entered and maxTotal is returned.
	 */
	private int fillRows(int curStacking, int minFirst, double[] extents,
						FrameSpec unitIn, ArrayList unitLayouts, ArrayList currentBest) {
		Layout setup;
		int first, split, start,   numStacks, columnsLeft;
		first = unitIn.maxTotal;
		while (first >= minFirst   && currentBest.size() == 0) {
			numStacks = first / curStacking;
			split = numStacks * curStacking;
			// A count that divides evenly is tried first with every stack at full height: 12 at
			// stacking 3 gives 4 stacks.
			if (split == first) {
				ArrayList ls = collectLayouts(numStacks, unitIn, unitLayouts);
				for (Iterator i=ls.iterator(); i.hasNext();) {
					setup = (Layout) i.next();
					if (setup instanceof PageLayout) {
						Track test = new Track(curStacking, unitIn, setup.cells());
						if (test.adjustWithin(extents))    currentBest.add(test);
					}
					else {
						Track psu = ((PairedBlock) setup).createResult(curStacking, extents, unitIn);
						if (psu != null)    currentBest.add(psu);
					}
				}
				// Failing that, one more stack is allowed and the search below starts at split -
				// numStacks + curStacking: 12 at stacking 3 gives 5 stacks and a start of 10.
				if ( (curStacking > 1) && (currentBest.size() <= 0) ) {
					numStacks++;
					columnsLeft = split - numStacks;
					start = columnsLeft + curStacking;
				}
				else   start = first;
			}
			else {
				// Otherwise numStacks rises until split reaches first: 10 at stacking 3 gives 4
				// stacks, split 12 and a start of 8, so one pass lowers 2 of the 4 stacks for 3 +
				// 3 + 2 + 2 = 10.
				do   numStacks++;   // round up the stack count
				while ((split += curStacking) < first);
				start = split - numStacks;
			}
			// layouts where first - k stacks are one level lower
			for (int k=start; k<first; k+=(curStacking - 1)) {
				ArrayList vg = collectLayouts(numStacks, unitIn, unitLayouts);
				for (Iterator i=vg.iterator(); i.hasNext();) {
					setup = (Layout) i.next();
					if (setup instanceof PageLayout) {
						PageLayout pl = (PageLayout) setup;
						// rlc receives the indices of the first - k cells to be lowered a level.
						int[] rlc = new int[first - k];
						Vertex[] cells = setup.cells();

						double xCom, yCom;
						double loadsDeep = pl.getTotalWidth(),
							wid = loadsDeep / 2,
							loadsStart = pl.getTotalHeight(),
							riseIn = loadsStart / 2;

						// The offsets place the layout's centre on the centre of the load space.
						xCom = 0.5 * unitIn.width - wid;
						yCom = 0.5 * unitIn.height - riseIn;

						final int loadCt = rlc.length;
						final int count = cells.length;
						Arrangement current, key;

						int depCt = loadCt;
						double extent[] = new double[4];  // left,right, top,bottom
						extent[0] = xCom - extents[0];
						extent[1] = xCom + extents[0];
						extent[2] = yCom - extents[1];
						extent[3] = yCom + extents[1];

						for (int x=0; x<extent.length; x++)
							extent[x] *= count;

						key = new Arrangement(loadCt, count);
						for (int u=0; u<depCt; u++)
							cells[u].addToAccum(key);

						key.computeBounds(extent);
						current = key.advance(true, cells);

						// Hill-climbs the arrangements: a better one becomes the key and continues
						// with advance(true), a worse one continues with advance(false), and the
						// walk ends when advance returns null.
						while (current != null) {
							current.computeBounds(extent);
							if (current.isBetterThan(key)) {
								key = current;
								current = key.advance(true, cells);
							}
							else   current = current.advance(false, cells);
						}
						
						double offset = key.fillIndices(rlc);
						// A negative offset means no arrangement was found; otherwise the chosen
						// cells are lowered to curStacking - 1 and the layout is kept only if it
						// balances.
						if (0 <= offset) {
							Track test = new Track(unitIn, cells, curStacking-1, rlc);
							if (test.adjustWithin(extents))   currentBest.add(test);
						}
					}
					else {
						PairedBlock pb = (PairedBlock) setup;
						Track dual = pb.createSplitResult(unitIn, curStacking-1,
							extents, first-k);
						if (dual != null)    currentBest.add(dual);
					}
				}
				numStacks++;
			}

			// first drops only while nothing was found, so the returned count is the one that
			// produced layouts.
			if (currentBest.size() == 0)  first--;
		}
		return first;
	}

	private static ArrayList collectLayouts(int numStacks, FrameSpec unitIn, ArrayList unitLayouts) {
		ArrayList outs = new ArrayList();
		Layout cell;
		int diff;
		// A candidate with exactly numStacks cells is taken, one with more cells adds its
		// subdivisions, and one with fewer is skipped.
		for (Iterator i=unitLayouts.iterator(); i.hasNext();) {
			cell = (Layout) i.next();
			diff = cell.cellCount() - numStacks;
			if (diff==0)   outs.add(cell);
			else if (diff>0)    PageLayout.addSubdivisions(
               (PageLayout) cell, numStacks, outs);
		}

		PairedBlock.addDivisionsFromRect(numStacks, unitIn.unitWidth,
			unitIn.unitHeight, unitIn.width,  unitIn.height,  outs);
		PairedBlock.addDivisionsWithTransform(numStacks,
			unitIn.unitWidth, unitIn.unitHeight, false,
			unitIn.width,  unitIn.height,   outs);
		// The transformed divisions are built for both orientations, once with the unit sides
		// swapped.
		PairedBlock.addDivisionsWithTransform(numStacks,
			unitIn.unitHeight, unitIn.unitWidth, true,
			unitIn.width, unitIn.height,    outs);
		return outs;
	}

	//-----------------------------
	public final double[] getBoundaries() {
		// The same 120 middle pad as the boxcar layouts: length 600 gives {0, 240, 360, 600}.
		double mid = (trailerLength-120) / 2;
		return new double[] { 0, mid, mid + 120, trailerLength };
	}

	//-----------------------------
	@Override
	public final void loadFrom(SaveFile out) {
		// The length goes under tag 31000 with the width and height written straight after it, the
		// three doubles loadAt reads back for that tag.
		ActuatorSet.writeAll(settings, out);
		out.writeDouble( 31000, trailerLength);
		DataWriter dos = out.getWriter();
		try {
			dos.writeDouble(loadHeight);
			dos.writeDouble(loadWidth);
			out.writeInts( 31200, selectedIndex);
			// With no custom layout the layout entry is left out, and the earlier entries still
			// stand.
			if (selectedLayout == null)    return;
			selectedLayout.write(dos);
		}
		catch (IOException ex) {  throw new java.io.UncheckedIOException(ex);   }
	}

	//-----------------------------
	@Override
	public final void reset() {
		// Makes the current values the baseline that isDirty compares with.
		ActuatorSet.markAll(settings);
		savedTrailerLength = trailerLength;
		savedLoadHeight = loadHeight;
		savedLoadWidth = loadWidth;
		savedSelectedIndex = selectedIndex;
		hadLayout = selectedLayout != null;
		if (hadLayout)    selectedLayout.saveState();
	}
	
	@Override
	public final boolean isDirty() {
		// The non-short-circuit | evaluates every comparison.
		boolean dirty = ActuatorSet.anyChanged(settings) | (savedTrailerLength != trailerLength)
			|  (savedLoadHeight != loadHeight)  | (savedLoadWidth != loadWidth)
			|  (savedSelectedIndex != selectedIndex);
		if (!dirty) {
			// A layout present at reset and gone now is dirty; one present both times is dirty
			// only if it changed; none at reset is dirty once one exists.
			if (hadLayout) {
				if (selectedLayout == null)    return true;
				dirty = selectedLayout.hasChanged();
			}
			else  dirty = selectedLayout != null;
		}
		return dirty;
	}

	//-----------------------------
	public final void clearLoadedData() {
		if (!loading && loadedData != null)    loadedData = null;
	}
	public final void loadFile(PalletDesigner designer, byte[] designData, File file) throws IOException {
		SaveFile.clearHandlers();
		loading = true;
		DataStream dis = new DataStream(file);
		try {
		// A header string and a 1000-byte block come first, then a code, and only code 100 is read
		// further.
		dis.readString();   // header text, not used
		byte[] buf = new byte[1000];
		dis.readInto(buf);
		int code = dis.readInt();

		if (code == 100) {
			// The file's metric flag replaces the current one, and field syncing stays off until
			// the load ends, or until the finally block runs after a failure.
			boolean saved = SaveFile.readBoolean(dis);
			if (saved != format2.UnitField.isMetric())
				format2.UnitField.setMetric(saved);
			format2.UnitField.syncEnabled = false;
				// A record count and recordCount come next, then per record a name, a comment, a
				// type and a length-prefixed byte block parsed as its own DataStream.
				records = new UnitLoad[dis.readInt()];
				recordCount = dis.readInt();
				String name, comment;
				int type;
				UnitLoad unit;
				DataStream source;
				for (int x=0; x<records.length; x++) {
					name = dis.readString();
					comment = dis.readString();
					type = dis.readInt();
					buf = new byte[dis.readInt()];
					dis.readInto(buf);
					source = new DataStream(buf);
					unit = new UnitLoad(name, comment, type, source);
					records[x] = unit;
				}
				loadedData = PackingPanel.copyStream(dis);

				int section, trailer = 0, container = 0;
				// Tagged sections follow until the stream ends: 30500 holds the trailer value,
				// 30000 the container value, and any other tag goes to readField.
				while (dis.hasMore()) {
					section = dis.readInt();
					if (section == 30500)
						trailer = dis.readInt();
					else if (section == 30000)
						container = dis.readInt();
					else readField(section, dis);
				}

				// The stored values are mapped to combo indices before being selected.
				trailer = trailerMode.indexFor(trailer);
				trailerMode.typeCombo.setSelectedIndex(trailer);
				container = shippingMode.rowCount(container);
				shippingMode.sizeCombo.setSelectedIndex(container);

			// The snapshot taken here holds the file's mode settings; the designer's load may
			// change them through loadAt, and restoreSnapshot puts them back afterwards.
			dis.close();   refresh();
			snapshotState();
			SaveFile.setHandlers(sections, extras);
			designer.loadDesign(null, new DataStream(designData));
			restoreSnapshot();
			if (analysisListener != null)   analysisListener.reloadModel();
			format2.UnitField.syncEnabled = true;
		}
		else {
			JOptionPane.showMessageDialog(null, "Trouble with file " + file.getAbsolutePath());
			dis.close();   SaveFile.setHandlers(sections, extras);
		}
		// no load limit set: take the one of the selected mode
		if (loadLimit.getAmount() < 1.e-10) {
			if (trailerMode != null && trailerMode.hasSelection()) {
				RingLayoutPart.applyLoadLimit(loadLimit);
			}
			else if ((boxcarMode != null)
					&& boxcarMode.hasChoice())    RailOptions.applyLoad(loadLimit);
			else if ((containerMode != null)
					&& containerMode.isSelectionMade())    containerMode.applyLimit(loadLimit);
			else if ((shippingMode != null)
					&& shippingMode.hasSize())    shippingMode.applyLoadLimit(loadLimit);
		}
		// Clearing the flag here marks that cleanup is done, so the finally block only closes the
		// stream and re-enables syncing when an exception left it set.
		loading = false;
		}
		catch (java.io.UncheckedIOException ex) {   throw ex.getCause();   }
		finally {
			if (loading) {
				loading = false;
				dis.close();
				format2.UnitField.syncEnabled = true;
			}
		}
	}

	//-----------------------------
	@Override
	public final boolean loadAt(int tag, SaveFile in) {
		// The settings are offered the tag first; the tags handled below also set handled to true.
		boolean handled = ActuatorSet.readAll(settings, tag, in);
		if (tag == 31000) {
			handled = true;
			trailerLength = in.readNextDouble();
			loadHeight = in.readNextDouble();
			loadWidth = in.readNextDouble();
		}
		else if (tag == 31200) {
			handled = true;
			selectedIndex = in.readNextInt();
		}
		else if ((tag == 31301) || (tag == 31302)) {
			handled = true;
			DataStream dis = in.getReader();
			try {   selectedLayout = new Track(dis);   }
			catch (IOException ex) {   ex.printStackTrace();   }
		}
		return handled;
	}

	//-----------------------------
	private boolean readField(int section, DataStream dis) {
		// Tags go to the settings first, then to the fields read here, and last to each mode in
		// turn until one takes it; false means nobody did.
		boolean done = ActuatorSet.readAllFrom(settings, section, dis);
		if (!done) {
			if (section == 31000) {
				done = true;
				trailerLength = SaveFile.readDouble(dis);
				loadHeight = SaveFile.readDouble(dis);
				loadWidth = SaveFile.readDouble(dis);
			}
			else if (section == 31200) {
				done = true;
				selectedIndex = SaveFile.readInt(dis);
			}
			else if ((section == 31301) || (section == 31302)) {
				done = true;
				try {   selectedLayout = new Track(dis);   }
				catch (IOException ex) {  throw new java.io.UncheckedIOException(ex);   }
			}
			else done = trailerMode.applyQuietlyFrom(section, dis) || boxcarMode.applyQuietlyFrom(section, dis)
			|| containerMode.applyQuietlyFrom(section, dis) || shippingMode.applyQuietlyFrom(section, dis);
		}
		return done;
	}

	//-----------------------------
	public final void snapshotState() {
		backupTrailerLength = trailerLength;
		backupLoadHeight = loadHeight;
		backupLoadWidth = loadWidth;
		savedLoadLimit = loadLimit.getAmount();
		trailerMode.saveSelection();
		if (boxcarMode != null) {
			boxcarMode.saveIndex();
			shippingMode.saveChecks();
			containerMode.saveIndex();
		}
		savedCustomName = customSetting.getValue();
		savedModeName = modeSetting.getValue();
	}

	public final void restoreSnapshot() {
		trailerMode.restoreSelection();
		boxcarMode.restoreIndex();
		shippingMode.restoreChecks();
		containerMode.restoreIndex();
		loadLimit.setAmount(savedLoadLimit);
		trailerLength = backupTrailerLength;
		loadHeight = backupLoadHeight;
		loadWidth = backupLoadWidth;
		modeSetting.setValue(savedModeName);
		customSetting.setValue(savedCustomName);
	}

	//-----------------------------
	public final void writeState(DataWriter out) throws IOException {
		// The snapshot names and backup length are written with the current load limit, and tag
		// 31000 is followed by two raw doubles, the layout readField expects for that tag. The
		// modes then write their own state, which readField hands to applyQuietlyFrom.
		SaveFile.writeEntry(31100, savedModeName, out);
		SaveFile.writeDoubleEntry(31400, loadLimit.getAmount(), out);
		SaveFile.writeEntry(31500, savedCustomName, out);
		SaveFile.writeDoubleEntry(31000, backupTrailerLength, out);
		out.writeDouble(backupLoadHeight);
		out.writeDouble(loadWidth);
		trailerMode.writeState(out);
		boxcarMode.writeState(out);
		containerMode.writeState(out);
		shippingMode.writeState(out);
	}

	//-----------------------------
	public final JPanel createPanel() {
		JPanel aboutModePanel = new JPanel();
		aboutModePanel.setBackground( PalletDesigner.backgroundColor );
		aboutModePanel.setPreferredSize( Sizes.scaled( 250, 500 ) );
		aboutModePanel.setBorder( BorderFactory.createLineBorder(Color.black) );
		aboutModePanel.setLayout( new BoxLayout(aboutModePanel, BoxLayout.Y_AXIS) );
		aboutModePanel.add( Box.createVerticalGlue() );
		// The label shows the shared currentIcon, so it follows mode changes without being
		// rebuilt.
		Component comp = SpecificationPanels.colorCenteredRow(PalletDesigner.backgroundColor, new JLabel(currentIcon));
		aboutModePanel.add(comp);
		aboutModePanel.add( Box.createVerticalGlue() );
		aboutModePanel.add( new JSeparator(JSeparator.HORIZONTAL) );
		// A Swing component can have only one parent, so adding loadLimit here or in refreshPanel
		// moves it from any panel that held it.
		aboutModePanel.add( SpecificationPanels.colorCenteredRow(PalletDesigner.backgroundColor, loadLimit) );
		aboutModePanel.add( Box.createVerticalGlue() );
		return aboutModePanel;
	}

	public final void refreshPanel(JPanel pan) {
		// The panel is emptied first, so calling this again never duplicates its content.
		pan.removeAll();

		pan.add( Box.createVerticalGlue() );
		Component comp = SpecificationPanels.colorCenteredRow(PalletDesigner.backgroundColor, new JLabel(currentIcon));
		pan.add(comp);
		pan.add( Box.createVerticalGlue() );
		pan.add( new JSeparator(JSeparator.HORIZONTAL) );
		pan.add( SpecificationPanels.colorCenteredRow(PalletDesigner.backgroundColor, loadLimit) );
		pan.add( Box.createVerticalGlue() );
	}

}
