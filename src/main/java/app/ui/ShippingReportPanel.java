/*
 * Shows a shipment report: five summary figures above a 3D view of the container and load. Buttons
 * go back to the mixed-SKU view, switch to a text report of stack locations, or print. The
 * constructor fills the parallel label and value arrays from the LoadPlanner and PackingPanel,
 * builds the Swing layout, and creates a ContainerRenderer through rebuildViewer; refresh
 * recomputes the values and rebuilds the renderer. The layout methods measure TextRow cells with a
 * TextLayouter, stack them into columns, and spread the spare width with distributeRows. Printing
 * moves shared panels into a preview page, so actionPerformed re-adds them afterwards.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.deck.PrintablePanel;
import app.design.MainPanel;
import app.layout.SceneView;
import app.layout.ViewPanel;
import app.layout3.LoadPlanner;
import app.layout3.PackingPanel;
import ui3.OffscreenPanel;
import format2.Mass;
import format2.Millimeter;
import format2.Refreshable;
import format2.UnitField;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;

public final class ShippingReportPanel extends javax.swing.JPanel implements Refreshable, ActionListener, WindowListener {
   private MainPanel data;
   private app.deck.MixedSkuViewPanel printer;
   /**
    * shipment and loadModel are package-visible because ContainerRenderer reads them, and both
    * must be set before rebuildViewer runs.
    */
   LoadPlanner shipment;
   PackingPanel loadModel;
   /**
    * labels and values are parallel arrays of five entries, one per summary column, and
    * layoutSummary indexes both by the same position.
    */
   private String[] labels;

   private String[] values;

   private JPanel westPanel;
   private JPanel northPanel;
   private JPanel centerPanel;
   private JPanel diagramPanel;
   private JPanel summaryPanel;
   private JPanel viewContainer;
   private JPanel printContainer;
   private JButton backButton;
   private JButton printButton;
   private JButton locationsButton;
   /**
    * showingDiagram is true while the text diagram replaces the 3D view; the Locations and Print
    * handlers branch on it.
    */
   private boolean showingDiagram;
   private JPanel canvasPanel;
   private ViewPanel viewer;
   private ContainerRenderer scene;
   double rotationX;
   double rotationY;
   private JLabel outputLabel;
   int fontSize;
   
   public ShippingReportPanel(LoadPlanner shipment, PackingPanel packing, 
      MainPanel data, app.deck.MixedSkuViewPanel printer) {
      this.labels = new String[]{"Container Dimensions", "% Volume", "load limit", 
         "total weight", "weighed out"};
      this.values = new String[this.labels.length];
      this.westPanel = new JPanel();
      this.northPanel = new JPanel();
      this.centerPanel = new JPanel();
      this.diagramPanel = new TextTablePanel(this);
      this.summaryPanel = new RowTablePanel(this);
      this.viewContainer = new JPanel();
      this.printContainer = new JPanel();
      this.backButton = new JButton("Back");
      this.printButton = new JButton("Print");
      this.locationsButton = new JButton("Locations");
      this.showingDiagram = false;
      this.canvasPanel = new JPanel(new BorderLayout());
      this.viewer = null;
      this.scene = null;
      this.rotationX = 45.0D;
      this.rotationY = SceneView.ISO_ANGLE;
      this.outputLabel = new JLabel("Output: Mixed SKUs", JLabel.CENTER);
      this.fontSize = ImageLoader.scaledSpace(13);
      this.shipment = shipment;
      this.loadModel = packing;
      this.data = data;
      this.printer = printer;
      // The first label and value come from the shipment's notes, replacing "Container
      // Dimensions", so notes must hold at least two entries.
      String[] notes = shipment.getNotes();
      this.labels[0] = notes[0];
      this.values[0] = notes[1];
      // Value 1 divides the packing's weight by the shipment's total volume and formats the result
      // as a percent.
      double weight = packing.getWeight();
      double packingDensity = weight / shipment.getTotalVolume();
      this.values[1] = UnitField.formatUnitPercent(packingDensity);
      double limit = shipment.loadLimit.getValue();
      this.values[2] = shipment.loadLimit.getFormattedValue();
      double totalWeight = packing.totalWeight();
      this.values[3] = Mass.formatWithDigits(totalWeight, 1, 1);
      // Value 4 reads "Yes" once the total weight reaches the limit within 0.0001. With a limit of
      // 1000, a total of 999.99995 gives "Yes" and 999.9 gives "No".
      this.values[4] = totalWeight < limit - 1.0E-4D?"No":"Yes";
      this.setBackground(Color.GRAY);
      this.setPreferredSize(Sizes.of(500, 500));
      this.setLayout(new BorderLayout());
      this.canvasPanel.setMaximumSize(Sizes.of(600, 300));
      this.canvasPanel.setPreferredSize(Sizes.of(600, 300));
      this.westPanel.setBackground(Color.GRAY);
      this.westPanel.setPreferredSize(Sizes.of(100, 380));
      this.westPanel.setBorder(BorderFactory.createLineBorder(Color.black));
      this.northPanel.setBackground(Color.WHITE);
      this.northPanel.setLayout(new GridBagLayout());
      this.northPanel.setBorder(BorderFactory.createLineBorder(Color.black));
      this.viewContainer.setPreferredSize(Sizes.of(600, 720));
      this.viewContainer.setMaximumSize(Sizes.of(600, 720));
      this.viewContainer.setBackground(Color.WHITE);
      this.viewContainer.setLayout(new BoxLayout(this.viewContainer, BoxLayout.Y_AXIS));
      // rebuildViewer runs only after shipment, loadModel and both rotation fields are assigned
      // and canvasPanel exists. The renderer reads the shipment, and the viewer is added to
      // canvasPanel.
      this.rebuildViewer();
      this.viewContainer.add(this.summaryPanel);
      this.viewContainer.add(this.canvasPanel);
      this.centerPanel.add(Box.createHorizontalGlue());
      this.centerPanel.add(this.viewContainer);
      this.centerPanel.add(Box.createHorizontalGlue());
      this.printContainer.setPreferredSize(Sizes.of(600, 720));
      this.printContainer.setMaximumSize(Sizes.of(600, 720));
      this.printContainer.setBackground(Color.WHITE);
      this.printContainer.setLayout(new BoxLayout(this.printContainer, BoxLayout.Y_AXIS));
      this.outputLabel.setFont(FontFactory.createFont("Serif", FontFactory.boldStyle, 28));
      Sizes buttonSize = new Sizes(90, 50);
      this.backButton.setPreferredSize(buttonSize.toDimension());
      this.backButton.addActionListener(this);
      this.locationsButton.setPreferredSize(buttonSize.toDimension());
      this.locationsButton.addActionListener(this);
      this.printButton.setPreferredSize(buttonSize.toDimension());
      this.printButton.addActionListener(this);
      this.westPanel.add(this.backButton);
      this.westPanel.add(this.locationsButton);
      this.westPanel.add(this.printButton);
      this.northPanel.add(this.outputLabel);
      this.add(this.westPanel, "West");
      this.add(this.northPanel, "North");
      this.add(this.centerPanel, "Center");
      packing.sortStacks();
   }

   @Override
   public final void refresh() {
      // shipment is updated before its notes and load limit are read again. Values 0, 2, 3 and 4
      // are recomputed here; value 1 keeps its constructor value.
      this.shipment.update();
      String[] notes = this.shipment.getNotes();
      this.values[0] = notes[1];
      this.values[2] = this.shipment.loadLimit.getFormattedValue();
      double totalWeight = this.loadModel.totalWeight();
      this.values[3] = Mass.formatWithDigits(totalWeight, 1, 1);
      double limit = this.shipment.loadLimit.getValue();
      this.values[4] = totalWeight < limit - 1.0E-4D?"No":"Yes";
      this.rebuildViewer();
   }

   private void rebuildViewer() {
      // A new renderer is built on every call. rotationX and rotationY are written back by
      // ContainerRenderer.rotate, so the viewing angle survives rebuilds.
      this.scene = new ContainerRenderer(this);
      this.viewer = this.scene.getViewer();
      this.viewer.moveTo(this.rotationX, this.rotationY);
      this.viewer.scaleBy(0.8D);
      this.canvasPanel.removeAll();
      this.canvasPanel.add(this.viewer, "Center");
      this.viewer.repaint();
      this.updateUI();
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      Object source;
      // Back resets the packing's width, rebuilds the printer panel, makes it current in the main
      // panel, and then starts its redraw thread.
      if((source = event.getSource()) == this.backButton) {
         this.loadModel.resetWidth();
         this.printer.rebuildView();
         this.data.setCurrentPanel(true, this.printer);
         this.printer.startRedrawThread();
      } else {
         JPanel printablePanel;
         if(source == this.locationsButton) {
            // Locations swaps the view container between the summary with the 3D canvas and the
            // text diagram. The renderer is rebuilt on the way back to 3D, and the button text
            // names the view the next press will show.
            this.viewContainer.removeAll();
            if(this.showingDiagram) {
               this.rebuildViewer();
               this.viewContainer.add(this.summaryPanel);
               this.viewContainer.add(this.canvasPanel);
               this.locationsButton.setText("Locations");
            } else {
               this.viewContainer.add(this.diagramPanel);
               this.locationsButton.setText("3D Report");
            }

            // The flag flips only after the contents are swapped, so the branch above tests the
            // view being left.
            this.showingDiagram = !this.showingDiagram;
            this.updateUI();
         } else if(source == this.printButton) {
            (printablePanel = new JPanel()).setPreferredSize(Sizes.of(613, 733));
            printablePanel.setBackground(Color.WHITE);
            printablePanel.setLayout(new BorderLayout());
            if(this.showingDiagram) {
               printablePanel.setLayout(new BorderLayout());
               printablePanel.add(this.centerPanel, "Center");
            } else {
               // The 3D view is printed through an OffscreenPanel built from the viewer's
               // renderer, placed under the summary in printContainer.
               OffscreenPanel offscreenPanel = new OffscreenPanel(4, this.viewer.getRenderer());
               this.printContainer.removeAll();
               this.printContainer.add(this.summaryPanel);
               this.printContainer.add(offscreenPanel);
               printablePanel.add(this.printContainer, "Center");
            }

            PrintablePanel previewPanel = new PrintablePanel(false, printablePanel);
            JFrame frame;
            (frame = new JFrame("Print Preview")).getContentPane().add(previewPanel);
            frame.pack();
            frame.setVisible(true);
            frame.addWindowListener(this);
            frame.setName("PrintPreview");
            // Only an OK_OPTION result prints, so cancelling or closing the dialog skips printing.
            if(JOptionPane.showConfirmDialog(null, "Print Document?", 
               "Print Preview", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
               previewPanel.printDocument();
            }

            // showConfirmDialog is modal, so the preview frame is disposed only after the user
            // answers, whether or not printing happened.
            frame.dispose();
            // The page took centerPanel or summaryPanel away, so this panel is emptied and its
            // three regions re-added; in the 3D case the summary goes back into viewContainer
            // beside a fresh renderer.
            this.removeAll();
            this.add(this.westPanel, "West");
            this.add(this.northPanel, "North");
            if(!this.showingDiagram) {
               this.rebuildViewer();
               this.viewContainer.removeAll();
               this.viewContainer.add(this.summaryPanel);
               this.viewContainer.add(this.canvasPanel);
            }

            this.add(this.centerPanel, "Center");
            this.updateUI();
         }
      }

   }

   /**
    * Lays out a line of labels and a line of values across the x range w[0]..w[1], then a centred
    * title and the package table. It sets contentBottom to the table bottom plus a gap and returns
    * true only when the table is wider than the range and a smaller font could still be set.
    */
   final boolean layoutSummary(TextLayouter engine, int[] w) {
      engine.reset();
      engine.prepareFont();
      int y = engine.lineGap;
      int totalWidth = 0;
      int[] labelColumns = new int[this.labels.length];

      // Each column is as wide as the wider of its label and value.
      for(int itemIndex = 0; itemIndex < labelColumns.length; ++itemIndex) {
         int columnWidth = Math.max(engine.textWidth(this.labels[itemIndex]), 
            engine.textWidth(this.values[itemIndex]));
         totalWidth += columnWidth;
         labelColumns[itemIndex] = columnWidth;
      }

      int freeSpace = w[1] - w[0] - totalWidth;
      // The free space is shared over the four gaps between five columns. For w = {0, 500} and
      // columns totalling 378, freeSpace is 122, each gap is 30, and the leftover 2 puts the first
      // column at x = 1.
      int spaceForEachGap = freeSpace / (this.labels.length - 1);
      // the rest that does not divide evenly goes half to the left margin
      int x = (freeSpace - spaceForEachGap * (this.labels.length - 1)) / 2 + w[0];
      // Values sit one row below their labels.
      int itemY = y + engine.rowHeight;

      for(int itemIndex = 0; itemIndex < this.labels.length; ++itemIndex) {
         TextRow label = new TextRow(this, false, this.labels[itemIndex]);
         engine.placeCell(x, y, label);
         label.centerIn(x + labelColumns[itemIndex]);
         TextRow value = new TextRow(this, false, this.values[itemIndex]);
         engine.placeCell(x, itemY, value);
         value.centerIn(x + labelColumns[itemIndex]);
         x += labelColumns[itemIndex] + spaceForEachGap;
      }

      // The title starts one gap and two rows below the label line, which places it under the
      // value line.
      int titleY = y + (engine.lineGap + 2 * engine.rowHeight);
      TextRow title = new TextRow(this, true, "Shipping Contents Summary");
      engine.placeCell(w[0], titleY, title);
      title.centerIn(w[1]);
      int tableTop = titleY + engine.lineGap;
      String[][] dataTable = this.loadModel.getPackageTable();
      int bottom = tableTop;
      int left = w[0];
      TextRow[][] cellRows = new TextRow[dataTable.length][];

      // Each entry of the package table becomes one vertical column. Its strings stack downward
      // from one row below tableTop, the column is as wide as its widest cell, and the next column
      // starts cellPadding to the right.
      for(int rowIndex = 0; rowIndex < dataTable.length; ++rowIndex) {
         String[] rowData = dataTable[rowIndex];
         TextRow[] cells = new TextRow[rowData.length];
         int cellY = tableTop + engine.rowHeight;
         int right = 0;

         for(int col = 0; col < rowData.length; ++col) {
            cells[col] = new TextRow(this, false, rowData[col]);
            right = Math.max(right, engine.placeCell(left, cellY, cells[col]));
            cellY += engine.rowHeight;
         }

         // bottom takes the end of the last column placed, so the table height follows the last
         // entry.
         bottom = cellY;
         cells[0].selected = true;

         for(int col = 0; col < cells.length; ++col) {
            cells[col].centerIn(right);
         }

         left = right + engine.cellPadding;
         cellRows[rowIndex] = cells;
      }

      // Dropping cellPadding removes the padding added after the last column.
      int usedRight = left - engine.cellPadding;
      // Only the package table is checked against the width, not the summary line.
      boolean overflow = false | w[1] < usedRight;
      distributeRows(usedRight, w[1], cellRows);
      engine.contentBottom = bottom + engine.lineGap;
      if(overflow) {
         // overflow is replaced by shrinkFont's result, so false comes back when no smaller font
         // is left.
         overflow = engine.shrinkFont();
      }

      return overflow;
   }

   /**
    * Lays out a title, a note and one column per type list, headed Type A, Type B and so on,
    * starting at top within bounds[0]..bounds[1]. Columns that pass bounds[1] wrap onto a new
    * line. It always returns false and sets contentBottom to the current line's bottom plus a gap.
    */
   final boolean layoutStackTypes(int top, String[][] typeLists, TextLayouter engine, int[] bounds) {
      engine.reset();
      engine.prepareFont();
      TextRow title = new TextRow(this, true, "Stack Type Lists");
      int y = top + 1 + engine.lineGap;
      engine.placeCell(bounds[0], y, title);
      title.centerIn(bounds[1]);
      y += engine.rowHeight + engine.lineGap;
      TextRow note = new TextRow(this, false, "Repeat count of unit loads aligning widths with container (width) or [length]");
      engine.placeCell(bounds[0], y, note);
      note.centerIn(bounds[1]);
      y += engine.rowHeight + engine.lineGap;
      int x = bounds[0];
      int bottom = 0;
      char typeLetter = 'A';
      ArrayList<TextRow[]> currentRow = new ArrayList<>();

      for(int typeIndex = 0; typeIndex < typeLists.length; ++typeIndex) {
         String[] items = typeLists[typeIndex];
         TextRow[] column = new TextRow[1 + items.length];
         int index = 0;
         column[index++] = new TextRow(this, true, new StringBuilder("Type ").append(typeLetter).toString());
         ++typeLetter;

         // items are listed in reverse order under the type header
         for(int i = items.length - 1; i >= 0; --i) {
            column[index++] = new TextRow(this, false, items[i]);
         }

         // Each column is first placed at x on the current line so that its right edge can be
         // measured.
         int right = 0;
         int verticalOffset = y;

         for(index = 0; index < column.length; ++index) {
            right = Math.max(right, engine.placeCell(x, verticalOffset, column[index]));
            verticalOffset += engine.rowHeight;
         }

         for(index = 0; index < column.length; ++index) {
            column[index].centerIn(right);
         }

         // Wrapping moves the column to bounds[0] below the current bottom, and wrappedRight
         // subtracts the same shift. A column at x = 300 with right 420 and bounds[0] = 20 moves
         // left by 280, giving wrappedRight 140.
         if(right > bounds[1]) {
            // the column does not fit: finish the current line and wrap it onto a new one
            TextRow[][] flushRows = new TextRow[currentRow.size()][];
            currentRow.toArray(flushRows);
            // The finished line has its spare width spread before the new line starts.
            distributeRows(x - engine.cellPadding, bounds[1], flushRows);
            currentRow.clear();
            y = bottom + engine.lineGap;
            int wrappedRight = right - (x - bounds[0]);
            int wrappedX = bounds[0];
            int wrappedY = y;

            for(index = 0; index < column.length; ++index) {
               engine.placeCell(wrappedX, wrappedY, column[index]);
               column[index].centerIn(wrappedRight);
               wrappedY += engine.rowHeight;
            }

            // bottom restarts from the wrapped column, so later columns are measured against the
            // new line.
            bottom = wrappedY;
            x = wrappedRight + engine.cellPadding;
            currentRow.add(column);
         } else {
            bottom = Math.max(bottom, verticalOffset);
            x = right + engine.cellPadding;
            currentRow.add(column);
         }
      }

      // The last line is never flushed inside the loop, so its spare width is spread here.
      TextRow[][] lastRows = new TextRow[currentRow.size()][];
      currentRow.toArray(lastRows);
      distributeRows(x - engine.cellPadding, bounds[1], lastRows);
      currentRow.clear();
      engine.contentBottom = bottom + engine.lineGap;
      return false;
   }

   /**
    * Lays out a header naming the length unit, then the type table as vertical columns, in the
    * same way as the package table. It returns true when the columns reach past bounds[1] but does
    * not shrink the font.
    */
   final boolean layoutLocations(int top, TextLayouter engine, int[] bounds) {
      engine.reset();
      engine.prepareFont();
      String title = new StringBuilder(String.valueOf("Stack locations in Shipping Container in ")).append(Millimeter.unitName()).toString();
      TextRow header = new TextRow(this, true, title);
      int y = top + 1 + engine.lineGap;
      engine.placeCell(bounds[0], y, header);
      header.centerIn(bounds[1]);
      int tableTop = y + engine.lineGap;
      String[][] rows = this.loadModel.getTypeTable();
      int bottom = tableTop;
      int x = bounds[0];
      TextRow[][] tableData = new TextRow[rows.length][];

      for(int rowIdx = 0; rowIdx < rows.length; ++rowIdx) {
         String[] line = rows[rowIdx];
         TextRow[] rowCells = new TextRow[line.length];
         int cellY = tableTop + engine.rowHeight;
         int right = 0;

         for(int col = 0; col < line.length; ++col) {
            rowCells[col] = new TextRow(this, false, line[col]);
            right = Math.max(right, engine.placeCell(x, cellY, rowCells[col]));
            cellY += engine.rowHeight;
         }

         bottom = cellY;
         rowCells[0].selected = true;

         for(int col = 0; col < rowCells.length; ++col) {
            rowCells[col].centerIn(right);
         }

         x = right + engine.cellPadding;
         tableData[rowIdx] = rowCells;
      }

      int usedRight = x - engine.cellPadding;
      boolean overflow = bounds[1] < usedRight;
      distributeRows(usedRight, bounds[1], tableData);
      engine.contentBottom = bottom + engine.lineGap;
      return overflow;
   }

   // spreads the remaining horizontal space evenly between the columns
   private static void distributeRows(int left, int right, TextRow[][] rows) {
      // With n columns, the space from left to right is cut into n + 1 equal parts and column i
      // moves right by i + 1 parts. Left 400, right 500 and three columns give a part of 25 and
      // shifts of 25, 50 and 75. When content passes right, the part is negative and columns move
      // left; with no columns nothing moves.
      int remainingGap = (right - left) / (rows.length + 1);
      int offset = remainingGap;

      for(int i = 0; i < rows.length; ++i) {
         TextRow[] row = rows[i];

         for(int col = 0; col < row.length; ++col) {
            TextRow cell = row[col];
            cell.x += offset;
         }

         offset += remainingGap;
      }

   }

   /**
    * The print preview frame registers this panel as its window listener, and every handler here
    * is empty.
    */
   @Override
   public final void windowActivated(WindowEvent event) {
   }

   @Override
   public final void windowClosed(WindowEvent event) {
   }

   @Override
   public final void windowClosing(WindowEvent event) {
   }

   @Override
   public final void windowDeactivated(WindowEvent event) {
   }

   @Override
   public final void windowDeiconified(WindowEvent event) {
   }

   @Override
   public final void windowIconified(WindowEvent event) {
   }

   @Override
   public final void windowOpened(WindowEvent event) {
   }
}
