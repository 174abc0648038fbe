/*
 * Shows a label followed by the remaining whole seconds on each tick, and the label followed by 0
 * when time is up, then calls the finish listener if one is set.
 */
package com.app.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down in a TextView as "label seconds" and tells the listener when the time is up.
 */
public class TextCountDownTimer extends CountDownTimer {

    public interface OnFinishListener {
        void setfinish();
    }

    private final TextView textView;
    private String label = "";
    private OnFinishListener listener = null;

    public TextCountDownTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up, so 2001 ms left shows 3 and 1000 ms shows 1. The 0 appears only from
        // onFinish.
        textView.setText(label + " " + (millisUntilFinished + 999) / 1000);
    }

    @Override
    public void onFinish() {
        textView.setText(label + " 0");
        if (listener != null) {
            listener.setfinish();
        }
    }
}
