/*
 * Shows the mixed-SKU load as an interactive 3D view with a side panel of controls, a toolbar of
 * preset camera views and Back, Output and Print buttons. rebuildView creates a fresh MeshModel
 * from dataSource and settings each time and swaps its view into the centre panel; MeshModel
 * writes rotations back into rotationX and rotationY so a rebuilt view keeps its angles. Pressing
 * a zoom panel sets mouseDown, steps the view at once and starts a thread with the target and
 * delay, while releasing clears the flag. Back and Output hand control to other screens through
 * the navigator.
 */
package app.deck;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import app.design.MainPanel;
import app.layout.SceneView;
import app.layout.ViewPanel;
import app.layout3.LoadLayoutPanel;
import app.layout3.LoadPlanner;
import app.layout3.PackingPanel;
import app.ui.PalletReportPanel;
import app.ui.ShippingReportPanel;
import format2.Refreshable;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;
import ui3.OffscreenPanel;

public class MixedSkuViewPanel extends JPanel implements Refreshable, ActionListener, MouseListener, WindowListener {
    private JPanel sidePanel;
    private JPanel bottomPanel;
    private JPanel toolbar;
    private Box viewButtons;
    /**
     * True while a zoom panel is held; set in mousePressed and cleared in mouseReleased.
     */
    boolean mouseDown;
    private JLabel zoomInLabel;
    private JLabel zoomOutLabel;
    private ImageIcon moveIcon;
    private ImageIcon arrowIcon;
    private JPanel zoomInPanel;
    private JPanel zoomOutPanel;
    private JButton rotateButton;
    private JButton arrowButton;
    /**
     * The rotate button's initial background, used to un-highlight the tool buttons and zoom
     * panels.
     */
    private Color defaultBackground;
    private Toolkit toolkit;
    private Image rotateImage;
    private Point hotSpot;
    private Cursor rotateCursor;
    private JButton defaultViewButton;
    private JButton topViewButton;
    private JButton endViewButton;
    private JButton sideViewButton;
    private JButton backButton;
    private JButton outputButton;
    private JButton printButton;
    private JLabel displayLabel;
    private ViewPanel view;
    private MeshModel model;
    private JLabel mixedLabel;
    private JPanel centerPanel;
    /**
     * Read by MeshModel each time a view is built.
     */
    LoadPlanner dataSource;
    PackingPanel settings;
    private MainPanel navigator;
    private LoadLayoutPanel previousScreen;
    /**
     * Current view angles, written by MeshModel.rotate and read by rebuildView.
     */
    double rotationX;
    double rotationY;
    /**
     * Three view values kept across refresh; starts with the same 0.8, 45 and ISO_ANGLE the first
     * view uses.
     */
    private double[] viewState;

    /**
     * Lays out the scrolled side panel West, toolbar North, bottom strip South and the view in the
     * centre, then builds the first view; previousScreen is where Back returns.
     */
    public MixedSkuViewPanel(final LoadPlanner dataSource, final PackingPanel settings, final MainPanel navigator, final LoadLayoutPanel previousScreen) {
        super();
        this.sidePanel = new JPanel();
        this.bottomPanel = new JPanel();
        this.toolbar = new JPanel();
        this.viewButtons = Box.createHorizontalBox();
        this.mouseDown = false;
        // Icons and the cursor image are loaded by relative path from the data folder.
        this.zoomInLabel = new JLabel(ImageLoader.load("data/ZoomIn4.png"));
        this.zoomOutLabel = new JLabel(ImageLoader.load("data/ZoomOut4.png"));
        this.moveIcon = ImageLoader.load("data/hmove.png");
        this.arrowIcon = ImageLoader.load("data/arrow.png");
        this.zoomInPanel = null;
        this.zoomOutPanel = null;
        this.rotateButton = new JButton(this.moveIcon);
        this.arrowButton = new JButton(this.arrowIcon);
        this.defaultBackground = this.rotateButton.getBackground();
        this.toolkit = Toolkit.getDefaultToolkit();
        this.rotateImage = this.toolkit.getImage("data/hmove2.png");
        this.hotSpot = new Point(0, 0);
        // The cursor hotspot is the image's top-left corner.
        this.rotateCursor = this.toolkit.createCustomCursor(this.rotateImage, this.hotSpot, "Rotate");
        this.defaultViewButton = new JButton("Default View");
        this.topViewButton = new JButton("Top View");
        this.endViewButton = new JButton("End View");
        this.sideViewButton = new JButton("Side View");
        this.backButton = new JButton("Back");
        this.outputButton = new JButton("Output");
        this.printButton = new JButton("Print");
        this.displayLabel = new JLabel("Display");
        // Null until rebuildView runs at the end of the constructor; refresh and the view buttons
        // need it set.
        this.view = null;
        this.model = null;
        this.mixedLabel = new JLabel("Mixed SKUs View", JLabel.CENTER);
        this.centerPanel = new JPanel(new BorderLayout());
        this.rotationX = 45.0;
        this.rotationY = SceneView.ISO_ANGLE;
        this.viewState = new double[]{0.8, 45.0, SceneView.ISO_ANGLE};
        this.dataSource = dataSource;
        this.settings = settings;
        this.navigator = navigator;
        this.previousScreen = previousScreen;
        this.setBackground(Color.WHITE);
        this.setPreferredSize(Sizes.of(500, 500));
        this.setLayout(new BorderLayout());
        this.sidePanel.setBackground(Color.GRAY);
        this.sidePanel.setPreferredSize(Sizes.of(120, 430));
        this.sidePanel.setBorder(BorderFactory.createLineBorder(Color.black));
        this.bottomPanel.setBackground(Color.WHITE);
        this.bottomPanel.setPreferredSize(Sizes.of(500, 30));
        this.bottomPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        this.viewButtons.setBackground(Color.WHITE);
        // Back, Output and Print share a 90 by 35 preferred size.
        final Sizes buttonSize = new Sizes(90, 35);
        this.backButton.setPreferredSize(buttonSize.toDimension());
        this.backButton.addActionListener(this);
        this.outputButton.setPreferredSize(buttonSize.toDimension());
        this.outputButton.addActionListener(this);
        this.printButton.setPreferredSize(buttonSize.toDimension());
        this.printButton.addActionListener(this);
        final GLProfile profile = GLProfile.getDefault();
        final GLCapabilities glCapabilities;
        (glCapabilities = new GLCapabilities(profile)).setDoubleBuffered(true);
        this.topViewButton.setActionCommand("TopView");
        this.endViewButton.setActionCommand("FrontView");
        this.sideViewButton.setActionCommand("SideView");
        this.defaultViewButton.addActionListener(this);
        this.topViewButton.addActionListener(this);
        this.endViewButton.addActionListener(this);
        this.sideViewButton.addActionListener(this);
        // Both zoom panels get this panel as their mouse listener, which drives the press-and-hold
        // zoom.
        this.zoomInPanel = this.createZoomPanel(this.zoomInLabel);
        this.zoomOutPanel = this.createZoomPanel(this.zoomOutLabel);
        this.rotateButton.addActionListener(this);
        this.rotateButton.setPreferredSize(Sizes.of(50, 60));
        this.arrowButton.addActionListener(this);
        this.arrowButton.setPreferredSize(Sizes.of(50, 60));
        this.sidePanel.add(this.displayLabel);
        this.sidePanel.add(this.backButton);
        this.sidePanel.add(this.outputButton);
        this.sidePanel.add(this.printButton);
        // Zoom panels and the rotate and arrow buttons sit in two left-aligned gray rows under a
        // Controls label.
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBackground(Color.GRAY);
        panel.add(this.zoomInPanel);
        panel.add(this.zoomOutPanel);
        final JPanel panel3;
        (panel3 = new JPanel(new FlowLayout(FlowLayout.LEFT))).setBackground(Color.GRAY);
        panel3.add(this.rotateButton);
        panel3.add(this.arrowButton);
        this.sidePanel.add(new JLabel("Controls"));
        this.sidePanel.add(panel);
        this.sidePanel.add(panel3);
        this.viewButtons.add(this.defaultViewButton);
        this.viewButtons.add(this.topViewButton);
        this.viewButtons.add(this.endViewButton);
        this.viewButtons.add(this.sideViewButton);
        this.toolbar.setBackground(Color.WHITE);
        this.toolbar.setLayout(new BoxLayout(this.toolbar, BoxLayout.X_AXIS));
        this.toolbar.add(Box.createHorizontalGlue());
        this.toolbar.add(this.viewButtons);
        this.toolbar.add(Box.createHorizontalGlue());
        this.mixedLabel.setFont(FontFactory.create("Serif", FontFactory.BOLD, 48));
        final JScrollPane centerHorizontally;
        (centerHorizontally = PalletReportPanel.wrapInScrollPane(this.sidePanel)).setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        centerHorizontally.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.add(centerHorizontally, "West");
        this.add(this.toolbar, "North");
        this.add(this.bottomPanel, "South");
        this.add(this.centerPanel, "Center");
        // Built last, after dataSource and settings are assigned, since MeshModel reads them.
        this.rebuildView();
    }

    @Override
    public final void refresh() {
        // keep the current camera state across the rebuild
        System.arraycopy(this.view.getValues(), 0, this.viewState, 0, 3);
        // The values must be copied before this call, which replaces this.view with a new one.
        this.rebuildView();
        // Restoring afterwards puts the new view back at the old scale and angles.
        this.view.setValues(this.viewState);
    }

    private JPanel createZoomPanel(final JLabel label) {
        final JPanel panel;
        (panel = new JPanel(new BorderLayout())).setPreferredSize(Sizes.of(50, 60));
        panel.setBackground(new Color(220, 230, 255));
        panel.add(label, "Center");
        // This is the only place the panel registers as a mouse listener, so its mouse events
        // always come from a zoom panel.
        panel.addMouseListener(this);
        return panel;
    }

    private void resetCursor() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        final Object source;
        // Each preset view resets the cursor, turns to fixed angles and rescales by 0.8: default
        // 45 and ISO_ANGLE, top 0 and 90, end -90 and 0, side 0 and 0.
        if ((source = actionEvent.getSource()) == this.defaultViewButton) {
            this.resetCursor();
            this.view.moveTo(45.0, SceneView.ISO_ANGLE);
            this.view.scaleBy(0.8);
            this.view.repaint();
            return;
        }
        if (source == this.topViewButton) {
            this.resetCursor();
            this.view.moveTo(0.0, 90.0);
            this.view.scaleBy(0.8);
            this.view.repaint();
            return;
        }
        if (source == this.endViewButton) {
            this.resetCursor();
            this.view.moveTo(-90.0, 0.0);
            this.view.scaleBy(0.8);
            this.view.repaint();
            return;
        }
        if (source == this.sideViewButton) {
            this.resetCursor();
            this.view.moveTo(0.0, 0.0);
            this.view.scaleBy(0.8);
            this.view.repaint();
            return;
        }
        if (source == this.backButton) {
            // The previous screen rebuilds its view before the navigator shows it again.
            this.previousScreen.rebuildView(true);
            this.navigator.setCurrentPanel(true, this.previousScreen);
            return;
        }
        if (source == this.outputButton) {
            // A new report panel is built on each press, with this panel passed in.
            this.navigator.setCurrentPanel(true, new ShippingReportPanel(this.dataSource, this.settings, this.navigator, this));
            return;
        }
        if (source == this.printButton) {
            this.resetCursor();
            final JPanel panel;
            (panel = new JPanel()).setPreferredSize(Sizes.of(941, 641));
            panel.setLayout(new BorderLayout());
            panel.add(new OffscreenPanel(4, this.view.getRenderer()), "Center");
            // The preview frame is shown before the dialog, so the page is visible while the user
            // decides.
            final PrintablePanel printablePanel = new PrintablePanel(true, panel);
            final JFrame frame = new JFrame("Print Preview");
            frame.getContentPane().add(printablePanel);
            frame.pack();
            frame.setVisible(true);
            // This panel receives the frame's window events; windowClosing only reads the
            // component's name.
            frame.addWindowListener(this);
            frame.setName("PrintPreview");
            // The dialog offers OK and Cancel with a question icon. Only OK prints; Cancel or
            // closing the dialog does not.
            if (JOptionPane.showConfirmDialog(null, "Print Document?", "Print Preview", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
                printablePanel.printDocument();
            }
            frame.dispose();
            // removeAll empties every region, so a new view is built and the scrolled side,
            // toolbar, bottom and centre panels are added again.
            this.removeAll();
            this.rebuildView();
            final JScrollPane sideScroll;
            (sideScroll = PalletReportPanel.wrapInScrollPane(this.sidePanel)).setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            sideScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            this.add(sideScroll, "West");
            this.add(this.toolbar, "North");
            this.add(this.bottomPanel, "South");
            this.add(this.centerPanel, "Center");
            this.centerPanel.repaint();
            this.updateUI();
            return;
        }
        if (source == this.rotateButton) {
            // Only the cursor and highlights change: the rotate button turns light gray and the
            // arrow button and zoom panels go back to the default background.
            this.setCursor(this.rotateCursor);
            this.zoomInPanel.setBackground(this.defaultBackground);
            this.zoomOutPanel.setBackground(this.defaultBackground);
            this.rotateButton.setBackground(Color.LIGHT_GRAY);
            this.arrowButton.setBackground(this.defaultBackground);
            return;
        }
        if (source == this.arrowButton) {
            // Restores the default cursor and highlights the arrow button instead.
            this.resetCursor();
            this.zoomInPanel.setBackground(this.defaultBackground);
            this.zoomOutPanel.setBackground(this.defaultBackground);
            this.rotateButton.setBackground(this.defaultBackground);
            this.arrowButton.setBackground(Color.LIGHT_GRAY);
        }
    }

    public final void rebuildView() {
        this.model = new MeshModel(this);
        (this.view = this.model.getView()).moveTo(this.rotationX, this.rotationY);
        this.view.scaleBy(0.8);
        this.view.enableMouse();
        // Clearing first keeps only one view in the centre panel.
        this.centerPanel.removeAll();
        this.centerPanel.add(this.view, "Center");
        this.view.repaint();
        this.updateUI();
    }

    public final void startRedrawThread() {
        final Thread thread;
        (thread = new Thread(new RepaintTask(this, (byte) 0))).start();
    }

    final void scheduleRedraw(final Object o, final long delay) {
        // Steps the view once right away by 1.015625 for zoom in or 0.9846153846153847 for zoom
        // out; these are 65/64 and 64/65, so one step each way cancels. Any other target skips the
        // step but still starts the thread.
        if (o == this.zoomInPanel) {
            this.view.rotateBy(1.015625);
        } else if (o == this.zoomOutPanel) {
            this.view.rotateBy(0.9846153846153847);
        }
        final Thread thread;
        (thread = new Thread(new DelayedRepaint2(this, o, delay))).start();
    }

    @Override
    public final void windowActivated(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowClosed(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowClosing(final WindowEvent windowEvent) {
        windowEvent.getComponent().getName();
    }

    @Override
    public final void windowDeactivated(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeiconified(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowIconified(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowOpened(final WindowEvent windowEvent) {
    }

    /**
     * Clicks, enters and exits are ignored; only press and release matter.
     */
    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
        final Object source;
        // The first zoom step is scheduled with a 400 ms delay; access$100 later uses 100 ms.
        if ((source = mouseEvent.getSource()) == this.zoomInPanel || source == this.zoomOutPanel) {
            this.mouseDown = true;
            this.scheduleRedraw(source, 400L);
        }
    }

    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
        // Clears the flag on any release from a zoom panel.
        this.mouseDown = false;
    }

    @Override
    public final void mouseEntered(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseExited(final MouseEvent mouseEvent) {
    }

    static void access$100(final MixedSkuViewPanel panel, final Object o, final long delay) {
        // Calls scheduleRedraw with a fixed 100 ms delay.
        panel.scheduleRedraw(o, 100L);
    }
}
