/*
 * Seek bar whose progress runs in units of progressScale per step, so that setSteps(n) gives a
 * range of 0 to (n-1)*100. On release it snaps to the nearest step, animates the thumb there and
 * reports the step index to an optional listener. setSteps must run before the first touch ends,
 * because the snap divides by (int) stepSize, which is zero until then.
 */
package com.daltano.app.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

public class DiscreteSeekBar extends AppCompatSeekBar {
    /**
     * Gives 100 progress units between neighbouring steps. The reported step is the snapped
     * progress divided by this value.
     */
    private static int progressScale = 100;
    private static String progressProperty = "progress";
    private int steps = 0;
    private float stepSize = 0.0f;
    /**
     * Progress when the touch began. A tap makes the bar jump straight to the tap point, so this
     * is the start value for animating a tap.
     */
    private int progressAtTouch = 0;
    /**
     * Counts user-driven progress changes within one touch and is reset on release. More than one
     * change is treated as a drag.
     */
    private int changeCount = 0;

    private ProgressListener2 listener;

    public DiscreteSeekBar(Context context) {
        super(context);
        initialize();
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        this.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                progressAtTouch = bar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    changeCount = changeCount + 1;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                int progress = bar.getProgress();
                int seekToValue = 0;
                // snap to the nearest step
                if (progress % stepSize >= (stepSize / 2.0f)) {
                    // Example with 5 steps (stepSize 100): progress 260 has remainder 60, which is
                    // at least 50, so it rounds up to (2 + 1) * 100 = 300. Progress 240 has
                    // remainder 40, so it rounds down to 200.
                    seekToValue = (int)((progress / (int) stepSize + 1) * stepSize);
                } else {
                    seekToValue = (int)((progress / (int) stepSize) * stepSize);
                }

                ObjectAnimator animator = null;
                // For a drag, the thumb animates from where it was released. For a tap, it
                // animates from where it was before the touch, so it visibly slides to the snapped
                // step.
                if (changeCount > 1) { //progress has been changed by dragging the thumb
                    animator = ObjectAnimator.ofInt(bar, progressProperty, (int) progress, (int)seekToValue);
                } else { //progress has been changed by clicking on the progress track
                    animator = ObjectAnimator.ofInt(bar, progressProperty, (int) progressAtTouch, (int)seekToValue);
                }

                animator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
                changeCount = 0;
                if (listener != null) {
                    // Called right away with the target step, not after the animation. For
                    // example, 300 / 100 gives step 3.
                    listener.onValueChanged(seekToValue / progressScale);
                }
            }
        });
    }

    /**
     * At least 2 steps. For example, 5 steps gives max 400 and stepSize 400 / 4 = 100, so stepSize
     * always equals progressScale after this call.
     */
    public final void setSteps(int stepsParam) {
        if (stepsParam < 2) {
            this.steps = 2;
        } else {
            this.steps = stepsParam;
        }
        this.setMax((this.steps - 1) * progressScale);
        stepSize = this.getMax() / (this.steps - 1);
    }

    public final void setOnValueChangedListener(ProgressListener2 listener) {
        this.listener = listener;
    }

    public final void setStep(int step) {
        // Moves directly without animating and without notifying the listener. Step 3 becomes
        // progress 300.
        this.setProgress(step * (int)stepSize);
    }

    public interface ProgressListener2 {
        void onValueChanged(int steps);
    }

}
