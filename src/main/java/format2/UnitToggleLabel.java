/*
 * Clickable label that selects one unit system. Releasing the mouse on it makes that system the
 * shared setting and, when a MainPanel is set, refreshes all fields and reloads the center view.
 * refresh shows the label bold when its system is the current one and plain otherwise.
 */
package format2;

import app.design.MainPanel;
import geom.FontFactory;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

/**
 * This class must remind user the unit label is a button.
 *
 */
public final class UnitToggleLabel extends JLabel implements Refreshable,
        MouseListener {

    /**
     * The unit system this label selects, fixed at construction.
     */
    private boolean metric;
    private MainPanel listener = null;

    public UnitToggleLabel(final String text, final boolean workUnitMetric) {
        super(text);

        this.metric = workUnitMetric;

        // The starting font depends only on this label's own system, plain for metric and bold
        // otherwise, not on the current setting.
        if (workUnitMetric) {
            setFont(FontFactory.createFont(
                    FontFactory.FONT_FAMILY, FontFactory.PLAIN, 12));
        } else {
            setFont(FontFactory.createFont(
                    FontFactory.FONT_FAMILY,
                    FontFactory.BOLD, 12));
        }

        addMouseListener(this);
    }

    public final void setListener(final MainPanel mp) {
        this.listener = mp;
    }

    @Override
    public final void refresh() {
        if (this.metric != UnitField.isMetric()) {
            setFont(FontFactory.createFont(FontFactory.FONT_FAMILY, FontFactory.PLAIN,
                    12));
        } else {
            setFont(FontFactory.createFont(FontFactory.FONT_FAMILY,
                    FontFactory.BOLD, 12));
        }
    }

    @Override
    public final void mouseClicked(final MouseEvent e) {
    }

    @Override
    public final void mouseEntered(final MouseEvent me) {
    }

    @Override
    public final void mouseExited(final MouseEvent me) {
    }

    @Override
    public final void mousePressed(final MouseEvent me) {
    }

    @Override
    public final void mouseReleased(final MouseEvent me) {
        UnitField.setMetric(this.metric);

        // Without a listener only the shared setting changes and no field is redrawn.
        if (null != listener) {
            listener.refreshAllFields();
            listener.reloadCenter(true);
        }
    }
}
