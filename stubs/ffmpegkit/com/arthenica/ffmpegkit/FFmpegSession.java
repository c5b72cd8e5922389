package com.arthenica.ffmpegkit;

/**
 * Stand-in for ffmpeg-kit's FFmpegSession: the state, return code and log of one ffmpeg run
 * made by {@link FFmpegKit}.
 */
public class FFmpegSession {

    private final SessionState state;
    private final ReturnCode returnCode;
    private final String output;

    FFmpegSession(SessionState state, ReturnCode returnCode, String output) {
        this.state = state;
        this.returnCode = returnCode;
        this.output = output;
    }

    public SessionState getState() {
        return state;
    }

    /** Null when ffmpeg could not be started. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** Everything ffmpeg printed, standard error included. */
    public String getOutput() {
        return output;
    }
}
