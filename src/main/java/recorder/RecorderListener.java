/*
 * Declares twenty-seven callbacks with no default bodies, so every implementer must supply all of
 * them, including the playback, buffering, decoding and highlight ones that a recording screen
 * never hears. The interface holds no state and fixes no order of its own; when each call arrives,
 * and on which thread, is up to the caller.
 */
package recorder;

/**
 * What a recording screen hears from its RecorderController. The controller reports the
 * recording's events (started, progress, maximum, stopped, saved, errors, messages, reset,
 * released); the playback, decoding and highlight members belong to screens that play or show a
 * recording.
 */
public interface RecorderListener {
   void onKeepScreenOn(boolean keepOn);

   void onFramesDecoded(IntList frameGains, long elapsedMillis);

   void onRecordingStarted();

   void onRecordingResumed();

   void onRecordingStopped();

   void onRecorderReleased();

   void onSeekCompleted();

   void onRecorderReset();

   void onPlaybackPaused();

   void onBufferingFinished();

   void onBufferingStarted();

   /** percent is the share of the maximum duration used. */
   void onRecordProgress(long elapsedMillis, int percent);

   void onPlaybackResumed();

   /** messageId is a string resource. */
   void onMessage(int messageId);

   /** The longest recording and how many amplitudes it keeps. */
   void onMaxRecordInfo(long millis, int maxRecordSize);

   void onFileSaved(String path);

   void onHighlightsChanged(int[] highlightedRegions, long highlightStart, long highlightEnd);

   void onPlaybackCompleted();

   void onPlayingChanged(boolean isPlaying);

   /**
    * Errors, warnings and info arrive as ready text, unlike onMessage, which passes a resource id
    * that must be looked up.
    */
   void onRecordError(String error);

   void onWarning(String message);

   void onRecorderPrepared();

   void onDecodeStopped();

   void onInfo(String message);

   void onRecordingCancelled();

   void onPlaybackStarted();

   void onRecordingPaused();
}
