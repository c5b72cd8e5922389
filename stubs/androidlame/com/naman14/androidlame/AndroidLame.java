package com.naman14.androidlame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the AndroidLame library's encoder (no registry here serves it): 16-bit PCM in,
 * MP3 bytes out, through de.sciss:jump3r's LameEncoder, a Java port of LAME.
 * encode (right is read only with two channels) and flush (the last frames) return the bytes
 * written to mp3buf.
 */
public class AndroidLame {
    private final LameEncoder encoder;
    private final int channels;

    AndroidLame(LameBuilder builder) {
        channels = builder.channels;
        AudioFormat pcm = new AudioFormat(builder.inSampleRate, 16, channels, true, false);
        Map<String, Object> properties = new HashMap<>();
        properties.put(LameEncoder.P_BITRATE, builder.bitrate);
        // VBR is always off here, so the output is always constant bitrate, whereas the
        // AndroidLame library's LameBuilder can also select VBR modes.
        properties.put(LameEncoder.P_VBR, false);
        int outRate = builder.outSampleRate > 0 ? builder.outSampleRate : AudioSystem.NOT_SPECIFIED;
        AudioFormat mp3 = new AudioFormat(LameEncoder.MPEG1L3, outRate, AudioSystem.NOT_SPECIFIED,
                channels, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false, properties);
        encoder = new LameEncoder(pcm, mp3);
    }

    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int i = 0;
        for (int n = 0; n < samples; n++) {
            for (int c = 0; c < channels; c++) {
                short s = c == 0 ? left[n] : right[n];
                pcm[i++] = (byte) s;
                pcm[i++] = (byte) (s >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    public int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public void close() {
        encoder.close();
    }
}
