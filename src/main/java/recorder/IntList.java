/*
 * A growable list of primitive ints that starts with room for 100 and doubles its capacity when
 * full. toArray trims the result to the number of values added.
 */
package recorder;

public class IntList {
   private int[] items;
   private int count;

   public IntList() {
      this.items = new int[100];
      this.count = 0;
   }

   private void grow() {
      int oldLength = this.items.length;
      int[] oldItems = this.items;
      int[] newItems = new int[oldLength * 2];
      this.items = newItems;
      System.arraycopy(oldItems, 0, newItems, 0, oldLength);
   }

   public void add(int value) {
      // When the array is full, it is doubled (100 to 200) and add retries once. The retry always
      // succeeds because room now exists.
      if(this.items.length == this.count) {
         this.grow();
         this.add(value);
         return;
      }

      this.items[this.count++] = value;
   }

   /**
    * Drops the old array and goes back to the starting capacity of 100.
    */
   public void clear() {
      this.items = new int[100];
      this.count = 0;
   }

   public int get(int index) {
      int value;
      // Checks the index against capacity, not count. Slots past count that lie within the array
      // return whatever they hold (0 if never written), indices past capacity return 0, and a
      // negative index throws.
      if(index < this.items.length) {
         value = this.items[index];
      } else {
         value = 0;
      }

      return value;
   }

   public int[] toArray() {
      int[] result = new int[this.count];
      System.arraycopy(this.items, 0, result, 0, this.count);
      return result;
   }

   public int size() {
      return this.count;
   }
}
