/*
 * Swing panel pairing a label with a six-column text box that edits an int within an inclusive
 * range. Pressing Enter or leaving the box calls commit, which checks the text and asks each
 * FieldValidator for a warning. On acceptance it stores the value as previousValue and calls
 * commit on every validator; on rejection it shows the last accepted value again. value holds the
 * current number and previousValue the last committed one, and setValue, clear and tryParse change
 * value without notifying anyone.
 */
package format2;

import app.design.MainPanel;
import geom.FontFactory;
import geom.Sizes;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Labeled integer input field that checks its text against a range and
 * notifies registered validators when a new value is committed.
 *
 */
public final class NumericField extends JPanel implements ActionListener,
        FocusListener {

    private int value = 0;
    private int previousValue = 0;
    private JLabel label = new JLabel();
    private JTextField textInput = new JTextField(6);
    private int minimum = 0;
    private int maximum = Integer.MAX_VALUE;
    private boolean nullable = false;
    private String title = "";
    /**
     * Set while commit runs, so a nested commit call, such as one from a focus or action event
     * raised during it, returns at once.
     */
    private boolean reenterGuardFlag = false;
    private ArrayList<FieldValidator> validators = new ArrayList<FieldValidator>();

    /**
     * Display-only form: no listeners are registered and the text box cannot take focus, so commit
     * is only reached by direct calls.
     */
    public NumericField(final String label) {

        this.setBackground(Color.WHITE);
        buildLayout(label);

        this.textInput.setFocusable(false);
    }

    public NumericField(final int minimum,
            final int maximum, final boolean nullable,
            final String label) {

        this.setBackground(Color.WHITE);
        this.minimum = minimum;
        this.maximum = maximum;
        this.nullable = nullable;
        // Registering as focus and action listener makes both leaving the box and pressing Enter
        // run commit.
        this.textInput.addFocusListener(this);
        this.textInput.addActionListener(this);
        buildLayout(label);
    }

    public NumericField(final int minimum,
            final int maximum, final boolean nullable,
            final String label, final int initialValue) {
        this(1, maximum, nullable, label);
        setValue(initialValue);
    }

    public final void refreshFont() {

        this.label.setFont(FontFactory.createFont(
                FontFactory.FONT_FAMILY, FontFactory.PLAIN, 12));
    }

    private void buildLayout(final String identifier) {

        this.title = identifier;
        this.label.setText(this.title);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(this.label);
        this.textInput.setMaximumSize(Sizes.dimension(48, 18));
        add(this.textInput);
    }

    public final void clear() {

        this.value = 0;
        this.textInput.setText("");
    }

    public final void addInputFocusListener(final FocusListener lsnr) {

        this.textInput.addFocusListener(lsnr);
    }

    public final FocusListener[] getInputFocusListeners() {

        return this.textInput.getFocusListeners();
    }

    public final void addValidator(final FieldValidator validator) {

        this.validators.add(validator);
    }

    /**
     * Parses the trimmed text with commas removed, so "1,200" gives 1200. An in-range result
     * replaces value without touching previousValue, showing messages or notifying validators, and
     * anything else leaves value as it was.
     */
    public final boolean tryParse() {

        boolean wellFormed = false;
        String input = this.textInput.getText().trim();

        if (0 < input.length()) {
            try {
                int ui = Integer.parseInt(input.replace(",", ""));

                if (this.minimum <= ui && ui <= this.maximum) {
                    this.value = ui;
                    wellFormed = true;
                }
            } catch (final NumberFormatException pfe) {
                // leave input as is
            }
        }

        return wellFormed;
    }

    @Override
    public final void setEnabled(final boolean flag) {

        this.textInput.setEnabled(flag);
    }

    @Override
    public final void setFocusable(final boolean flag) {

        this.textInput.setFocusable(flag);
    }

    private boolean validateInput() {

        boolean validated = false;
        final String input = this.textInput.getText().trim();

        // Empty text counts as zero only for nullable fields, and then previousValue is set too,
        // so a later rejection restores zero.
        if (input.length() == 0) {
            if (this.nullable) {
                validated = true;
                this.value = 0;
                this.previousValue = this.value;
            } else {
                MainPanel.showMessageOnce("No data for " + this.title);
            }
        } else {
            try {
                final int ui = Integer.parseInt(input.replace(",", ""));

                // Both bounds are inclusive; each failure shows one message naming the field and
                // leaves value unchanged.
                if (ui < this.minimum) {

                    MainPanel.showMessageOnce(input + " is too small for "
                            + this.title);
                } else if (this.maximum < ui) {

                    MainPanel.showMessageOnce(input + " is too large for "
                            + this.title);
                } else {
                    validated = true;
                    this.value = ui;
                }
            } catch (final NumberFormatException tm) {

                MainPanel.showMessageOnce(input + " is invalid for "
                        + this.title);
            }
        }

        return validated;
    }

    private void showValue() {
        textInput.setText(String.valueOf(this.value));
    }

    /**
     * Shows the value without range checks or notification; previousValue is not changed, so a
     * later rejected commit restores the last committed value instead of this one.
     */
    public final void setValue(final int i) {
        this.value = i;
        showValue();
    }

    public final int getValue() {
        return this.value;
    }

    public final int value() {
        return this.value;
    }

    /**
     * Shows the value again, as the other fields do when they are refreshed.
     */
    public final void refresh() {
        showValue();
    }

    /**
     * A field shared by several screens is refreshed against the current one: its validator
     * becomes the only one, so an earlier session's designer is no longer told of changes.
     */
    public final void refreshAll(final FieldValidator validator) {
        this.validators.clear();
        this.validators.add(validator);
        showValue();
    }

    public final boolean hasText() {
        if (0 == this.textInput.getText().trim().length()) {
            return false;
        }

        return true;
    }

    public static void noOp() {

    }

    private void notifyValidators() {

        // Each validator's commit receives this panel, from which it can read the accepted value.
        for (FieldValidator nv : this.validators) {
            nv.commit(this);
        }
    }

    public final void commit() {

        if (!this.reenterGuardFlag) {
            this.reenterGuardFlag = true;

            if (validateInput()) {

                final NumericField component = this;
                boolean acceptValue = true;
                final String input = this.textInput.getText().trim();

                // Every validator is asked, even after one has warned, so several warnings can
                // appear for one commit.
                for (FieldValidator validator : this.validators) {
                    final String warning = validator.check(component);

                    if (warning != null) {
                        acceptValue = false;
                        MainPanel.showMessageOnce("Changing "
                                + this.title + " from " + this.previousValue
                                + " to " + input + " " + warning);
                    }
                }

                if (acceptValue) {

                    // Recording the accepted value here makes it the one a later rejection falls
                    // back to.
                    this.previousValue = this.value;

                    notifyValidators();
                } else {

                    // Example: with 10 accepted and a validator warning on 40, entering 40 shows
                    // the warning and puts 10 back in the box.
                    this.value = this.previousValue;
                    showValue();
                }
            } else {
                // invalid input: show the last accepted value again
                showValue();
            }

            this.reenterGuardFlag = false;
        }
    }

    @Override
    public final void focusGained(final FocusEvent e) {

        // Selecting all on focus lets typed digits replace the old number.
        this.textInput.selectAll();
    }

    @Override
    public final void focusLost(final FocusEvent e) {

        // Only focus loss of this panel's own text box commits; other sources are ignored.
        if (this.textInput == e.getSource()) {

            commit();
        }
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {

        if (this.textInput == e.getSource()) {

            commit();
        }
    }
}
