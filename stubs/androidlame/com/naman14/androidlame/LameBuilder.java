package com.naman14.androidlame;

/**
 * Stand-in for the AndroidLame library's encoder builder (no registry here serves it); it builds
 * an {@link AndroidLame} that encodes through de.sciss:jump3r, a Java port of LAME.
 * As in LAME, the mean bitrate counts only in ABR mode, which nothing switches on, so the encoder
 * stays CBR at the setOutBitrate bitrate (kbps).
 */
public class LameBuilder {
    int inSampleRate = 44100;
    int channels = 2;
    int bitrate = 128;
    int outSampleRate = 0;
    int abrMeanBitrate = 128;

    public LameBuilder setInSampleRate(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    public LameBuilder setOutChannels(int channels) {
        this.channels = channels;
        return this;
    }

    public LameBuilder setOutBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public LameBuilder setOutSampleRate(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    public LameBuilder setAbrMeanBitrate(int abrMeanBitrate) {
        this.abrMeanBitrate = abrMeanBitrate;
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
