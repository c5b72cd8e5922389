/*
 * Pairs each custom view's attribute array with the index constants used to read that array back.
 */
package resources;

import com.velradex.funny.voice.changer.R;

/** Styleable ids of the custom views (res/values/attrs.xml), pointing at the generated R. */
public final class Attrs {

    /**
     * FloatSeekBar is the array handed to obtainStyledAttributes; FloatSeekBar_maxValue and
     * FloatSeekBar_minValue are positions in the TypedArray that call returns.
     */
    public static final int[] FloatSeekBar = R.styleable.FloatSeekBar;
    public static final int FloatSeekBar_maxValue = R.styleable.FloatSeekBar_maxValue;
    public static final int FloatSeekBar_minValue = R.styleable.FloatSeekBar_minValue;

    /**
     * MusicIndicator follows the same pattern, with four attributes.
     */
    public static final int[] MusicIndicator = R.styleable.MusicIndicator;
    public static final int MusicIndicator_duration = R.styleable.MusicIndicator_duration;
    public static final int MusicIndicator_musicBarColor = R.styleable.MusicIndicator_musicBarColor;
    public static final int MusicIndicator_musicBarNum = R.styleable.MusicIndicator_musicBarNum;
    public static final int MusicIndicator_musicBarStepNum = R.styleable.MusicIndicator_musicBarStepNum;

    private Attrs() {
    }
}
