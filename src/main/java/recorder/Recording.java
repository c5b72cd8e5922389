/*
 * Immutable value: path and duration are set once in the constructor and only read afterwards,
 * with no check for null or range.
 */
package recorder;

/**
 * A saved recording: its file and how long it runs.
 */
public class Recording {
    private final String path;
    private final long durationMillis;

    public Recording(String path, long durationMillis) {
        this.path = path;
        this.durationMillis = durationMillis;
    }

    public String getPath() {
        return path;
    }

    public long getDurationMillis() {
        return durationMillis;
    }
}
