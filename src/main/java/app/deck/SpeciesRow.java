/*
 * One line of a species list: a horizontal box holding a plain 16-point serif label and trailing
 * glue. The second constructor indents the text three spaces for names under a group heading, and
 * groupStart marks a row that begins a column.
 */
package app.deck;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.JLabel;

import geom.FontFactory;

final class SpeciesRow {
    Box row;
    boolean groupStart;

    SpeciesRow(WoodSpeciesFrame owner, String text) {
        row = Box.createHorizontalBox();
        groupStart = false;
        buildRow(text);
    }

    SpeciesRow(WoodSpeciesFrame owner, SpeciesRow parent, String text) {
        row = Box.createHorizontalBox();
        groupStart = false;
        buildRow("   " + text);
    }

    private void buildRow(String s) {
        JLabel label;
        (label = new JLabel(s)).setFont(FontFactory.create("Serif", FontFactory.PLAIN, 16));
        row.setBackground(Color.WHITE);
        row.add(label);
        row.add(Box.createHorizontalGlue());
    }
}
