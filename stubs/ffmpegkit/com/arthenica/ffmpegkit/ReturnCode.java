package com.arthenica.ffmpegkit;

/**
 * Stand-in for ffmpeg-kit's ReturnCode: ffmpeg's exit status. 0 is success; 255 is what ffmpeg
 * exits with when a signal stops it, read as cancelled.
 */
public class ReturnCode {

    static final int CANCEL = 255;

    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == 0;
    }

    public static boolean isCancel(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == CANCEL;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
