/*
 * Sets up a recording location from settings and checks for free space.
 */
package recorder;

import android.content.Context;

public interface StorageProvider {
   boolean hasRecordingSpace(Context context);

   void init(Context context, RecordingSettings settings);
}
