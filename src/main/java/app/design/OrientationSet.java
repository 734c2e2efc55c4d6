package app.design;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import app.gui.InfoFields;
import app.pallet2.Term;

/**
 * The "Edit Company Information" window. MainPanel attaches itself before the first analysis of a
 * session and from the File menu; closing the window makes MainPanel run the analysis and show the
 * report, whose printed headers then carry the entered company information.
 */
public final class OrientationSet extends JFrame implements ActionListener
{
    private static Term windowTitle = Term.create("Edit Company Information", "Title of the window for the company information printed on reports.");
    private static Term doneText = Term.create("Done", "Button that closes the company information window and runs the analysis.");

    private InfoFields infoFields = new InfoFields();
    private JButton doneButton = new JButton(doneText.getLabel());
    private MainPanel owner = null;
    // Set once the window has been shown, so the reports know the fields were offered.
    private boolean shown = false;

    public OrientationSet()
    {
        super(windowTitle.getLabel());
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setBackground(Color.WHITE);
        buttons.add(this.doneButton);
        this.doneButton.addActionListener(this);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(this.infoFields, BorderLayout.CENTER);
        this.getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Shows the window with listener as its window listener; its windowClosed runs the analysis.
     * A listener is registered once, however often the window is attached.
     */
    public final void attach(MainPanel listener)
    {
        if (this.owner != listener) {
            if (this.owner != null) {
                this.removeWindowListener(this.owner);
            }
            this.owner = listener;
            this.addWindowListener(listener);
        }
        this.shown = true;
        this.setLocationRelativeTo(listener);
        this.setVisible(true);
    }

    public final boolean isShown()
    {
        return this.shown;
    }

    public final InfoFields getInfoFields()
    {
        return this.infoFields;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == this.doneButton) {
            this.dispose();
        }
    }
}
