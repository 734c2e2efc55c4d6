/*
 * Creates Swing widgets whose captions come from Term labels and records each one in a static
 * list. Each create method builds the component, wraps it in a WidgetFactory holding that
 * component, adds the wrapper to the list and returns the component. The refreshComboBox overloads
 * refill an existing combo box in place, keeping its action listeners quiet and its selection
 * where the new rows allow.
 */
package app.pallet2;

import format2.Millimeter;
import app.hardware.CheckBoxFactory;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

public final class WidgetFactory {
    /**
     * One wrapper per created widget, in creation order; the list keeps each component reachable.
     */
    static private ArrayList widgets = new ArrayList();

    private Object component = null;

    private WidgetFactory(Term entry) {
        component = new JLabel(entry.getLabel());
    }

    /**
     * postfix is appended straight after the label with no separator, as with the other postfix
     * and postRange overloads.
     */
    private WidgetFactory(Term entry, String postfix) {
        component = new JLabel(entry.getLabel() + postfix);
    }

    /**
     * This constructor and the next two store only the component.
     */
    private WidgetFactory(final int N, Term entry, Object component) {
        this.component = component;
    }

    private WidgetFactory(int N, String preLabel, final Term ENTRY, String postRange, Object component) {
        this.component = component;
    }

    private WidgetFactory(int N, Term[] entries, Object component) {
        this.component = component;
    }

    static public JLabel createLabel(Term entry) {
        WidgetFactory tmp = new WidgetFactory(entry);
        widgets.add(tmp);
        return (JLabel)tmp.component;
    }

    static public JLabel createLabel(Term entry, String postfix) {
        WidgetFactory tmp = new WidgetFactory(entry, postfix);
        widgets.add(tmp);
        return (JLabel)tmp.component;
    }

    static public JButton createButton(Term entry) {
        final JButton BUTTON = new JButton(entry.getLabel());
        widgets.add(new WidgetFactory(5, "", entry, "", BUTTON));
        return BUTTON;
    }

    /**
     * Every slider is a Millimeter built with 0 and Double.MAX_VALUE as its first two arguments
     * and the Term label as caption. The overloads pass a multiplier, a postRange suffix, or the
     * text and percent arrays straight through.
     */
    static public Millimeter createSlider(Term entry) {
        final Millimeter SLIDER = new Millimeter(0, Double.MAX_VALUE, true, entry.getLabel());
        widgets.add(new WidgetFactory(1, "", entry, "", SLIDER));
        return SLIDER;
    }

    static public Millimeter createSlider(Term entry, double multiplier) {
        final Millimeter SLIDER = new Millimeter(0, Double.MAX_VALUE, true, entry.getLabel(), multiplier);
        widgets.add(new WidgetFactory(1, "", entry, "", SLIDER));
        return SLIDER;
    }

    static public Millimeter createSlider(Term entry, String postRange) {
        final Millimeter SLIDER = new Millimeter(0, Double.MAX_VALUE, true, entry.getLabel() + postRange);
        widgets.add(new WidgetFactory(1, "", entry, postRange, SLIDER));
        return SLIDER;
    }

    static public Millimeter createSlider(Term entry, String postRange, double multiplier) {
        final Millimeter SLIDER = new Millimeter(0, Double.MAX_VALUE, true, entry.getLabel() + postRange, multiplier);
        widgets.add(new WidgetFactory(1, "", entry, postRange, SLIDER));
        return SLIDER;
    }

    static public Millimeter createSlider(Term entry, String postRange, String[] texts, String[] percentEquivalents) {
        final Millimeter SLIDER = new Millimeter(0, Double.MAX_VALUE, true, entry.getLabel() + postRange, texts, percentEquivalents);
        widgets.add(new WidgetFactory(1, "", entry, postRange, SLIDER));
        return SLIDER;
    }

    static public JMenuItem createMenuItem(Term entry) {
        final JMenuItem ITEM = new JMenuItem(entry.getLabel());
        widgets.add(new WidgetFactory(3, entry, ITEM));
        return ITEM;
    }

    /**
     * The check box itself comes from CheckBoxFactory.create, given only the caption.
     */
    static public JCheckBox createCheckBox(Term entry) {
        final JCheckBox BOX = CheckBoxFactory.create(entry.getLabel());
        widgets.add(new WidgetFactory(4, entry, BOX));
        return BOX;
    }

    static public JCheckBox createCheckBox(Term entry, String postfix) {
        final JCheckBox BOX = CheckBoxFactory.create(entry.getLabel() + postfix);
        widgets.add(new WidgetFactory(4, "", entry, postfix, BOX));
        return BOX;
    }

    /**
     * Items come from Term.labelsOf, so the combo holds label strings rather than Term objects, as
     * refreshComboBox also does.
     */
    static public JComboBox createComboBox(Term[] entry) {
        String[] tmp = Term.labelsOf(entry);
        JComboBox tmp2 = new JComboBox(tmp);
        widgets.add(new WidgetFactory(7, entry, tmp2));
        return tmp2;
    }

    static public void refreshComboBox(Term[] rows, JComboBox combo) {
        final int SELECTED_INDEX = combo.getSelectedIndex();
        // All action listeners are taken off first, so clearing, refilling and reselecting fire no
        // action events to them. Item listeners are not removed and still see the selection
        // changes.
        final ActionListener[] LISTENERS = combo.getActionListeners();
        int i;
        for(i = 0; i < LISTENERS.length; i++) {
            combo.removeActionListener(LISTENERS[i]);
        }
        combo.removeAllItems();
        for(i = 0; i < rows.length; i++) {
            combo.addItem(rows[i].getLabel());
        }
        // The old index is restored only if it still exists. With index 3 selected and two new
        // rows, the selection stays where refilling left it. An empty combo reports -1, so nothing
        // is restored.
        if(SELECTED_INDEX >= 0 && SELECTED_INDEX < rows.length) {
            combo.setSelectedIndex(SELECTED_INDEX);
        }
        // Listeners return, in the order getActionListeners gave them, only after every change is
        // done.
        for(i = 0; i < LISTENERS.length; i++) {
            combo.addActionListener(LISTENERS[i]);
        }
    }

    /**
     * Same refill as the Term overload, with rows used directly as item strings.
     */
    static public void refreshComboBox(String[] rows, JComboBox combo) {
        final int SELECTED_INDEX = combo.getSelectedIndex();
        final ActionListener[] LISTENERS = combo.getActionListeners();
        int i;
        for(i = 0; i < LISTENERS.length; i++) {
            combo.removeActionListener(LISTENERS[i]);
        }
        combo.removeAllItems();
        for(i = 0; i < rows.length; i++) {
            combo.addItem(rows[i]);
        }
        if(SELECTED_INDEX >= 0 && SELECTED_INDEX < rows.length) {
            combo.setSelectedIndex(SELECTED_INDEX);
        }
        for(i = 0; i < LISTENERS.length; i++) {
            combo.addActionListener(LISTENERS[i]);
        }
    }
}
