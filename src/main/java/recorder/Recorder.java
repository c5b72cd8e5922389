/*
 * A recorder contract: prepare an output with channel count, sample rate and bitrate, then start
 * and stop it, query state and elapsed time, read amplitudes, and register callbacks.
 */
package recorder;

import java.io.File;

public interface Recorder {
   void addCallback(RecorderCallback callback);

   IntList getAmplitudes();

   long getElapsedMillis();

   File getOutputFile();

   boolean isPaused();

   boolean isRecording();

   void prepare(String path, int channelCount, int sampleRate, int bitrate);

   void release();

   void removeCallback(RecorderCallback callback);

   void setListener(RecordingListener listener);

   void start();

   void stop();
}
