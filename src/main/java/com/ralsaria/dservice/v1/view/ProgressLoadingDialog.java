/*
 * A dialog showing a title, a progress bar with a percent label, and a cancel button. The
 * constructor inflates the layout and looks up every view, so the setters work right after
 * construction. The cancel button forwards to the listener's onNegtiveClick if one has been set.
 */
package com.ralsaria.dservice.v1.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsaria.dservice.v1.R;

/**
 * 带标题、进度条和取消按钮的进度对话框
 */
public class ProgressLoadingDialog extends Dialog {

    private TextView titleTv;
    private ProgressBar progressBar;
    private TextView percentTv;
    private OnClickBottomListener onClickBottomListener;

    public ProgressLoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_progress_loading);
        titleTv = findViewById(R.id.progress_title);
        progressBar = findViewById(R.id.progress_bar);
        percentTv = findViewById(R.id.progress_percent);
        findViewById(R.id.progress_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the click does nothing; this dialog never calls
                // onPositiveClick.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
    }

    public void setAPKTitle() {
        titleTv.setText(R.string.progress_apk_title);
    }

    public void setTTSTitle(String title) {
        titleTv.setText(title);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // The value is shown as given, so 40 becomes 40%; nothing clamps it to the bar's range.
        percentTv.setText(progress + "%");
    }

    public void setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
    }

    public interface OnClickBottomListener {

        void onPositiveClick(String path, String passwd, String key, String userCode);

        void onNegtiveClick();
    }
}
