/*
 * Something that can be switched on and off.
 */
package recorder;

public interface Toggleable {
   void disable();

   void enable();
}
