/*
 * Holds one decimal quantity in base units and shows it through a text field or an editable combo
 * of numeric choices. The value is shown as is, or, while the shared unitSettings switch is
 * active, multiplied by scale with metric decimals. Focus loss or an action event calls
 * commitEdit: validateAndStore parses and range-checks the text, then commitChange asks each
 * FieldValidator to check the value. It then either makes the value the baseline in lastValue and
 * committedText and notifies validators and listener, or reverts. suppressEvents, globalLock and
 * the per-field updateDepth gate these commits, and the static format helpers turn numbers into
 * display strings.
 */
package format2;

import app.gui.LoadScreenHelper;

import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.PalletMessages;

import geom.Sizes;

import app.hardware.Actuator;

import app.pallet2.MessageTemplate;
import app.pallet2.PalletTerms;
import app.pallet2.Term;
import app.pallet2.TextPiece;

import app.pallet3.PalletDesignPanel;

import app.design.MainPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UnitField extends JPanel implements Refreshable, ActionListener, FocusListener {
	// When active, values are shown in metric units; otherwise in US units
	public static Actuator unitSettings = new Actuator(100);
	private static Term usStandardName = Term.create("US Standard", "Name for units of measurment used in the USA");
	private static Term metricName = Term.create("Metric", "Name for units of measurment used in most of the world.");
	
	/**
	 * Shared toggle labels for the two unit systems; setMainPanel gives both the main panel as
	 * listener, and setMetric refreshes them after a switch.
	 */
	public static UnitToggleLabel usSystem = new UnitToggleLabel(usStandardName.getLabel(), false);
	public static UnitToggleLabel metricSystem = new UnitToggleLabel(metricName.getLabel(), true);
	
	
	/**
	 * Unit names shown after the field: primaryUnit in metric mode, secondaryUnit otherwise; when
	 * the term for the current mode is null, refreshUnitLabel leaves the label's text as it was.
	 */
	protected Term primaryUnit = null;
	protected Term secondaryUnit = null;
	// A linear scale applied to all values when showing them
	// in the metric units.
	protected double scale = 1.0;
	/**
	 * value is the candidate in base units, replaced as soon as an edit parses; lastValue is the
	 * committed baseline that commitChange compares against and restores on rejection.
	 */
	protected double value = 0;
	private double lastValue = 0;
	
	// The number of decimal places used in the primary metric display.
	protected int primaryDecimals = -1;
	// The number of decimal places used in the secondary US system.
	protected int secondaryDecimals = -1;
	
	private static Color disabledBackground = new Color(238, 238, 238);

	/**
	 * lastText is the text last parsed or displayed; an edit whose trimmed text equals it is not
	 * parsed again, so a rounded display does not overwrite a more precise value. committedText is
	 * the text at the last commit and is restored along with lastValue on rejection.
	 */
	private String lastText = "";
	public String committedText = "";
	
	private JLabel label = new JLabel();
	private JTextField textField = new JTextField(5);
	private JLabel unitLabel = new JLabel();
	/**
	 * Set only by the string-array constructor, which also leaves textField null; many methods
	 * pick the component by testing which of the two is null.
	 */
	private JComboBox comboBox = null;
	
	private String[] unitNames;
	private String[] metricNames;
	
	/**
	 * Inclusive bounds in base units, checked by validateAndStore and commitTextValue; by default
	 * any finite value passes.
	 */
	private double minValue = - Double.MAX_VALUE;
	private double maxValue = Double.MAX_VALUE;
	/**
	 * When true, an empty field commits as 0 instead of showing the no-data message.
	 */
	public boolean optional = false;
	/**
	 * Makes an empty optional field notify validators even when its value did not change.
	 */
	private boolean commitPending = false;
	
	public String fieldName = "";
	
	// Set when an edit is accepted; resetValue and reset clear it.
	private boolean dirty = false;
	/**
	 * Written by setDisplayDecimals as the rounded display and base values; only storedValue feeds
	 * back into value.
	 */
	private double displayValue = 0;
	private double storedValue = 0;

    /**
     * While true, commitEdit does nothing; refreshAll and setMetric set it around programmatic
     * updates so the events they raise are not taken as user edits.
     */
    public static boolean suppressEvents = false;
	/**
	 * When false, setMetric leaves the unit setting unchanged.
	 */
	public static boolean syncEnabled = true;
    /**
     * Above zero while this field is committing or rebuilding its combo list; commitEdit only runs
     * at zero, so events raised by those steps cannot re-enter it.
     */
    private int updateDepth = 0;
    /**
     * While true, commitChange skips validators and notification and accepts the value, and
     * applyChange makes no change.
     */
    public static boolean globalLock = false;
    
	/**
	 * The text-field UnitField that last gained focus and has not yet lost it; focusGained commits
	 * it before another field takes over.
	 */
	private static UnitField focusOwner = null;
    /**
     * FieldValidator entries: check runs before a change is accepted, commit after it.
     */
    private ArrayList validators = new ArrayList();
    /**
     * Called by notifyValidators after every validator's commit.
     */
    public Callback listener = null;

	private static MessageTemplate noDataMessage = MessageTemplate.createWithFlag(true, "No data for", "Insert is the name of an area that accepts decimal values.");
	// User attempted to enter '<insert>' as a value for <insert>.
	private static TextPiece[] tooSmallParts = new TextPiece[]{
		new TextPiece(0, 1, "is too small for"),
		new TextPiece(1, 0, null),
	};
	public static MessageTemplate tooSmallMessage = MessageTemplate.createFromPieces(tooSmallParts, "First insert is value entered by user.\nSecond identifies nature of value being changed.");
	private static TextPiece[] tooLargeParts = new TextPiece[]{
		new TextPiece(0, 1, "is too large for"),
		new TextPiece(1, 0, null),
	};
	public static MessageTemplate tooLargeMessage = MessageTemplate.createFromPieces(tooLargeParts, "First insert is value entered by user.\nSecond identifies nature of value being changed.");
	private static final TextPiece[] invalidParts = new TextPiece[]{
		new TextPiece(0, 1, "is invalid for"),
		new TextPiece(1, 0, null),
	};
	private static MessageTemplate invalidMessage = MessageTemplate.createFromPieces(invalidParts, "First insert is value entered by user.\nSecond identifies nature of value being changed.");
	private static final TextPiece[] changeParts = new TextPiece[]{
		new TextPiece(0, "Changing"),
		new TextPiece(1, 1, "from"),
		new TextPiece(1, 1, "to"),
		new TextPiece(1, 0, null),
		new TextPiece(1, 0, null)
	};
	private static MessageTemplate changeMessage = MessageTemplate.createFromPieces(changeParts, "First insert describes value user attempted to change.\nSecond insert is value prior to user attempt to change.\nThird insert is value that user entered in change.\nFinal insert is a reason while the change was not accepted.");
	
	public final JTextField getTextField() {
		return this.textField;
	}
	public final void setLabelForeground(Color c) {
		if (label != null) {
			label.setForeground(c);
		}
	}
	/**
	 * Lays out nothing; initRange or initNonFocusable builds the panel.
	 */
	public UnitField() {
	}
	/**
	 * A read-only field ranging from 0 upward; it stays optional because the minimum is not
	 * positive.
	 */
	public UnitField(String name) {
		this.textField.setEditable(false);
		initRange(0.0, Double.MAX_VALUE, true, name);
		
	}
	// Ignores its range arguments; uses a range of 1 to 100 and an initial value of 2
	public UnitField(
		double minDefault, double maxDefault,
		boolean specifyValue,
		String labelText, double extra
	)	 {
		this(1.0, 100.0, false, labelText);
		this.resetValue(2.0);
		this.setDisplayDecimals(0, 3);
	}
	public static void setMainPanel(MainPanel panel) {
		usSystem.setListener(panel);
		metricSystem.setListener(panel);
	}
	public UnitField(
			double minDefault, double maxDefault, boolean specifyValue, String labelText) {
		this.initRange(minDefault, maxDefault, specifyValue, labelText);
	}
	/**
	 * Builds an editable combo listing the names for the current unit mode. The names must parse
	 * as numbers, since selectUnitIndex and selectMinIndex read the value from them. The panel is
	 * not laid out here; initRange can build it around the combo.
	 */
	public UnitField(String[] metricUnits, String[] usStandardUnits) {
		this.textField = null;
		this.metricNames = metricUnits;
		this.unitNames = usStandardUnits;
		if (this.unitSettings.isActive()) {
			this.comboBox = new JComboBox(metricUnits);
		} else {
			this.comboBox = new JComboBox(usStandardUnits);
		}
		this.comboBox.setSelectedIndex(0);
		this.comboBox.setBackground(Color.WHITE);
		this.comboBox.setEditable(true);
		this.comboBox.addFocusListener(this);
		this.comboBox.addActionListener(this);
	}
	public final void addTextFocusListener(FocusListener listener) {
		this.textField.addFocusListener(listener);
	}
	public final FocusListener[] getTextFocusListeners() {
		return this.textField.getFocusListeners();
	}
	public final void markCommitPending() {
		this.commitPending = true;
	}
	public final void setScale(double s) {
		this.scale = s;
	}
	/**
	 * A positive minimum forces optional off, because an empty optional field commits as 0, which
	 * such a range excludes. Listeners are added to the text field only; the combo constructor
	 * registers its own.
	 */
	public final void initRange(double minDefault, double maxDefault, boolean optional, String labelText) {
		if (0.0 < minDefault) {
			optional = false;
		}
		this.minValue = minDefault;
		this.maxValue = maxDefault;
		if (this.textField != null) {
			this.textField.addFocusListener(this);
			this.textField.addActionListener(this);
		}
		this.optional = optional;
		this.buildLayout(labelText);
	}
	public final void setLabelAndName(String string, String incoming) {
		this.label.setText(string);
		this.fieldName = incoming;
	}
	/**
	 * Selects entry 0 of a non-empty combo, takes its number as the value (divided by scale in
	 * metric mode) and redisplays it; no validators run, and lastValue is left as it was.
	 */
	public final void selectMinIndex(int i) {
		if (this.comboBox != null) {
			i = Math.min(0, this.comboBox.getItemCount() - 1);
			this.comboBox.setSelectedIndex(i);
			double d = Double.parseDouble((String) this.comboBox.getSelectedItem());
			if (this.unitSettings.isActive()) {
				// Put into base units
				this.value = d / this.scale;
			} else {
				this.value = d;
			}
			this.updateDisplay();				
		}
	}
	/**
	 * Replaces both parallel name lists and refills the combo with the current mode's list.
	 * updateDepth is raised meanwhile so any action events the combo fires while being emptied and
	 * refilled do not reach commitEdit. Requires a combo.
	 */
	public final void setUnitNames(String[] metric, String[] usStandard) {
		this.metricNames = metric;
		this.unitNames = usStandard;
		String[] names = this.unitSettings.isActive() ? this.metricNames : this.unitNames;
		this.updateDepth++;
		this.comboBox.removeAllItems();
		for (int h = 0; h < names.length; h++) {
			this.comboBox.addItem(names[h]);
		}
		this.updateDepth--;
	}
	/**
	 * Clamps i to the last entry (with 3 entries, i = 7 selects entry 2) and reads the value from
	 * the current mode's name array rather than the combo's items, so both arrays must stay
	 * parallel to the combo. The value goes straight to commitChange, skipping the range check,
	 * and updateDepth keeps the combo's own action event from starting commitEdit.
	 */
	public final void selectUnitIndex(int i) {
		if (this.comboBox != null) {
			this.updateDepth++;
			i = Math.min(i, this.comboBox.getItemCount() - 1);
			this.comboBox.setSelectedIndex(i);
			if (this.unitSettings.isActive()) {
				this.value = Double.parseDouble(this.metricNames[i]);
				this.value /= this.scale;
			} else {
				this.value = Double.parseDouble(this.unitNames[i]);
			}
			this.commitChange();
			this.updateDepth--;
		}
	}
	@Override
	public void setForeground(Color c) {
		if (this.textField != null) {
			this.textField.setForeground(c);
		} else 	if (comboBox != null) {
			comboBox.setForeground(c);
		}
	}
	public final void setFieldBackground(Color color) {
		this.setBackground(color);
	}
	@Override
	public void setToolTipText(String text) {
		if (this.textField != null) {
			this.textField.setToolTipText(text);
		} else {
			this.comboBox.setToolTipText(text);
		}
	}
	/**
	 * Caps the label at the given width and the fixed 18-pixel height.
	 */
	public final void setLabelWidth(int width, int baseline) {
		this.label.setMaximumSize(Sizes.of(width, 18));
	}
	public final void applyNormalFont() {
		this.label.setFont(LoadScreenHelper.fontPlain12.get());
		this.unitLabel.setFont(LoadScreenHelper.fontPlain12.get());
	}
	public final void applyBoldFont() {
		this.label.setFont(LoadScreenHelper.fontBold12.get());
	}
	public final void applyLabelFont() {
		this.label.setFont(LoadScreenHelper.fontPlain12.get());
	}
	public final void applyUnitFont() {
		this.unitLabel.setFont(LoadScreenHelper.fontPlain12.get());
	}
	/**
	 * Lays out label, input and unit label left to right on white, with the input capped at 62 by
	 * 18 pixels. Also sets fieldName to the label text, which the error messages quote.
	 */
	private void buildLayout(String labelText) {
		this.setBackground(Color.WHITE);
		this.fieldName = labelText;
		this.label.setText(this.fieldName);
		this.refreshUnitLabel();
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(this.label);
		if (this.textField != null) {
			this.textField.setMaximumSize(Sizes.of(62, 18));
			this.add(this.textField);
		} else {
			this.comboBox.setMaximumSize(Sizes.of(62, 18));
			this.add(this.comboBox);
		}
		this.add(this.unitLabel);
	}
	/**
	 * Preferred width is the label's preferred width, plus a fixed allowance for the input (128
	 * for a combo, 62 for a text field), plus the unit label's width; height stays 18.
	 */
	public final void updatePreferredSize() {
		Dimension size = this.label.getPreferredSize();
		int w = size.width;
		if (this.comboBox != null) {
			size = this.comboBox.getMaximumSize();
			w += 128;
		} else {
			w += 62;
		}
		size = this.unitLabel.getPreferredSize();
		w += size.width;
		this.setPreferredSize(Sizes.of(w, 18));
	}
	public final void addComboActionListener(ActionListener actionListener) {
		if (this.comboBox != null) {
			this.comboBox.addActionListener(actionListener);
		}
	}
	public final void addValidator(FieldValidator validator) {
		this.validators.add(validator);
	}
	public final void setLabelText(String string) {
		this.label.setText(string);
	}
	@Override
	public void requestFocus() {
		if (this.textField != null) {
			this.textField.requestFocus();
		} else {
			this.comboBox.requestFocus();
		}
	}
	/**
	 * Bolds and centres the label as HTML, leaving any text from the first '(' on unbolded, so
	 * "Width (in)" gets only "Width " in bold. Text already starting with the html marker is left
	 * alone, so repeated calls do not nest.
	 */
	public final void wrapLabelHtml() {
		String text = this.label.getText();
		if (!text.startsWith("<html>")) {
			int i = text.indexOf('(');
			if (i < 0) {
				text = "<html><center><b>" + text + "</b></center></html>";
			} else {
				text = "<html><center><b>" + text.substring(0, i) + "</b>" + text.substring(i) + "</center></html>";
			}
			this.label.setText(text);
		}
	}
	/**
	 * Requires a text field.
	 */
	public final void initNonFocusable(String string) {
		this.buildLayout(string);
		this.textField.setFocusable(false);
	}
	private void refreshUnitLabel() {
		if (this.unitLabel != null) {
			if (this.unitSettings.isActive()) {
				if (this.primaryUnit != null) {
					this.unitLabel.setText(" " + this.primaryUnit.getLabel());
				}
			} else if (this.secondaryUnit != null) {
				this.unitLabel.setText(" " + this.secondaryUnit.getLabel());
			}
		}
	}
	/**
	 * Uses one term for both modes and shows it at once.
	 */
	public final void setUnitTerm(Term term) {
		this.primaryUnit = term;
		this.secondaryUnit = term;
		this.unitLabel.setText(" " + term.getLabel());
	}
	/**
	 * Shifts the value by d and makes the result the committed baseline without range check or
	 * validators; updateDisplay runs first so that committedText picks up the new text.
	 */
	public final void addToValue(double d) {
		this.value += d;
		this.lastValue = this.value;
		this.updateDisplay();
		this.committedText = this.lastText;		
	}
	@Override
	public void setEnabled(boolean enabled) {
		if (this.textField != null) {
			textField.setEditable(enabled);
			if (!enabled) {
				this.textField.setBackground(disabledBackground);				
			} else {
				this.textField.setBackground(Color.WHITE);
			}
		} else {
			this.comboBox.setEnabled(enabled);
		}
		this.label.setEnabled(enabled);
		
	}
	public final void setLabelCaption(String labelCaption) {
		this.label.setText(labelCaption);
	}
	public final boolean hasComboBox() {
		if (this.comboBox != null) {
			return true;
		}
		return false;
	}
	/**
	 * Requires a text field. Zeroes both value and baseline and blanks the text, which an optional
	 * field reads as 0 on its next commit.
	 */
	public final void clearValue() {
		this.value = 0;
		this.lastValue = 0;
		this.textField.setText("");
	}
	@Override
	public void setFocusable(boolean enabled) {
		if (this.textField != null) {
			this.textField.setFocusable(enabled);
		} else {
			this.comboBox.setFocusable(enabled);
		}
	}
	/**
	 * One decimal count for both modes.
	 */
	public final void setDecimalPlaces(int i) {
		this.setDisplayDecimals(i, i);
	}
	/**
	 * Also rounds value to metricPlaces in base units via formatDecimal, leaving lastValue as it
	 * was. With a negative count formatDecimal gives the plain string, which parses back
	 * unchanged.
	 */
	public final void setDisplayDecimals(int metricPlaces, int usMeasurePlaces) {
		this.primaryDecimals = metricPlaces;
		this.secondaryDecimals = usMeasurePlaces;
		this.displayValue = Double.parseDouble(formatDecimal(this.primaryDecimals, this.value * this.scale));
		this.storedValue = Double.parseDouble(formatDecimal(this.primaryDecimals, this.value));
		this.value = this.storedValue;
	}
	/**
	 * Shows text without parsing it; value and lastText are unchanged, so the text is parsed on
	 * the next commit if it differs from lastText.
	 */
	public final void setDisplayText(String string) {
		if (this.comboBox != null) {
			this.comboBox.getEditor().setItem(string);
		} else {
			this.textField.setText(string);
		}
	}
	/**
	 * Example in metric mode with scale 25.4 and 1 decimal: value 2 shows as "50.8". For a text
	 * field lastText is set to the shown text, so leaving the field unedited commits nothing even
	 * when the display has rounded the value; a combo gets the text as its selected item.
	 */
	public final void updateDisplay() {
		String t = null;
		if (this.unitSettings.isActive()) {
			if (this.primaryDecimals < 0) {
				t = "" + (this.value * this.scale);
			} else {
				t = formatDecimal(this.primaryDecimals, this.value * this.scale);
			}
		} else {
			if (this.secondaryDecimals < 0) {
				t = "" + this.value;
			} else {
				t = formatDecimal(this.secondaryDecimals, this.value);
			}
		}
		if (this.textField != null) {
			this.lastText = t;
			this.textField.setText(t);
		} else {
			this.comboBox.setSelectedItem(t);
		}
	}
	public final JTextField getTextComponent() {
		return this.textField;
	}
	/**
	 * Runs refresh with commitEdit disabled on every field, so component updates made during the
	 * refresh are not taken as edits.
	 */
	public static void refreshAll(Refreshable refreshable) {
		suppressEvents = true;
		refreshable.refresh();
		suppressEvents = false;
	}
	/**
	 * Picks decimals from magnitude. A positive value below 1 gets one place per factor of ten
	 * needed to reach 1, so 0.05 gets 2 places and "0.05"; values from 1 up to 10 get one place.
	 * Anything else is rounded to a whole number, so 12.7 gives "13".
	 */
	public static String formatValue(double d) {
		double t = d;
		int i = 0;
		if (0 < t) {
			if (t < 1) {
				while (t < 1) {
					t *= 10;
					i++;
				}
			} else if (t < 10) {
				i = 1;
			}
		}
		return formatDecimal(i, d);
	}
	// Formats a fraction as a percentage followed by the percent term.
	public static String formatUnitPercent(double decimal) {
		// For a percentage between 0 and 1, one decimal is added per factor of ten needed to reach
		// 0.5, so a fraction of 0.003 is 0.3 percent and gets one place. Other percentages are
		// rounded to whole numbers, 0.256 giving 26.
		int w = 0;
		double t = decimal * 100;
		if (0 < t && t < 1) {
			double scaled = t;
			while (scaled < 0.5) {
				scaled *= 10;
				w++;
			}
		}
		return formatDecimal(w, t) + " " + PalletTerms.Percent.getLabel();
	}
	/**
	 * Same rule, but width is the starting decimal count and the suffix is a plain " %".
	 */
	public static String formatPercent(int width, double decimal) {
		double t = decimal * 100;
		if (0 < t && t < 1) {
			double scaled = t;
			while (scaled < 0.5) {
				scaled *= 10;
				width++;
			}
		}
		return formatDecimal(width, t) + " %";
	}
	// Note formatDualUnit takes a terminator after the field value
	public static String formatDualUnit(
		int incomingPrimaryDecimals, String primaryTerminator,
		int incomingSecondaryDecimals, String secondaryTerminator,
		double scale, double d
	) {
		// In metric mode the primary decimals and terminator replace the secondary ones and d is
		// multiplied by scale; with scale 10 and 1 primary decimal, d = 2.5 gives "25.0" followed
		// by the primary terminator.
		if (unitSettings.isActive()) {
			incomingSecondaryDecimals = incomingPrimaryDecimals;
			secondaryTerminator = primaryTerminator;
			d *= scale;
		}
		return formatDecimal(incomingSecondaryDecimals, d) + " " + secondaryTerminator;
	}
	public static String formatThreeDecimals(
			int incomingPrimaryDecimals,
			int incomingSecondaryDecimals,
			double scale, double d
	) {
		if (unitSettings.isActive()) {
		}
		return formatDecimal(3, d);
		
	}
	/**
	 * Shifts the decimal point right, rounds to nearest (halves away from zero, as the sign is
	 * removed first), then reinserts the point. 3.14159 with 2 places becomes 314.159, rounds to
	 * 314 and gives "3.14". Trailing zeros are trimmed only when the shifted value was already
	 * whole, keeping at least one decimal: 3 gives "3.0" and 2.5 gives "2.5", but 2.999 rounds up
	 * to "3.00". A negative count returns the plain Java string, and zero places returns a whole
	 * number.
	 */
	public static String formatDecimal(int places, double d) {
		if (places < 0) {
			return "" + d;
		}
		boolean whole = false;
		String sign = "";
		if (d < 0) {
			sign = "-";
			d = -d;
		}
		for (int w = 0; w < places; w++) {
			d *= 10;
		}
		if (d == (int) d) {
			whole = true;
		}
		long t = Math.round(d);
		String decimalString = "" + t;
		// p is where the point goes; 0 or less means all digits are fractional, so zeros are
		// padded in front: 0.0625 with 4 places gives 625, p = -1, then "0.0625".
		int p = decimalString.length() - places;
		if (places > 0) {
			if (p <= 0) {
				// Number of digits less than position of decimal
				while (p < 0) {
					decimalString = "0" + decimalString;
					p++;
				}
				decimalString = "0." + decimalString;
			} else {
				decimalString = decimalString.substring(0, p) + "." + decimalString.substring(p);
			}
			if (whole) {
				int end = decimalString.length() - 1;
				while ('0' == decimalString.charAt(end)) {
					end--;
				}
				decimalString = decimalString.substring(0, end + 1);
			}
			if (decimalString.endsWith(".")) {
				decimalString += "0";
			}
		}
		return sign + decimalString;
	}
	public final void setFieldName(String string) {
		this.fieldName = string;
	}
	/**
	 * True when the trimmed text or combo editor content is non-empty; isSet and reset use it to
	 * tell an empty optional field from one holding 0.
	 */
	public final boolean hasText() {
		String string = null;
		if (this.textField != null) {
			string = this.textField.getText().trim();
		} else {
			Object editObject = this.comboBox.getEditor().getItem();
			string = editObject.toString();
		}
		string = string.trim();
		if (0 < string.length()) {
			return true;
		}
		return false;
	}
	/**
	 * Parses the text into value only when it is non-empty, differs from lastText and lies in
	 * range, returning true only then. Commas are dropped first, so "1,250" reads as 1250. No
	 * message is shown and nothing is committed. lastText is updated after any successful parse,
	 * so out-of-range text is not re-read until it changes.
	 */
	public final boolean commitTextValue() {
		boolean inRange = false;
		String string = null;
		if (this.textField != null) {
			string = this.textField.getText().trim();
		} else {
			Object editObject = this.comboBox.getEditor().getItem();
			string = editObject.toString().trim();
		}
		if (0 < string.length() && !string.equals(this.lastText)) {
			try {
				double d = Double.parseDouble(string.replace(",", ""));
				if (this.unitSettings.isActive()) {
					// From whatever switched mode, put value into metric base units
					d /= this.scale;
				}
				if (this.minValue <= d && d <= this.maxValue) {
					inRange = true;
					this.value = d;
				}
				this.lastText = string;				
			} catch (NumberFormatException ex) {
			}			
		}
		return inRange;
	}
	/**
	 * Text field only. Reports a change when the text differs from lastText, when it no longer
	 * parses, or when it parses (scaled back in metric mode) to something other than value, as
	 * after value is set without redisplaying.
	 */
	public final boolean isTextChanged() {
		boolean changed = false;
		String string = this.textField.getText().trim();
		if (!string.equals(this.lastText)) {
			changed = true;
		} else {
			try {
				double d = Double.parseDouble(string.replace(",", ""));
				if (this.unitSettings.isActive()) {
					// From whatever switched mode, put value into metric base units
					d /= this.scale;
	
				}
				if (d != this.value) {
					changed = true;					
				}
			} catch (NumberFormatException ex) {
				changed = true;
			}
		}
		return changed;		
	}
	/**
	 * Returns true only when value now holds an accepted edit: an empty optional field, or changed
	 * text that parses and lies within range. Empty non-optional, unparsable or out-of-range text
	 * shows one message and returns false with value untouched; unchanged text returns false
	 * silently.
	 */
	private boolean validateAndStore() {
		boolean changed = false;
		String string = null;
		if (this.textField != null) {
			string = this.textField.getText().trim();
		} else {
			Object editObject = this.comboBox.getEditor().getItem();
			string = editObject.toString().trim();
		}
		// An empty optional field is committed at once as 0, setting lastValue, so the following
		// commitChange finds no difference and does nothing. Validators are notified when the
		// value changes or markCommitPending was called.
		if (0 == string.length()) {
			if (this.optional) {
				boolean emptied = this.lastValue != 0;
				this.value = 0;
				this.lastText = string;
				this.lastValue = this.value;
				this.committedText = this.lastText;
				if (emptied) {
					this.dirty = true;
				}
				if (this.commitPending || (emptied && !this.globalLock)) {
					this.notifyValidators();
				}
				changed = true;
			} else {
				MainPanel.showMessageOnce(noDataMessage.format(this.fieldName));
			}
		} else {
			if (!string.equals(this.lastText)) {
				try {
					double d = Double.parseDouble(string.replace(",", ""));
					// In metric mode the typed number is divided by scale before the range test,
					// so with scale 10, typing 250 stores 25.
					if (this.unitSettings.isActive()) {
						// From whatever switched mode, put value into metric base units
						d /= this.scale;
		
					}
					if (d < this.minValue) {
						MainPanel.showMessageOnce(tooSmallMessage.formatPair(string, this.fieldName));					
					} else if (this.maxValue < d) {
						MainPanel.showMessageOnce(tooLargeMessage.formatPair(string, this.fieldName));					
					} else {
						changed = true;
						this.value = d;
						this.lastText = string;
					}
				} catch (NumberFormatException ex) {
					MainPanel.showMessageOnce(invalidMessage.formatPair(string, this.fieldName));
				}
			}
		}
		return changed;
	}
	/**
	 * Offers a value from outside the field, which each validator checks. null passes, an empty
	 * warning rejects silently, and any other warning is shown with the field name, the committed
	 * value and sourceText; a rejection puts value and lastText back. Unlike commitChange, an
	 * accepted value does not become lastValue and no validator's commit runs. Nothing happens
	 * when the value equals lastValue or globalLock is set.
	 */
	public final boolean applyChange(PalletDesignPanel sourcePanel, double newValue, String sourceText) {
		boolean confirmed = true;
		if (newValue != this.lastValue && !this.globalLock) {
			this.value = newValue;
			this.lastText = sourceText;
			for (Iterator it = this.validators.iterator(); it.hasNext();) {
				FieldValidator validator = (FieldValidator) it.next();
				String warning = validator.check(this);
				if (warning != null) {
					if (0 < warning.length()) {
						String[] args = new String[]{
							this.fieldName,
							this.currentDisplayText(),
							this.lastText,
							warning
						};
						MainPanel.showMessageOnce(changeMessage.format(args));
					}
					this.value = this.lastValue;
					this.lastText = this.committedText;
					confirmed = false;
				}
			}
			if (confirmed) {
				// The three bound fields in ComponentBoards also need confirmCommit to pass before
				// the change stands.
				if (this == ComponentBoards.firstConfirmedBounds) {
					@SuppressWarnings("unused")
					double d = ComponentBoards.firstConfirmedBounds.value;
					PalletMessages.getDefaultFlags();
					return this.confirmCommit(4);
				} else if (this == ComponentBoards.secondConfirmedBounds) {
					@SuppressWarnings("unused")
					double d = ComponentBoards.secondConfirmedBounds.value;
					PalletMessages.getDefaultFlags();
					return this.confirmCommit(4);
				} else if (this == ComponentBoards.thirdConfirmedBounds) {
					@SuppressWarnings("unused")
					double d = ComponentBoards.thirdConfirmedBounds.value;
					PalletMessages.getDefaultFlags();
					return this.confirmCommit(4);
				}
			}
		}
		return confirmed;
	}
	/**
	 * Confirms when PalletMessages.hasFourFlag accepts confirmInt, then sets
	 * PalletDesignPanel.selectedIndex to the mask level PalletMessages derives from it; otherwise
	 * value and text are reverted as for a rejection.
	 */
	private boolean confirmCommit(int confirmInt) {
		boolean confirmed = false;
		if (PalletMessages.hasFourFlag(confirmInt)) {
			confirmed = true;
			PalletDesignPanel.selectedIndex = PalletMessages.getMaskLevel(confirmInt);						
		} else {
			this.value = this.lastValue;
			this.lastText = this.committedText;
		}
		return confirmed;
	}
	/**
	 * Acts only when value differs from lastValue, so it returns true when there is nothing to
	 * commit. Every validator is asked, even after one has rejected, so each can show its own
	 * message. On acceptance the value and text become the baseline, dirty is set, and validators
	 * and listener are notified unless globalLock is set; on rejection the baseline is restored
	 * and redisplayed.
	 */
	private boolean commitChange() {
		boolean changed = true;
		if (this.value != this.lastValue) {
			if (!this.globalLock) {
				String stringValue = null;
				if (this.textField != null) {
					stringValue = this.textField.getText().trim();
				} else {
					Object editObject = this.comboBox.getEditor().getItem();
					stringValue = editObject.toString().trim();
				}
				Iterator it = this.validators.iterator();
				while (it.hasNext()) {
					FieldValidator validator = (FieldValidator) it.next();
					String warning = validator.check(this);
					if (warning != null) {
						if (0 < warning.length()) {
							String[] args = new String[]{
								this.fieldName,
								this.currentDisplayText(),
								stringValue,
								warning
							};
							MainPanel.showMessageOnce(changeMessage.format(args));
						}
						changed = false;
					}
				}
			}
			if (changed) {
				this.lastValue = this.value;
				this.committedText = this.lastText;
				this.dirty = true;
				if (!this.globalLock) {
					this.notifyValidators();
				}
			} else {
				this.value = this.lastValue;
				this.lastText = this.committedText;
				this.updateDisplay();
			}
		} 
		return changed;
	}
	/**
	 * The committed value in current units, used as the "from" part of the change message;
	 * lastValue 2 with scale 25.4 and 1 metric decimal gives "50.8".
	 */
	private String currentDisplayText() {
		String currentText;
		if (this.unitSettings.isActive()) {
			currentText = formatDecimal(this.primaryDecimals, this.scale * this.lastValue);
		} else {
			currentText = formatDecimal(this.secondaryDecimals, this.lastValue);
		}
		return currentText;
	}
	/**
	 * Replaces all validators with this one.
	 */
	public final void setValidator(FieldValidator validator) {
		this.validators.clear();
		this.validators.add(validator);
	}
	/**
	 * Runs after a commit: each validator's commit in the order they were added, then the
	 * listener.
	 */
	public final void notifyValidators() {
		Iterator it = this.validators.iterator();
		while (it.hasNext()) {
			FieldValidator validator = (FieldValidator) it.next();
			validator.commit(this);
		}
		if (this.listener != null) {
			this.listener.handle(this);
		}
	}
	@Override
	public String toString() {
		String s = null;
		if (this.unitSettings.isActive()) {
			s = formatDecimal(this.primaryDecimals, this.scale * this.value);
			s += " " + this.primaryUnit.getLabel();
		} else {
			s = formatDecimal(this.secondaryDecimals, this.value);
			s += " " + this.secondaryUnit.getLabel();
		}
		return s;
	}
	public final String getFormattedValue() {
		String s = null;
		UnitField field = this;
		double d = field.value;
		if (this.unitSettings.isActive()) {
			s = formatDecimal(field.primaryDecimals, field.scale * d);
			if (this.primaryUnit != null) {
				s += " " + field.primaryUnit.getLabel();
			}
		} else {
			s = formatDecimal(field.secondaryDecimals, d);
			if (this.secondaryUnit != null) {
				s += " " + field.secondaryUnit.getLabel();
			}
		}
		return s;
	}
	/**
	 * Makes d both value and baseline, so the next commitChange sees no difference, and clears
	 * dirty. updateDisplay runs before committedText is copied so that it gets the new text.
	 */
	public final void resetValue(double d) {
		this.value = d;
		this.lastValue = this.value;
		this.dirty = false;
		this.updateDisplay();
		this.committedText = this.lastText;
	}
	public final void setBaseValue(double value) {
		this.resetValue(value);
		this.value = value;
		this.lastValue = value;
	}
	public final double getValue() {
		return this.value;
	}
	// Whether values are currently shown in metric units.
	public static boolean isMetric() {
		return unitSettings.isActive();
	}
	/**
	 * Returns a copy one longer with s at index, which may range from 0 to old.length: inserting
	 * "x" at 1 into {"a","b"} gives {"a","x","b"}.
	 */
	private static String[] insertAt(int index, String s, String[] old) {
		String[] newArray = new String[old.length + 1];
		if (0 < index) {
			System.arraycopy(old, 0, newArray, 0, index);
		}
		if (index < old.length) {
			System.arraycopy(old, index, newArray, index + 1, old.length - index);
		}
		newArray[index] = s;
		return newArray;
	}
	@Override
	public final void refresh() {
		// For Millimeter combos the two name arrays are parallel and searched with binarySearch, so
		// both must stay sorted in String order, which is lexicographic ("10" sorts before "9").
		// The current value is looked up in both lists, formatted with each mode's decimals.
		if (this instanceof Millimeter && this.comboBox != null) {
			double d = this.value;
			UnitField field = this;
			String usString = formatDecimal(field.secondaryDecimals, d);
			int p = Arrays.binarySearch(field.unitNames, usString);
			String metricString = formatDecimal(field.primaryDecimals, field.scale * d);
			int k = Arrays.binarySearch(field.metricNames, metricString);
			if (this.unitSettings.isActive()) {
				if (0 <= k) {
					// Re-select the metric entry
					if (k != this.comboBox.getSelectedIndex()) {
						this.comboBox.setSelectedIndex(k);
					}
				} else if (0 <= p) {
					// Replace the metric entry matching the US entry
					field.resetValue(Double.parseDouble(metricString) / field.scale);
					this.metricNames[p] = metricString;
					this.setUnitNames(metricNames, this.unitNames);
					if (p != this.comboBox.getSelectedIndex()) {
						this.comboBox.setSelectedIndex(p);
					}
				} else {
					// binarySearch returned -(insertion point) - 1, so this recovers the insertion
					// point; inserting at the same index in both arrays keeps them parallel.
					p = -1 - k;
					this.setUnitNames(
						insertAt(p, metricString, this.metricNames),
						insertAt(p, usString, this.unitNames)
					);
				}
			} else {
				if (0 <= p) {
					// Re-select the US entry
					if (p != this.comboBox.getSelectedIndex()) {
						this.comboBox.setSelectedIndex(p);
					}
				} else if (0 <= k) {
					// Replace the US entry matching the metric entry
					field.resetValue(Double.parseDouble(usString));
					this.unitNames[k] = usString;
					if (k != this.comboBox.getSelectedIndex()) {
						this.comboBox.setSelectedIndex(k);
					}
				} else {
					// Same recovery, from the US search result.
					k = -1 - p;
					this.setUnitNames(
						insertAt(k, metricString, this.metricNames),
						insertAt(k, usString, this.unitNames)
					);
				}
			}
		}
		if (this.comboBox != null) {
			// Combo box has existing data, but that data may not match current unit settings
			int k = this.comboBox.getSelectedIndex();
			
			// Index k can only be carried across a switch when both lists have equal length, since
			// their entries correspond position by position; otherwise entry 0 is used.
			if (0 <= k && this.metricNames.length != this.unitNames.length) {
				k = 0;
			}
			
			String[] names = this.unitSettings.isActive() ? this.metricNames : this.unitNames;
			// The combo is refilled only when its items differ from the current mode's list, as
			// they do after a unit switch.
			boolean sameCount = this.comboBox.getItemCount() == names.length;
			int w = 0;
			while (sameCount && w < names.length) {
				String string = (String) this.comboBox.getItemAt(w);
				sameCount = names[w].equals(string);
				w++;
			}
			if (!sameCount) {
				this.comboBox.removeAllItems();
				for (int h = 0; h < names.length; h++) {
					this.comboBox.addItem(names[h]);
				}
				this.comboBox.setSelectedIndex(k);
				// k is -1 when the value was typed rather than picked, so the editor gets the
				// value in the new units instead.
				if (k < 0) {
					ComboBoxEditor cbe = this.comboBox.getEditor();
					UnitField field = this;
					String re;
					if (field.unitSettings.isActive()) {
						re = formatDecimal(field.primaryDecimals, field.scale * field.value);
					} else {
						re = formatDecimal(field.secondaryDecimals, field.value);
					}
					cbe.setItem(re);
				}
			}
		} else if (this.hasText()) {
			this.updateDisplay();
		}
		this.refreshUnitLabel();
	}

	public final void commitEdit() {
		if (this == AnalysisSettings.tracedField) {
			System.out.println("trace");
		}
		// updateDepth makes this a no-op while the same field is already committing or rebuilding
		// its list, as when a message or display update raises another focus or action event.
		if (!this.suppressEvents) {
			if (this.updateDepth == 0) {
				this.updateDepth++;
				// When nothing was accepted, updateDisplay puts back the text for the unchanged
				// value and redraws it in the current units.
				if (this.validateAndStore()) {
					this.commitChange();
				} else {
					// Reset to correct unit setting
					this.updateDisplay();
				}
				this.updateDepth--;
			}
		}		
	}
	@Override
	public void focusGained(FocusEvent element) {
		if (this.textField != null) {
			this.commitFocusOwner();
			// Select data in field for convenient overwriting
			this.textField.selectAll();
			UnitField.focusOwner = this;
		}
	}
	@Override
	public void focusLost(FocusEvent e) {
		Object src = e.getSource();
		if (src == this.textField || src == this.comboBox) {
			if (UnitField.focusOwner == this) {
				UnitField.focusOwner = null;
			}
			// Make the change, or return the value to prior state
			this.commitEdit();
		}
	}
	/**
	 * focusOwner is cleared before the commit, so a re-entrant call finds no owner and does not
	 * commit the same field twice.
	 */
	public static void commitFocusOwner() {
		if (UnitField.focusOwner != null) {
			UnitField field = UnitField.focusOwner;
			UnitField.focusOwner = null;
			field.commitEdit();
		}
	}
	/**
	 * Flips the shared unit setting with commits suppressed and refreshes the two toggle labels.
	 */
	public static void setMetric(boolean unitSetting) {
		if (UnitField.syncEnabled) {
			suppressEvents = true;
			unitSettings.setActive(unitSetting);
            usSystem.refresh();
            metricSystem.refresh();
            suppressEvents = false;
		}
	}
	public final int getSelectedIndex() {
		// -19, unlike the combo's -1 for no selection, marks a field that has no combo.
		int selectedIndex = -19;
		if (this.comboBox != null) {
			selectedIndex = this.comboBox.getSelectedIndex();
		}
		return selectedIndex;
	}
	// The operations above under the names that the screens call them by.
	public final void commit() {
		this.commitEdit();
	}
	public final void commitValue() {
		this.commitEdit();
	}
	public final void storeValue() {
		this.commitEdit();
	}
	public final double value() {
		return this.value;
	}
	public final double getAmount() {
		return this.value;
	}
	public final double getCost() {
		return this.value;
	}
	public final double getOffset() {
		return this.value;
	}
	public final void setValue(double d) {
		this.resetValue(d);
	}
	public final void setAmount(double d) {
		this.resetValue(d);
	}
	public final void setOffset(double d) {
		this.resetValue(d);
	}
	public final String formattedValue() {
		return this.getFormattedValue();
	}
	public final String getDisplayValue() {
		return this.getFormattedValue();
	}
	/**
	 * Returns the formatted value with its unit name, not the raw text in the field.
	 */
	public final String getText() {
		return this.getFormattedValue();
	}
	public final String getValueText() {
		return this.getFormattedValue();
	}
	/**
	 * The value as shown in the current units, without the unit name.
	 */
	public final String getCostText() {
		if (this.unitSettings.isActive()) {
			return formatDecimal(this.primaryDecimals, this.scale * this.value);
		}
		return formatDecimal(this.secondaryDecimals, this.value);
	}
	public static String format(int places, double d) {
		return formatDecimal(places, d);
	}
	public final void setDecimals(int i) {
		this.setDecimalPlaces(i);
	}
	public final void setPrecision(int i) {
		this.setDecimalPlaces(i);
	}
	// The metric display's decimals; the US entries of a list keep the decimals they are written
	// with, and the value is not rounded.
	public final void setDisplayFormat(int i) {
		this.primaryDecimals = i;
	}
	public final void setLabel(String string) {
		this.setLabelText(string);
	}
	public final void setTitle(String string) {
		this.setLabelText(string);
	}
	public final void setText(String string) {
		this.setDisplayText(string);
	}
	public final void setUnit(Term term) {
		this.setUnitTerm(term);
	}
	public final void setFieldSize(int width, int baseline) {
		this.setLabelWidth(width, baseline);
	}
	public final void initialize() {
		this.refresh();
	}
	public final void initDisplay() {
		this.refresh();
	}
	public final void refreshDisplay() {
		this.refresh();
	}
	public final void updateUnits() {
		this.refresh();
	}
	public final void refreshUnits() {
		this.refresh();
	}
	public final void compact() {
		this.updatePreferredSize();
	}
	public final void clear() {
		this.clearValue();
	}
	// An optional field with no text is not set.
	public final boolean isSet() {
		return this.hasText();
	}
	// Whether an edit was accepted since the value was last reset.
	public final boolean hasChanged() {
		return this.dirty;
	}
	// The current value becomes the new baseline, which also clears hasChanged. An optional field
	// left empty stays empty, so it is not set to 0.
	public final void reset() {
		if (this.hasText()) this.resetValue(this.value); else this.dirty = false;
	}
	// Keeps the typed text as the value, as the loads' reset2 does before a layout rebuild. A field
	// left empty stays not given.
	public final void restoreDefault() {
		if (this.hasText()) this.commitEdit();
	}
	/**
	 * Rounds the value to what the field shows in the current units.
	 */
	public final void round() {
		// US example with 2 decimals: 3.14159 becomes 3.14 as both value and baseline, and
		// hasChanged is cleared.
		if (this.unitSettings.isActive()) {
			this.resetValue(Double.parseDouble(formatDecimal(this.primaryDecimals, this.scale * this.value)) / this.scale);
		} else {
			this.resetValue(Double.parseDouble(formatDecimal(this.secondaryDecimals, this.value)));
		}
	}
	/**
	 * Requires a text field.
	 */
	public final void makeReadOnly() {
		this.textField.setEditable(false);
		this.textField.setFocusable(false);
	}
    @Override
    public void actionPerformed(ActionEvent e) {
        // Enter in the text field or a combo selection commits; updateDepth keeps selections made
        // by the code from doing so.
        if (this.comboBox == e.getSource() || this.textField == e.getSource()) {
	        this.commitEdit();        	
        }
    }
}
