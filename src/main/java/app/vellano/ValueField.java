/*
 * Labelled text field that holds a numeric value and accepts new text only when it parses and
 * passes a range check. Callers route field events to processEvent, which returns whether the
 * event came from this field.
 */
package app.vellano;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import geom.Sizes;

public final class ValueField
extends JPanel {

    /**
     * Last accepted value; the field text may differ until processEvent runs.
     */
    private double value;
    private JTextField field;
    private JLabel label;
    private RangeChecker checker = new RangeChecker();

    public ValueField(double init, String labString, ActionListener listen,
                      FocusListener focus) {
        super();
        value = init;
        field = new JTextField(10);
        field.setText(" " + init);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        label = new JLabel(labString + " ");
        add(label);
        JPanel holder = new JPanel();
        holder.setMaximumSize(Sizes.dimension(140, 24));
        holder.add(field);
        add(holder);
        field.addActionListener(listen);
        field.addFocusListener(focus);
    }

    public final double getValue() {
        return value;
    }

    public final void setValue(double val) {
        value = val;
        field.setText(" " + value);
    }

    public final boolean processEvent(Object source) {
        boolean accept = (source == field);
        if (accept) {
            double candidate;
            int result;
            boolean reject = true;
            try {
                // Surrounding spaces are trimmed; the constructor and setValue write a leading
                // space.
                candidate = Double.parseDouble(field.getText().trim());
                // This call sits inside the try, so an exception from checkRange also shows the
                // not-a-number dialog.
                result = checker.checkRange(field.getText(), value, candidate);
                // 3 accepts the new value, 1 keeps the old one without resetting the text
                if (result == 3) {
                    value = candidate;
                    reject = false;
                }
                else if (result == 1) {
                    reject = false;
                }
            }
            catch (Exception thrown) {
                JOptionPane.showMessageDialog(null,
                                              field.getText() +
                                              " is not a valid number");
            }
            // Any other range result, or a parse failure, puts the old value back into the field.
            if (reject) { field.setText("" + value); }
        }
        return accept;
    }

}
