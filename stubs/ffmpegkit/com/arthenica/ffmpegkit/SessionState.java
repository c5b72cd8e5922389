package com.arthenica.ffmpegkit;

/**
 * Stand-in for ffmpeg-kit's SessionState: COMPLETED once ffmpeg ran and exited, FAILED when it
 * could not be run.
 */
public enum SessionState {
    /**
     * ffmpeg-kit's enum also has CREATED and RUNNING, states that a blocking run here never shows.
     */
    COMPLETED, FAILED
}
