/*
 * Builds one RecordingSettings from the context at construction and returns that same object on
 * every call.
 */
package recorder;

import android.content.Context;

/**
 * Built once by the application; hands out the stored recording settings.
 */
public class ConsentHelper {

    private final RecordingSettings recordingSettings;

    public ConsentHelper(Context context) {
        recordingSettings = new RecordingSettings(context);
    }

    public RecordingSettings getRecordingSettings() {
        return recordingSettings;
    }
}
