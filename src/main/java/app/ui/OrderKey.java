/*
 * Orders page entries by where their index appears in PrintPanel.pageTypeCodes; position stays -1
 * when absent, so compareTo, which subtracts positions, sorts such entries first.
 */
package app.ui;

final class OrderKey implements Comparable {
   private int position = -1;
   PageEntry item;

   OrderKey(PrintPanel owner, PageEntry item) {
      this.item = item;

      for(int index = 0; index < PrintPanel.pageTypeCodes.length; ++index) {
         if (item.index == PrintPanel.pageTypeCodes[index]) {
            this.position = index;
            index = PrintPanel.pageTypeCodes.length;
         }
      }

   }

   @Override
   public final int compareTo(Object other) {
      OrderKey key = (OrderKey)other;
      return this.position - key.position;
   }
}
