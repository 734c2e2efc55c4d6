/*
 * Holds groups of nodes, segments and load patterns, and draws the current group with OpenGL in
 * the mode set by setMode. addGroup appends a group and makes it current; selectGroup switches the
 * current arrays and calls recompute. recompute finds the peak node load, builds the sorted
 * PeakMarker array and the distinct value levels used as slider labels and highlight keys.
 * computeBounds derives the centre and scale from the current members. The draw methods and
 * getLabels read what recompute built, so it must run first. centroid, displayScale and
 * maxMagnitude are static, so every instance shares them, and PeakMarker reads maxMagnitude.
 */
package app.node;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;

import app.layout.Renderable;
import app.layout.Renderable2;
import app.layout.ShapeMesh;

// 3D rendering of result values for groups of nodes, segments and load patterns, with selectable view modes.
public final class ResultView implements Renderable, Renderable2
{

   private boolean           enabled       = true;
   /**
    * Group i sits at index i of each group array, and selectGroup reads the same index from all
    * three.
    */
   private Segment[][]       segmentGroups = new Segment [0][];
   private Node[][]          memberGroups  = new Node    [0][];
   private LoadPattern[][]   loadGroups    = new LoadPattern [0][];
   /**
    * The current group's arrays, set by addGroup and selectGroup and read by recompute and the
    * draw methods.
    */
   private Segment[]         segments      = null;
   private Node[]            members       = null;
   private LoadPattern[]     loads         = null;
   /**
    * Fixed at 32 slots, so addGroup supports at most 32 groups; a 33rd call throws
    * ArrayIndexOutOfBoundsException.
    */
   private int[]             groupIds      = new int [32];
   private String[]          groupNames    = new String [32];
   /**
    * Centre of the current members' bounding box, set by computeBounds.
    */
   public static double[]            centroid      = null;
   /**
    * Ratio of drawn offset to node load span, set in computeBounds; it stays 1.0 while the
    * vertical load span is zero.
    */
   private double            scaleFactor   = 1.0;
   public static double              displayScale  = 0.0;
   private double            maxExtent     = 0.0;
   /**
    * Signed loadY with the largest magnitude among enabled members, found by recompute; peakIndex
    * is its position in members.
    */
   private double            peakValue;
   private int               peakIndex     = 0;
   /**
    * Sorted ascending by absolute magnitude, so the last marker is the largest.
    */
   private PeakMarker[]      markers       = null;
   /**
    * Signed magnitude of the last sorted marker. It keeps its previous value when recompute finds
    * no markers.
    */
   public static double              maxMagnitude  = 0.0;

   /**
    * Eight corners of a cube of edge 0.75 centred on the origin, picked by cubeEdgeOrder in
    * drawCube.
    */
   private static final double[][] cubeCorners = new double[][] {
      { -0.375, -0.375, -0.375 }, {  0.375, -0.375, -0.375 }, {  0.375,  0.375, -0.375 }, { -0.375,  0.375, -0.375 },
      { -0.375, -0.375,  0.375 }, {  0.375, -0.375,  0.375 }, {  0.375,  0.375,  0.375 }, { -0.375,  0.375,  0.375 },
   };

   /**
    * One row per axis: four corners of a 0.2-wide square lying in the plane perpendicular to that
    * axis. drawTube uses the row for the axis the tube runs along most.
    */
   private static final double[][][] crossSectionOffsets = new double[][][] {
      { {  0.0, -0.1, -0.1 }, {  0.0,  0.1, -0.1 }, {  0.0,  0.1,  0.1 }, {  0.0, -0.1,  0.1 }, },
      { { -0.1,  0.0, -0.1 }, {  0.1,  0.0, -0.1 }, {  0.1,  0.0,  0.1 }, { -0.1,  0.0,  0.1 }, },
      { { -0.1, -0.1,  0.0 }, {  0.1, -0.1,  0.0 }, {  0.1,  0.1,  0.0 }, { -0.1,  0.1,  0.0 }, },
   };

   /**
    * Each row joins start corners a and b to end corners b and a, giving one side face of the tube
    * per row.
    */
   private static final int[][] faceCorners = new int[][]{
      { 0, 1, 1, 0 }, { 1, 2, 2, 1 }, { 2, 3, 3, 2 }, { 3, 0, 0, 3 },
   };

   // output modes
   private static final int MODE_NONE       =  0;
   private static final int MODE_WIRE       =  1;
   private static final int MODE_PEAKS      =  2;
   private static final int MODE_NET        =  3;
   private static final int MODE_EXTREME    =  4;
   private static final int MODE_LOAD       =  5;
   private static final int MODE_STRESS     =  6;
   private static final int MODE_FORCE      =  7;
   private static final int MODE_PATTERNS   =  8;
   private static final int MODE_MOE        =  9;
   private static final int MODE_MEMBER     = 10;

   public static final String[] viewNames = new String[]{
      "View Extremes",
      "View Loads",
      "View Stress",
      "View Vertical Force",
      "View MOE",
      "View Shear Mod",
      "View Width",
      "View Thick",
      "View Spring",
      "View MP",
      "View JDOF"
   };

   /**
    * Sorted distinct values per mode, rebuilt by recompute. They are used both as slider labels
    * and, through selectedIndex, as the value drawOutlined highlights.
    */
   private double[] extremeLevels  = null;
   private double[] loadLevels     = null;
   private double[] stressLevels   = null;
   private double[] forceLevels    = null;
   private LoadPattern[] patterns  = null;
   private double[] moeLevels      = null;

   private Segment selectedSegment = null;

   /**
    * Starts in wire mode, whose drawing needs only the segments and none of the arrays recompute
    * builds.
    */
   private int mode         = MODE_WIRE;
   /**
    * Must stay below the length of the current mode's level or pattern array, which has as many
    * entries as getLabels returns.
    */
   private int selectedIndex = 0;      // slider position

   /**
    * The flag is not used; all state comes from the field initialisers.
    */
   public ResultView(boolean x)
   {
   }

   // add a group of segments and a group of loads
   public final void addGroup(String name, int id, Node[] group, ArrayList segmentSet, ArrayList loadSet)
   {
      // add members
      Node[][] nGroups = new Node[memberGroups.length + 1][];
      // Grows the member group array by one, keeping the existing groups, and makes the new group
      // the current members.
      System.arraycopy(memberGroups, 0, nGroups, 0, memberGroups.length);
      nGroups[memberGroups.length] = group;
      memberGroups  = nGroups;
      members       = group;
      // After the grow, memberGroups.length - 1 is the new group's index, so its id and name share
      // that slot.
      groupIds  [memberGroups.length - 1] = id;
      groupNames[memberGroups.length - 1] = name;

      // add segments
      Segment[][] sGroups = new Segment[segmentGroups.length + 1][];
      System.arraycopy(segmentGroups, 0, sGroups, 0, segmentGroups.length);
      // The same new array becomes both the current segments and the new group's entry.
      segments = new Segment[segmentSet.size()];
      segmentSet.toArray(segments);
      sGroups[segmentGroups.length] = segments;
      segmentGroups = sGroups;
      // With no loadSet, loadGroups is not grown and loads keeps the value set by an earlier
      // group.
      if (loadSet != null)
      {
         // add loads
         LoadPattern[][] lGroups = new LoadPattern[loadGroups.length + 1][];
         System.arraycopy(loadGroups, 0, lGroups, 0, loadGroups.length);
         loads = new LoadPattern[loadSet.size()];
         loadSet.toArray(loads);
         lGroups[loadGroups.length] = loads;
         loadGroups = lGroups;
      }
      for (int i = 0; i < segments.length; i++)
      {
         segments[i].attachNodes(group);
      }
   }

   public final Segment[] getSegmentGroup(int groupID)
   {
      return segmentGroups[groupID];
   }

   public final Node[] getMemberGroup(int groupID)
   {
      return memberGroups[groupID];
   }

   // get labels for slider, based on current mode
   public final String[] getLabels()
   {
      // Modes without levels (none, wire, peaks, net, member) get an empty array. The level arrays
      // are null until recompute has run.
      String[] labels = new String [0];
      switch (mode)
      {
         case MODE_EXTREME:
            labels = convertToStringArray(extremeLevels);
            break;
         case MODE_LOAD:
            labels = convertToStringArray(loadLevels);
            break;
         case MODE_STRESS:
            labels = convertToStringArray(stressLevels);
            break;
         case MODE_FORCE:
            labels = convertToStringArray(forceLevels);
            break;
         case MODE_MOE:
            labels = convertToStringArray(moeLevels);
            break;
         case MODE_PATTERNS:
            labels = new String[patterns.length];
            // Patterns are labelled by letter, so three patterns give " A", " B" and " C".
            char label = 'A';
            for (int i = 0; i < labels.length; i++)
            {
               labels[i] = " " + label;
               label++;
            }
            break;
      }
      return labels;
   }

   // get values for a load level
   public final double[] getPatternValues()
   {
      double[] value = null;
      // Returns null outside pattern mode. In pattern mode, selectedIndex must be a valid index
      // into patterns.
      if (mode == MODE_PATTERNS)
      {
         value = patterns[selectedIndex].values;
      }
      return value;
   }

   /**
    * Whole numbers lose their decimal part, so 2.0 becomes " 2" while 2.5 stays " 2.5".
    */
   private static String[] convertToStringArray(double[] values)
   {
      String[] labels = new String[values.length];
      for (int i = 0; i < values.length; i++)
      {
         if (values[i] == (int)values[i])
         {
            labels[i] = " " + (int)values[i];
         }
         else
         {
            labels[i] = " " + values[i];
         }
      }
      return labels;
   }

   // post a new set of output values for rendering
   final void recompute()
   {
      int i;
      selectedSegment = null;

      // Find the peak load
      peakValue = 0;
      double max = 0;
      peakIndex = 0;
      // Only enabled members count. Loads 3, -7 and 5 give peakIndex 1 and peakValue -7. With no
      // enabled nonzero load, both stay 0.
      for (i = 0; i < members.length; i++)
      {
         if (members[i].enabled == true)
         {
            double value = members[i].loadY;
            if (max < Math.abs(value))
            {
               max       = Math.abs(value);
               peakIndex = i;
               peakValue = value;
            }
         }
      }

      ArrayList extremeCapture = new ArrayList();   // capture segments with extremes
      ArrayList loadCapture    = new ArrayList();   // capture segments with load values
      ArrayList stressCapture  = new ArrayList();   // capture stress values
      ArrayList forceCapture   = new ArrayList();   // capture segments with force values
      ArrayList moeCapture     = new ArrayList();   // capture segments with modulus

      // Adds one entry per active segment for each quantity, so the levels cover only active
      // segments, matching the active filter in drawOutlined.
      for (i = 0; i < segments.length; i++)
      {
         Segment segment = segments[i];
         if (segment.active)
         {
            extremeCapture.add(new ValueEntry(this, segment, segment.extremeValue));
            loadCapture   .add(new ValueEntry(this, segment, segment.loadValue));
            moeCapture    .add(new ValueEntry(this, segment, segment.moeValue));
            stressCapture .add(new ValueEntry(this, segment, segment.stressValue));
            forceCapture  .add(new ValueEntry(this, segment, segment.forceValue));
         }
      }

      ArrayList markerSet = new ArrayList();
      for (i = 0; i < segments.length; i++)
      {
         // Attaches each segment to the current members first, since selectGroup may have switched
         // them after addGroup attached the segment.
         segments[i].attachNodes(members);
         Segment segment = segments[i];
         if (segment.active == true)
         {
            // Each active segment passes its end loads to its start and end nodes through
            // updatePeak.
            segment.startNode.updatePeak(segment.startLoad);
            segment.endNode.updatePeak(segment.endLoad);

            // create peak marker if any load is positive
            if ((0.0 < segment.startLoad)
               || (0.0 < segment.endLoad)
               || (0.0 < segment.peak))
            {
               markerSet.add(new PeakMarker(segment.peak, segment));
            }
         }
      }
      // Nodes add their own markers to the same list, so segment and node markers are sorted
      // together.
      for (i = 0; i < members.length; i++)
      {
         members[i].collectEntries(markerSet);
      }

      // collect load peaks
      markers = new PeakMarker[markerSet.size()];
      if (markers.length > 0)
      {
         markerSet.toArray(markers);
         // PeakMarker.compareTo sorts by absolute magnitude, so the last element has the largest
         // absolute value.
         java.util.Arrays.sort(markers);
         maxMagnitude = markers[markers.length - 1].magnitude;
      }

      // collect values
      extremeLevels = collectValues(extremeCapture);
      loadLevels    = collectValues(loadCapture);
      stressLevels  = collectValues(stressCapture);
      forceLevels   = collectValues(forceCapture);
      moeLevels     = collectValues(moeCapture);

      // sort and remove duplicate load patterns
      if (loads != null)
      {
         // After sorting, duplicates sit next to each other: a pattern is kept only when
         // compareLoad finds it differs from the last kept one. A non-null loads array must have
         // at least one element.
         java.util.Arrays.sort(loads);
         ArrayList patternList = new ArrayList();
         LoadPattern pattern = loads[0];
         patternList.add(pattern);
         for (i = 1; i < loads.length; i++)
         {
            if (0 != pattern.compareLoad(loads[i]))
            {
               pattern = loads[i];
               patternList.add(pattern);
            }
         }
         patterns = new LoadPattern[patternList.size()];
         patternList.toArray(patterns);
      }
   }

   private static double[] collectValues(ArrayList set)
   {
      double[] values = new double[set.size()];
      for (int i = 0; i < values.length; i++)
      {
         values[i] = ((ValueEntry)set.get(i)).value;
      }
      // Sorts, then compacts in place: [3, 1, 3, 2] sorts to [1, 2, 3, 3] and keeps [1, 2, 3].
      // next counts the kept values, and the copy drops the tail.
      if (values.length > 1)
      {
         java.util.Arrays.sort(values);
         int next = 1;
         for (int i = 1; i < values.length; i++)
         {
            if (values[i] != values[i-1])
            {
               values[next] = values[i];
               next++;
            }
         }
         double[] retain = new double[next];
         System.arraycopy(values, 0, retain, 0, next);
         values = retain;
      }
      return values;
   }

   public final double getPeakValue()
   {
      return peakValue;
   }

   public static double getMaxMagnitude()
   {
      return maxMagnitude;
   }

   public final String[] getGroupNames()
   {
      // One name per group added so far, copied from the 32-slot array.
      String[] result = new String[memberGroups.length];
      for (int i = 0; i < result.length; i++)
      {
         result[i] = groupNames[i];
      }
      return result;
   }

   public final void selectGroup(int groupID)
   {
      // groupID must be valid in all three group arrays.
      members  = memberGroups [groupID];
      segments = segmentGroups[groupID];
      loads    = loadGroups   [groupID];
      recompute();

      // Scales offsets so the largest absolute rawValue maps to 8 with the sign flipped. With
      // largest 4, rawValue 2 gives -4 and rawValue -4 gives 8; if every rawValue is 0, all
      // offsets are 0.
      double largest = 0.0;
      for (int i = 0; i < segments.length; i++)
      {
         largest = Math.max(largest, Math.abs(segments[i].rawValue));
      }
      for (int i = 0; i < segments.length; i++)
      {
         Segment segment = segments[i];
         segment.offset = (largest == 0.0) ? 0.0 : -8.0 * segment.rawValue / largest;
      }
   }

   public final void setMode(int code)
   {
      System.out.println("mode = " + code);
      mode = code;
   }

   public final void setSelectedIndex(int index)
   {
      selectedIndex = index;
   }

   public final boolean isEnabled()
   {
      return enabled;
   }

   public final double[] computeBounds()
   {
      double[] min    = new double[3];
      double[] max    = new double[3];
      double[] loadMin = new double[3];
      double[] loadMax = new double[3];

      // Needs at least one member: the first sets the bounds and the rest widen them through
      // expandBounds.
      members[0].copyCoords(min, max, loadMin, loadMax);
      for (int i = 1; i < members.length; i++)
      {
         Node item = members[i];
         item.expandBounds(min, max, loadMin, loadMax);
      }

      // compute origin and size
      for (int i = 0; i < max.length; i++)
      {
         // Order matters here: max becomes the span before min adds half of it, so min 2 and max 6
         // give span 4 and centre 4. loadMax likewise becomes the load span.
         loadMax[i] -= loadMin[i];
         max   [i] -= min  [i];
         min   [i] += max  [i] * 0.5;
      }
      // centroid shares the min array, which now holds the centre.
      centroid = min;

      // Compute maximum span
      maxExtent = Math.max(max[2], max[0]);
      maxExtent = Math.max(maxExtent, max[1]);

      // scale factor for node offsets
      if (0.0 < loadMax[1])
      {
         // Makes the vertical load span draw as five times the vertical span, so span 10 and load
         // span 2 give 25. With zero load span, the previous factor is kept.
         scaleFactor = (5.0 * max[1]) / loadMax[1];
      }

      // compute frame extents
      double xListAbove    = max[2] + scaleFactor * loadMax[2];
      double xListBelow    = max[0] + scaleFactor * loadMax[0];
      double zListAbove    = max[2] + scaleFactor * loadMax[2];
      double zListBelow    = max[0] + scaleFactor * loadMax[0];
      double yListVertical = max[1] + scaleFactor * loadMax[1];
      // Each of the five extents adds the scaled load span to a geometric span before
      // ShapeMesh.buildFrame uses them.
      return ShapeMesh.buildFrame(xListAbove, xListBelow, zListAbove, zListBelow, yListVertical);
   }

   public final double getInverseScale()
   {
      // Reciprocal of scaleFactor, for example 0.04 for a factor of 25.
      return 1.0 / scaleFactor;
   }

   public final void setScale(double x)
   {
      // Writes the shared static displayScale from this instance's scaleFactor; resetScale sets it
      // back to 1.
      displayScale = scaleFactor * x;
   }

   public static void resetScale()
   {
      displayScale = 1.0;
   }

   public static void drawTube(double[] start, double[] end, GL2 render)
   {
      final double sX = start[0];
      final double sY = start[1];
      final double sZ = start[2];
      final double tX = end[0];
      final double tY = end[1];
      final double tZ = end[2];

      // find the axis with the largest difference
      int plane = 0;
      double difference;
      // Picks the axis of largest coordinate difference. Start (0,0,0) and end (1,5,2) choose y,
      // so the square cross-section lies in the x-z plane.
      if ((difference = Math.abs(sX - tX)) < Math.abs(sY - tY))
      {
         difference = Math.abs(sY - tY);
         plane = 1;
      }
      if (difference < Math.abs(sZ - tZ))
      {
         plane = 2;
      }

      // compute end points
      double[][] start2 = offsetCorners(crossSectionOffsets[plane], start);
      double[][] end2   = offsetCorners(crossSectionOffsets[plane], end);

      // draw it
      render.glBegin(GL2.GL_QUADS);
      // Draws four quads for the sides only, so the tube's ends stay open.
      for (int i = 0; i < faceCorners.length; i++)
      {
         int[] face = faceCorners[i];
         drawVertex(start2[face[0]], render);
         drawVertex(start2[face[1]], render);
         drawVertex(end2  [face[2]], render);
         drawVertex(end2  [face[3]], render);
      }
      render.glEnd();
      render.glFlush();
   }

   private static void drawVertex(double[] vertex, GL2 render)
   {
      render.glVertex3d(vertex[0], vertex[1], vertex[2]);
   }

   private static double[][] offsetCorners(double[][] cornerDeltas, double[] location)
   {
      // Builds new arrays, location plus each delta, without writing to either input.
      double[][] corners = new double[cornerDeltas.length][3];
      for (int i = 0; i < cornerDeltas.length; i++)
      {
         final double[] corner  = cornerDeltas[i];
         for (int j = 0; j < 3; j++)
         {
            corners[i][j] = location[j] + corner[j];
         }
      }
      return corners;
   }

   public static void drawCube(double[] location, GL2 render)
   {
      // Draws six quads with four corners each, taken from cubeEdgeOrder and shifted by location.
      render.glBegin(GL2.GL_QUADS);
      for (int i = 0; i < cubeEdgeOrder.length; i++)
      {
         double[] corner = cubeCorners[cubeEdgeOrder[i]];
         render.glVertex3d(location[0] + corner[0], location[1] + corner[1], location[2] + corner[2]);
      }
      render.glEnd();
      render.glFlush();
   }

   @Override
   public final void rotate(double newWidth, double newHeight)
   {
   }

   @Override
   public final void drawFilled(GL2 render)
   {
      // Most modes read data recompute filled (markers, patterns, current arrays), so it must have
      // run before drawing.
      switch (mode)
      {
         case MODE_NONE:
         {
            // Highlights the member with the largest enabled load before the markers are drawn.
            members[peakIndex].drawHighlight(render);
            // draw markers from the largest down, stopping after the first one below the maximum
            for (int i = markers.length - 1; i >= 0; i--)
            {
               if (markers[i].drawOrMark(render))
               {
                  // Setting i to 0 ends the loop once this pass is done.
                  i = 0;
               }
            }
            break;
         }
         case MODE_WIRE:
         {
            // draw wire
            render.glColor3f(0f, 0f, 0f);
            render.glBegin(GL2.GL_LINES);
            for (int i = 0; i < segments.length; i++)
            {
               segments[i].drawEdges(render);
            }
            render.glEnd();

            // draw offset band for segments with an offset
            render.glColor3f(1f, 0f, 0f);
            for (int i = 0; i < segments.length; i++)
            {
               Segment segment = segments[i];
               final GL2 r = render;
               // Each band is a quad made of two triangles: the segment's end points and the same
               // points shifted in y by offset.
               if (segment.offset != 0)
               {
                  double[] np0 = segment.startNode.getScaledPosition();
                  double[] np1 = segment.endNode.getScaledPosition();
                  // Segments with a z span are interpolated along z, otherwise segments with an x
                  // span along x. A segment whose ends differ by no more than 1e-05 in both gets
                  // no band.
                  if (1e-05 < Math.abs(np0[2] - np1[2]))
                  {
                     double np2 = segment.interpolate(segment.startSlope, np0[2], np1[2]);
                     double np3 = segment.interpolate(segment.endSlope  , np1[2], np0[2]);
                     np0[2] = np2;
                     np1[2] = np3;
                     r.glBegin(GL2.GL_TRIANGLES);
                     r.glVertex3d(np0[0], np0[1], np0[2]);
                     r.glVertex3d(np1[0], np1[1], np1[2]);
                     // np0 is shifted before the second triangle starts, so that triangle runs
                     // from the shifted start to the end and the shifted end.
                     np0[1] += segment.offset;
                     r.glVertex3d(np0[0], np0[1], np0[2]);
                     // second triangle
                     r.glVertex3d(np0[0], np0[1], np0[2]);
                     r.glVertex3d(np1[0], np1[1], np1[2]);
                     r.glVertex3d(np1[0], np1[1] + segment.offset, np1[2]);
                     r.glEnd();
                  }
                  else if (1e-05 < Math.abs(np0[0] - np1[0]))
                  {
                     double np2 = segment.interpolateX(segment.startSlope, np0[0], np1[0]);
                     double np3 = segment.interpolateX(segment.endSlope  , np1[0], np0[0]);
                     np0[0] = np2;
                     np1[0] = np3;
                     r.glBegin(GL2.GL_TRIANGLES);
                     r.glVertex3d(np0[0], np0[1], np0[2]);
                     r.glVertex3d(np1[0], np1[1], np1[2]);
                     np0[1] += segment.offset;
                     r.glVertex3d(np0[0], np0[1], np0[2]);
                     // second triangle
                     r.glVertex3d(np0[0], np0[1], np0[2]);
                     r.glVertex3d(np1[0], np1[1], np1[2]);
                     r.glVertex3d(np1[0], np1[1] + segment.offset, np1[2]);
                     r.glEnd();
                  }
               }
            }
            break;
         }
         case MODE_MEMBER:
            for (int i = 0; i < members.length; i++)
            {
               members[i].drawType(render);
            }
            break;
         case MODE_PEAKS:
         {
            // draw all peak markers
            for (int i = 0; i < markers.length; i++)
            {
               // Unlike MODE_NONE, every marker reaches drawMarker, which still skips those below
               // Tolerance.threshold.
               markers[i].drawMarker(render);
            }
            break;
         }

         case MODE_NET:
            for (int i = 0; i < members.length; i++)
            {
               members[i].drawOutput(render);
            }
            break;
         case MODE_PATTERNS:
         {
            render.glColor4f(1f, 0f, 0f, 1f);
            // Every load is drawn against the one pattern chosen by the slider.
            LoadPattern pattern = patterns[selectedIndex];
            for (int i = 0; i < loads.length; i++)
            {
               loads[i].drawLoad(members, pattern, render);
            }
            break;
         }
      }
   }

   @Override
   public final void drawOutlined(GL2 render)
   {
      render.glColor3i(0, 0, 0);
      render.glEnable(GL2.GL_LINE_SMOOTH);
      render.glHint(GL2.GL_LINE_SMOOTH_HINT, GL2.GL_NICEST);
      render.glLineWidth(2.25f);

      // Modes without levels draw only active edges. Level modes draw segments equal to the
      // selected level in purple and fade the rest.
      switch (mode)
      {
         case MODE_NONE:
         case MODE_PEAKS:
         case MODE_PATTERNS:
         case MODE_MEMBER:
            render.glColor3i(0, 0, 0);
            render.glBegin(GL2.GL_LINES);
            for (int i = 0; i < segments.length; i++)
            {
               if (segments[i].active)
               {
                  segments[i].drawEdges(render);
               }
            }
            render.glEnd();
            break;
         case MODE_EXTREME:
         {
            // Levels and segment values come from the same field, so exact == finds the segments
            // that produced this level.
            double value = extremeLevels[selectedIndex];
            // beginTranslucent closes this batch before enabling blending, since OpenGL forbids
            // glEnable between glBegin and glEnd; endTranslucent closes the second batch.
            beginHighlight(render);
            for (int i = 0; i < segments.length; i++)
            {
               if (segments[i].active)
               {
                  Segment segment = segments[i];
                  final GL2 r = render;
                  if (segment.extremeValue == value)
                  {
                     segment.drawEdges(r);
                  }
               }
            }
            beginTranslucent(render);
            for (int i = 0; i < segments.length; i++)
            {
               if (segments[i].active)
               {
                  Segment segment = segments[i];
                  final GL2 r = render;
                  if (segment.extremeValue != value)
                  {
                     segment.drawEdges(r);
                  }
               }
            }
            endTranslucent(render);
            break;
         }
         case MODE_LOAD:
         {
            // Same two-pass highlight as the extreme case, keyed on loadValue.
            double value = loadLevels[selectedIndex];
            beginHighlight(render);
            for (int i = 0; i < segments.length; i++)
            {
               if (segments[i].active)
               {
                  Segment segment = segments[i];
                  final GL2 r = render;
                  if (segment.loadValue == value)
                  {
                     segment.drawEdges(r);
                  }
               }
            }
            beginTranslucent(render);
            for (int i = 0; i < segments.length; i++)
            {
               if (segments[i].active)
               {
                  Segment segment = segments[i];
                  final GL2 r = render;
                  if (segment.loadValue != value)
                  {
                     segment.drawEdges(r);
                  }
               }
            }
            endTranslucent(render);
            break;
         }
         case MODE_STRESS:
         {
            double value = stressLevels[selectedIndex];
            beginHighlight(render);
            for (int i = 0; i < segments.length; i++)
            {
               if (segments[i].active)
               {
                  Segment segment = segments[i];
                  final GL2 r = render;
                  if (segment.stressValue == value)
                  {
                     segment.drawEdges(r);
                  }
               }
            }
            beginTranslucent(render);
            for (int i = 0; i < segments.length; i++)
            {
               if (segments[i].active)
               {
                  Segment segment = segments[i];
                  final GL2 r = render;
                  if (segment.stressValue != value)
                  {
                     segment.drawEdges(r);
                  }
               }
            }
            endTranslucent(render);
            break;
         }
         case MODE_FORCE:
         {
            // Same two-pass highlight, keyed on forceValue; selectedIndex must be valid in
            // forceLevels.
            double value = forceLevels[selectedIndex];
            beginHighlight(render);
            for (int i = 0; i < segments.length; i++)
            {
               if (segments[i].active)
               {
                  Segment segment = segments[i];
                  final GL2 r = render;
                  if (segment.forceValue == value)
                  {
                     segment.drawEdges(r);
                  }
               }
            }
            beginTranslucent(render);
            for (int i = 0; i < segments.length; i++)
            {
               if (segments[i].active)
               {
                  Segment segment = segments[i];
                  final GL2 r = render;
                  if (segment.forceValue != value)
                  {
                     segment.drawEdges(r);
                  }
               }
            }
            endTranslucent(render);
            break;
         }
         case MODE_MOE:
         {
            // Same two-pass highlight, keyed on moeValue.
            double value = moeLevels[selectedIndex];
            beginHighlight(render);
            for (int i = 0; i < segments.length; i++)
            {
               if (segments[i].active)
               {
                  Segment segment = segments[i];
                  final GL2 r = render;
                  if (segment.moeValue == value)
                  {
                     segment.drawEdges(r);
                  }
               }
            }
            beginTranslucent(render);
            for (int i = 0; i < segments.length; i++)
            {
               if (segments[i].active)
               {
                  Segment segment = segments[i];
                  final GL2 r = render;
                  if (segment.moeValue != value)
                  {
                     segment.drawEdges(r);
                  }
               }
            }
            endTranslucent(render);
            break;
         }
      }
   }

   private static void beginHighlight(GL2 render)
   {
      // Opaque purple lines; the open batch must be closed by the caller, here through
      // beginTranslucent.
      render.glColor3f(0.5f, 0.0f, 0.5f);
      render.glBegin(GL2.GL_LINES);
   }

   private static void beginTranslucent(GL2 render)
   {
      // Ends the highlight batch, enables alpha blending and opens a batch of black lines at 10
      // percent opacity.
      render.glEnd();
      render.glFlush();
      render.glEnable(GL2.GL_BLEND);
      render.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
      render.glColor4f(0f, 0f, 0f, 0.1f);
      render.glBegin(GL2.GL_LINES);
   }

   private static void endTranslucent(GL2 render)
   {
      // Closes the faded batch and turns blending off again, so later drawing is opaque.
      render.glEnd();
      render.glFlush();
      render.glDisable(GL2.GL_BLEND);
   }

   // corner indices of the six cube faces, four per quad
   private static final int[] cubeEdgeOrder =
   {
         0, 4, 7, 3,
         1, 2, 6, 5,
         0, 1, 5, 4,
         2, 6, 7, 3,
         0, 3, 2, 1,
         4, 5, 6, 7,
   };

   private static final String[] names= {"", "RAS", "RAD", "INNER PARALLEL", "STACKED TOP", "STACKED BOTTOM",
                                         "INNER PERPENDICULAR", "OUTER PARALLEL", "OUTER PERPENDICULAR" };

}
