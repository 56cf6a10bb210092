/*
 * Slider built from two layered views inflated from custom_slider: a DiscreteSliderBackdrop that
 * draws the track and one dot per step, and a DiscreteSeekBar that the user drags. Attributes are
 * read once and pushed into both children. Both get the same step count and 32dp side padding, so
 * the snap points line up with the dots. A released touch flows from the seek bar to the outer
 * listener and then into setValue, which clamps the value and moves the thumb.
 */
package com.daltano.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.daltano.app.familyhawkutil.ViewUtils;
import com.vehicle.app.vd.R;

public class DiscreteSlider extends FrameLayout {
    private int steps;
    private float dotRadius;
    private int value;
    private float trackHeight;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private Drawable thumbDrawable;
    private Drawable progressDrawable;
    private int paddingLeft = ViewUtils.dpToPx(32.0F);
    private int paddingRight = ViewUtils.dpToPx(32.0F);

    private DiscreteSliderBackdrop backdrop;
    private DiscreteSeekBar seekBar;

    private DiscreteSeekBar.ProgressListener2 listener;

    public DiscreteSlider(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public DiscreteSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DiscreteSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Order matters here: seekBar.setSteps must run before setValue, because setStep multiplies by
     * stepSize, which is zero until setSteps has run. The inflated layout must contain both ids,
     * or the later calls throw NullPointerException.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes of R.styleable.DiscreteSlider. Defaults are 5 steps, value 0, and
        // gray colors.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiscreteSlider);
        // Default dimensions are raw pixels, not dp, because getDimension returns the default
        // unconverted.
        try {
            steps = a.getInteger(R.styleable.DiscreteSlider_tickMarkCount, 5);
            dotRadius = a.getDimension(R.styleable.DiscreteSlider_tickMarkRadius, 8.0f);
            value = a.getInteger(R.styleable.DiscreteSlider_position, 0);
            trackHeight = a.getDimension(R.styleable.DiscreteSlider_horizontalBarThickness, 4.0f);
            fillColor = a.getColor(R.styleable.DiscreteSlider_backdropFillColor, Color.GRAY);
            strokeColor = a.getColor(R.styleable.DiscreteSlider_backdropStrokeColor, Color.GRAY);
            strokeWidth = a.getDimension(R.styleable.DiscreteSlider_backdropStrokeWidth, 1.0f);
            thumbDrawable = a.getDrawable(R.styleable.DiscreteSlider_thumb);
            progressDrawable = a.getDrawable(R.styleable.DiscreteSlider_progressDrawable);
        } finally {
            a.recycle();
        }

        View inflated = inflate(context, R.layout.custom_slider, this);
        backdrop = inflated.findViewById(R.id.discrete_slider_backdrop);
        seekBar = inflated.findViewById(R.id.discrete_seek_bar);

        // The step count here is not clamped. A count below 2 makes both children use 2, but
        // setValue clamps against the raw count, for example steps = 1 pins the value to 0.
        backdrop.setSteps(steps);
        backdrop.invalidate();
        seekBar.setSteps(steps);
        seekBar.invalidate();
        backdrop.setDotRadius(dotRadius);
        backdrop.invalidate();
        backdrop.setTrackHeight(trackHeight);
        backdrop.invalidate();
        backdrop.setFillColor(fillColor);
        backdrop.invalidate();
        backdrop.setStrokeColor(strokeColor);
        backdrop.invalidate();
        backdrop.setStrokeWidth(strokeWidth);
        backdrop.invalidate();
        this.setValue(value);

        if (thumbDrawable != null) {
            seekBar.setThumb(thumbDrawable);
            seekBar.invalidate();
        }

        if (progressDrawable != null) {
            seekBar.setProgressDrawable(progressDrawable);
            seekBar.invalidate();
        }
        // Matches the backdrop's 32dp side padding, so the seek bar's track spans exactly from the
        // first dot to the last.
        seekBar.setPadding(paddingLeft, 0, paddingRight, 0);

        // The outer listener runs before setValue, so getValue inside that callback still returns
        // the previous step. setValue then sets the seek bar's progress to the step position
        // directly, alongside the snap animation the seek bar has just started.
        seekBar.setOnValueChangedListener(new DiscreteSeekBar.ProgressListener2() {
            @Override
            public void onValueChanged(int step) {
                if (listener != null) {
                    listener.onValueChanged(step);
                }
                setValue(step);
            }
        });
    }

    public final void setOnValueChangedListener(DiscreteSeekBar.ProgressListener2 listener) {
        this.listener = listener;
    }

    public final int getSteps() { return this.steps; }

    public final float getDotRadius() {
        return dotRadius;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Clamps to 0..steps-1. With 5 steps, -1 becomes 0 and 7 becomes 4. The seek bar is then moved
     * without notifying any listener.
     */
    public final void setValue(int value) {
        if (value < 0) {
            this.value = 0;
        } else if (value > steps - 1) {
            this.value = steps - 1;
        } else {
            this.value = value;
        }
        seekBar.setStep(this.value);
    }
}
