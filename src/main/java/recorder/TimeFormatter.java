/*
 * Formats a millisecond duration as minutes and seconds, and adds hours only when there is at
 * least one full hour.
 */
package recorder;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class TimeFormatter {
   private static SimpleDateFormat FORMAT_DOTTED = new SimpleDateFormat("dd.MM.yyyy HH.mm.ss", Locale.getDefault());
   private static SimpleDateFormat FORMAT_US_12H = new SimpleDateFormat("MM-dd-yyyy hh.mm.ssaa", Locale.getDefault());
   private static SimpleDateFormat FORMAT_ISO = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault());

   public static String formatDuration(long millis) {
      TimeUnit unit = TimeUnit.MILLISECONDS;
      // Each unit is a full conversion, not a remainder, so the modulo below keeps only the part
      // left over. For example, 3,725,000 ms gives 1 h, 62 min and 3725 s, which prints
      // "01:02:05".
      long hours = unit.toHours(millis);
      long minutes = unit.toMinutes(millis);
      long seconds = unit.toSeconds(millis);
      String result;
      if(hours == 0L) {
         // With no hours, minutes are printed whole. For example, 65,000 ms prints "01:05".
         result = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds % 60L);
      } else {
         result = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes % 60L, seconds % 60L);
      }

      return result;
   }
}
