/*
 * Screen and unit helpers for views, plus posting of runnables to the application's main-thread
 * handler.
 */
package recorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.soltara.voicechanger.application.VoiceChangerApplication;

public abstract class UiUtils {
   public static int getScreenWidth(Context context) {
      // Width in pixels of the default display, taken from the window manager.
      WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      return size.x;
   }

   public static float pixelsToDp(float pixels) {
      // Uses the system-wide density, not the context's. For example, 300 px at density 2.0 gives
      // 150 dp.
      return pixels / Resources.getSystem().getDisplayMetrics().density;
   }

   public static float intToDp(int pixels) {
      return pixelsToDp(pixels);
   }

   public static void post(Runnable runnable) {
      postDelayed(runnable, 0L);
   }

   /**
    * A zero delay goes through plain post. Any other value is scheduled with postDelayed on the
    * same handler.
    */
   public static void postDelayed(Runnable runnable, long delayMillis) {
      if(delayMillis == 0L) {
         VoiceChangerApplication.mainHandler.post(runnable);
      } else {
         VoiceChangerApplication.mainHandler.postDelayed(runnable, delayMillis);
      }

   }

}
