/*
 * Carries one segment value for ResultView.recompute, which reads only value. The view and segment
 * arguments are not kept; compareTo orders entries by signed value.
 */
package app.node;

final class ValueEntry implements Comparable
{
   double value;

   ValueEntry(ResultView x, Segment segment, double value)
   {
      this.value = value;
   }

   @Override
   public final int compareTo(Object object)
   {
      final ValueEntry other = (ValueEntry)object;
      final ValueEntry c = this;
      int result = 0;
      double difference;
      if ((difference = c.value - other.value) < 0)
      {
         result--;
      }
      else if (0 < difference)
      {
         result++;
      }
      return result;
   }
}
