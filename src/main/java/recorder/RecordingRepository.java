/*
 * Looks up recordings by index, loads them from a path, and removes them.
 */
package recorder;

import java.io.IOException;

public interface RecordingRepository {
   Recording getRecording(int index);

   Recording loadRecording(String path) throws IOException;

   boolean removeRecording(Recording recording);
}
