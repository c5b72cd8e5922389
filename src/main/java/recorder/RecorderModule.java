/*
 * Builds one AacRecorder and one RecorderController around it when the module is made, so both
 * getters return the same pair for the module's whole life.
 */
package recorder;

/**
 * The application's recorder: one engine, driven by one controller, and the longest recording.
 */
public class RecorderModule {
    private final Recorder engine = new AacRecorder();
    private final RecorderController recorder = new RecorderController(engine);

    public RecorderController getRecorder() {
        return recorder;
    }

    /** The engine itself, for the services that follow its recordings. */
    public Recorder getEngine() {
        return engine;
    }

    /** Ten minutes. */
    public long getMaxDuration() {
        // 10 × 60 is 600 as an int, then × 1000L gives 600000 as a long.
        return 10 * 60 * 1000L;
    }
}
