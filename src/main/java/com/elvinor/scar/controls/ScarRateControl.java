/*
 * Shows a seek bar with a label beside it; initRate maps a 0-100 rate onto the scale's maximum and
 * getConvertedRate maps it back. Example: initRate(50, 2) sets max 20 and progress round(10.0) =
 * 10, shown "10/20"; getConvertedRate gives 50. Rounding both ways can shift a rate: initRate(33,
 * 1) gives progress 3, which converts back to 30.
 */
package com.elvinor.scar.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvinor.scar.controls.events.OnCompleteUpdateData;

/**
 * A rating on the template's scale: 1 for 1-10, 2 for 1-20, 3 for 1-100, 4 for five stars. The
 * rate is kept on 0-100 (initRate, getConvertedRate); 0 means no rating.
 */
public class ScarRateControl extends LinearLayout {
    private final SeekBar bar;
    private final TextView label;
    /**
     * Stays 100 until initRate, and any ratingType other than 1, 2 or 4 keeps 100.
     */
    private int max = 100;
    private boolean stars;
    private OnCompleteUpdateData onChangedRate;

    public ScarRateControl(Context context) {
        this(context, null);
    }

    public ScarRateControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        bar = new SeekBar(context);
        label = new TextView(context);
        label.setMinEms(3);
        addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(label);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showValue();
                // Only user drags notify; progress set by initRate does not.
                if (fromUser && onChangedRate != null) {
                    onChangedRate.finished();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void initRate(int rate, int ratingType) {
        stars = ratingType == 4;
        max = ratingType == 1 ? 10 : ratingType == 2 ? 20 : stars ? 5 : 100;
        bar.setMax(max);
        bar.setProgress(Math.round(rate * max / 100f));
        showValue();
    }

    private void showValue() {
        int value = bar.getProgress();
        // Progress 0 shows a dash, as no rating.
        label.setText(value == 0 ? "-" : stars ? value + " ★" : value + "/" + max);
    }

    /** The rate back on 0-100. */
    public long getConvertedRate() {
        // 100.0 forces floating division; example: progress 4 of 5 stars gives 80.
        return Math.round(bar.getProgress() * 100.0 / max);
    }

    public void setOnChangedRate(OnCompleteUpdateData onChangedRate) {
        this.onChangedRate = onChangedRate;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        bar.setEnabled(enabled);
    }
}
