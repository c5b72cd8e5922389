package com.arthenica.ffmpegkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for ffmpeg-kit's FFmpegKit, which no registry here serves: runs Debian's ffmpeg with
 * the given arguments as a blocking process. Its standard input is closed, so a question ffmpeg
 * would ask (overwrite?) is answered "no" and the run fails instead of waiting.
 */
public class FFmpegKit {

    public static FFmpegSession executeWithArguments(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            String output = new String(process.getInputStream().readAllBytes());
            return new FFmpegSession(SessionState.COMPLETED, new ReturnCode(process.waitFor()), output);
        } catch (IOException e) {
            return new FFmpegSession(SessionState.FAILED, null, e.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new FFmpegSession(SessionState.FAILED, new ReturnCode(ReturnCode.CANCEL), e.toString());
        }
    }
}
