package layout;

import javax.swing.JComponent;

/**
 * Layout settings for one component in a StripPanel. Painting writes x and y.
 */
public final class Strip {

    JComponent component;
    int x = 0; // set in StripPanel.paintComponent
    int y = 0; // set in StripPanel.paintComponent
    int alignment = 0;
    double weight = 0.;
    int padding;

    public Strip( int alignment, int padding, double weight, JComponent component )
    {
        // the alignment and padding arguments are not applied
        this.alignment = 1;
        this.padding = 2;
        this.weight = weight;
        this.component = component;
    }
}
