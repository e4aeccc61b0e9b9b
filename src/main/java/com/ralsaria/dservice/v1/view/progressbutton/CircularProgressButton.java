/*
 * Button whose text and background colour reflect the last value passed to setProgress, starting
 * in the idle state.
 */
package com.ralsaria.dservice.v1.view.progressbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralsaria.dservice.v1.R;

/**
 * 以文字和颜色显示状态的按钮：0 空闲，1-99 进行中，100 完成，-1 失败
 */
public class CircularProgressButton extends Button {

    private final CharSequence idleText;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the text from the layout so that progress 0 can restore it later.
        idleText = getText();
        setProgress(0);
    }

    public void setProgress(int progress) {
        if (progress == 0) {
            setText(idleText);
            setBackgroundColor(0xFF1976D2);
        } else if (progress == -1) {
            setText(R.string.button_failed);
            setBackgroundColor(0xFFD32F2F);
        } else if (progress >= 100) {
            setText(R.string.button_done);
            setBackgroundColor(0xFF388E3C);
        } else {
            setText(progress + "%");
            setBackgroundColor(0xFF757575);
        }
    }
}
