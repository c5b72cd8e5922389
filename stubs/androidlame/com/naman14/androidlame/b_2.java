package com.naman14.androidlame;

/**
 * Stand-in for the AndroidLame library's encoder builder (no registry here serves it); it builds
 * an {@link AndroidLame} that encodes through de.sciss:jump3r, a Java port of LAME.
 *
 * The short names are read from RecordService's calls, in its order and with its values:
 * b(44100) input sample rate, d(1) channel count (mono), c(bitrate) bitrate in kbps (CBR),
 * e(44100) output sample rate, a(bitrate) mean bitrate in kbps for ABR, and a() builds. As in
 * LAME, the mean bitrate counts only in ABR mode, which nothing switches on, so the encoder
 * stays CBR at the c() bitrate.
 */
public class b_2 {
    int inSampleRate = 44100;
    int channels = 2;
    int bitrate = 128;
    int outSampleRate = 0;
    int abrMeanBitrate = 128;

    public b_2 b(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    public b_2 d(int channels) {
        this.channels = channels;
        return this;
    }

    public b_2 c(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public b_2 e(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    public b_2 a(int abrMeanBitrate) {
        this.abrMeanBitrate = abrMeanBitrate;
        return this;
    }

    public AndroidLame a() {
        return new AndroidLame(this);
    }
}
