/*
 * Maps the seek bar's integer progress onto a float range, -12 to 12 unless the maxValue and
 * minValue XML attributes override it; getValue and setValue convert linearly between the two.
 */
package com.soltara.voicechanger.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import resources.Attrs;

public class FloatSeekBar extends androidx.appcompat.widget.AppCompatSeekBar {

    private float maxValue = 12;
    private float minValue = -12;


    private void readAttributes(AttributeSet attrs) {
        try {
            TypedArray a = getContext().obtainStyledAttributes(attrs, Attrs.FloatSeekBar);
            int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; ++i) {
                int attr = a.getIndex(i);
                if (attr == Attrs.FloatSeekBar_maxValue) {
                    maxValue = a.getFloat(attr, 0.5f);
                } else if (attr == Attrs.FloatSeekBar_minValue) {
                    minValue = a.getFloat(attr, 0);
                }
            }
            a.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public FloatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);

    }

    /**
     * With range -12 to 12, max 100 and progress 75: 24 * 0.75 - 12 = 6.
     */
    public float getValue() {
        float difference = (maxValue - minValue);
        float progress = (float) getProgress() / (float) getMax();
        return difference * progress + minValue;
    }

    public void setValue(float value) {
        // Inverse of getValue, truncated toward zero: value 6 gives 100 * (18 / 24) = 75.
        setProgress((int) (getMax() * ((value - minValue) / (maxValue - minValue))));
    }

}
