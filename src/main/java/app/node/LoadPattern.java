package app.node;

import com.jogamp.opengl.GL2;

/**
 * The loads one node of a result group carries, case by case. Nodes whose values match share a
 * pattern; ResultView sorts the patterns, keeps one of each kind and lets the user pick one, which
 * marks every node carrying it.
 */
public final class LoadPattern implements Comparable
{
   private final int nodeIndex;

   /**
    * One load value per case, shown when the pattern is selected.
    */
   public final double[] values;

   public LoadPattern(int nodeIndex, double[] values)
   {
      this.nodeIndex = nodeIndex;
      this.values    = values;
   }

   /**
    * Orders by the values, first by count, then entry by entry; 0 means the same pattern.
    */
   final int compareLoad(LoadPattern other)
   {
      int result = Integer.compare(values.length, other.values.length);
      for (int i = 0; result == 0 && i < values.length; i++)
      {
         result = Double.compare(values[i], other.values[i]);
      }
      return result;
   }

   @Override
   public final int compareTo(Object object)
   {
      return compareLoad((LoadPattern)object);
   }

   /**
    * Marks this pattern's node in the current colour when it carries the selected pattern.
    */
   final void drawLoad(Node[] members, LoadPattern selected, GL2 render)
   {
      if (compareLoad(selected) == 0)
      {
         ResultView.drawCube(members[nodeIndex].getScaledPosition(), render);
      }
   }
}
