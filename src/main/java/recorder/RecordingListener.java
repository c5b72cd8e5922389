package recorder;

/**
 * The engine's one listener (Recorder.setListener), told first of every event its callbacks get;
 * the RecorderController listens this way.
 */
public interface RecordingListener extends RecorderCallback {
}
