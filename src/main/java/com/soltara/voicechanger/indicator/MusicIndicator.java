/*
 * Draws a row of vertical bars whose heights animate forever. Each layout pass turns the measured
 * height into a list of step heights, and startAnimators gives every bar its own repeating
 * ValueAnimator over a shuffled order of those heights. Every animation frame invalidates the
 * view, and onDraw reads the animators' current values to size the bars. Attributes are read once
 * in the constructor; the setters only change fields, which take effect at the next layout or
 * draw.
 */
package com.soltara.voicechanger.indicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import resources.Attrs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicIndicator extends View {

    /**
     * One ValueAnimator per bar, in bar order; drawBars reads bar i from index i.
     */
    private List animators;
    private Paint paint;
    private int measuredHeight;
    private int measuredWidth;
    private int musicBarStepNum = 10;
    private int duration = 3000;
    private int musicBarNum = 3;
    private int musicBarColor = Color.BLACK;

    public MusicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, Attrs.MusicIndicator, 0, 0);
        try {
            musicBarNum = ta.getInt(Attrs.MusicIndicator_musicBarNum, 3);
            musicBarStepNum = ta.getInt(Attrs.MusicIndicator_musicBarStepNum, 10);
            duration = ta.getInt(Attrs.MusicIndicator_duration, 3000);
            musicBarColor = ta.getColor(Attrs.MusicIndicator_musicBarColor, Color.BLACK);
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint on each draw picks up the current color, so setMusicBarColor shows on the
        // next draw.
        paint = new Paint();
        paint.setColor(musicBarColor);
        drawBars(canvas, musicBarNum);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so each pass replaces all animators with new ones built from
        // the latest measured height.
        List va_values = createStepValues(musicBarStepNum, measuredHeight);
        startAnimators(va_values, musicBarNum);

    }

    /** A detached indicator stops its animators; attached again, its next layout starts new ones. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimators();
    }

    private void cancelAnimators() {
        if (animators != null) {
            for (Object animator : animators) {
                ((ValueAnimator) animator).cancel();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are stored whatever the measure mode; createStepValues uses the height.
        this.measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void startAnimators(List va_values, int musicBarNum) {
        // The previous layout's animators are cancelled before they are replaced.
        cancelAnimators();
        animators = new ArrayList();

        for (int i = 0; i < musicBarNum; i++) {
            // The same list is shuffled in place for each bar, giving each bar its own order of
            // heights.
            Collections.shuffle(va_values);
            // Making the last value equal the first lets each repeat start where the previous one
            // ended, so the bar does not jump.
            va_values.set(va_values.size() - 1, va_values.get(0));

            float[] values = new float[va_values.size()];
            int j = 0;
            for (Object o : va_values) {
                Float val = (o == null ? Float.NaN : (Float) o);
                values[j++] = val;
            }
            ValueAnimator animator = new ValueAnimator();
            animator = ValueAnimator.ofFloat(values);
            animator.setDuration(duration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame of every bar's animator triggers a redraw of the whole view.
                    invalidate();
                }
            });
            animator.start();
            animators.add(animator);
        }
    }

    private List createStepValues(int stepNum, int measuredHeight) {

        List values = new ArrayList();
        // Integer division happens before the conversion: height 95 and 10 steps give 9, so the
        // values are 9, 18, ... 90; stepNum must be at least 1.
        double stepHeight = measuredHeight / stepNum;
        for (int i = 1; i <= stepNum; i++) {
            values.add((float) (i * stepHeight));
        }
        // The top step is replaced by the lowest, so with the numbers above the list runs 9 to 81
        // and ends with 9, and the full height is never reached.
        values.set(values.size() - 1, values.get(0));

        return values;
    }

    private void drawBars(Canvas canvas, int barNum) {
        // Bars share 80% of the width and the barNum - 1 gaps share the rest: width 300 and 3 bars
        // give bar width 80 and step 110, so bars span 0-80, 110-190 and 220-300.
        double spaceWidth = 0.2 * canvas.getWidth();
        double barWidth = 0.8 * canvas.getWidth() / barNum;
        double step = barWidth + spaceWidth / (barNum - 1);

        for (int i = 0; i < barNum - 1; i++) {
            float value = (float) ((ValueAnimator) animators.get(i)).getAnimatedValue();
            // Each rectangle runs from the animated height above the bottom edge down to the
            // bottom, so bars grow upward.
            canvas.drawRect((float) (i * step), canvas.getHeight() - value, (float) (i * step + barWidth), canvas.getHeight(), paint);

            // the loop stops one short, so the last bar is drawn together with the one before it
            if (i == barNum - 2) {
                value = (float) ((ValueAnimator) animators.get(i + 1)).getAnimatedValue();
                canvas.drawRect((float) ((i + 1) * step), canvas.getHeight() - value, (float) ((i + 1) * step + barWidth), canvas.getHeight(), paint);
            }
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMusicBarColor(int musicBarColor) {
        this.musicBarColor = musicBarColor;
    }

    public void setMusicBarNum(int musicBarNum) {
        this.musicBarNum = musicBarNum;
    }

    public void setMusicBarStepNum(int musicBarStepNum) {
        this.musicBarStepNum = musicBarStepNum;
    }
}
