/*
 * Stand-in for the tick seek bar com.warkiz.widget.IndicatorSeekBar: no served version has the API
 * the app calls. A platform SeekBar with one tick per label, each label shown under its tick; it
 * starts on the last tick.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Reports the thumb's tick index from a platform SeekBar as progress, progressFloat and section,
 * and reads no XML attributes beyond those LinearLayout takes; the library's view draws its own
 * ticks, reads its own attributes such as the tick count, and reports progress between its min and
 * max.
 */
public class IndicatorSeekBar extends LinearLayout {

    private final SeekBar seekBar;
    private final LinearLayout labels;
    private String[] texts;
    private int tick = -1;
    private OnSeekBarChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        seekBar = new SeekBar(context);
        labels = new LinearLayout(context);
        addView(seekBar);
        addView(labels);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener == null) return;
                listener.onProgressChanged(IndicatorSeekBar.this, progress, progress, fromUser);
                if (progress != tick) {
                    tick = progress;
                    listener.onSectionChanged(IndicatorSeekBar.this, progress, texts[progress], fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this, getThumbPosOnTick());
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setTextArray(String[] array) {
        boolean first = texts == null;
        texts = array;
        labels.removeAllViews();
        for (String text : array) {
            TextView label = new TextView(getContext());
            label.setText(text);
            label.setGravity(Gravity.CENTER);
            labels.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        seekBar.setMax(array.length - 1);
        if (first) seekBar.setProgress(array.length - 1);
        tick = seekBar.getProgress();
    }

    public int getThumbPosOnTick() {
        return seekBar.getProgress();
    }

    public void setOnSeekChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);
        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch);
        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);
        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }
}
