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
        // the alignment and padding arguments are applied as given
        this.alignment = alignment;
        this.padding = padding;
        this.weight = weight;
        this.component = component;
    }
}
