/*
 * Receives recorder events: start, stop, progress with elapsed time and amplitude, errors, file
 * creation and saved files.
 */
package recorder;

import error.RecorderError;

import java.io.File;

public interface RecorderCallback {
   void onStart();

   void onStop();

   void onProgress(long elapsed, int amplitude);

   void onError(RecorderError error);

   void onFileSaved(File file, Recording recording);

   void onFileCreated(File file);
}
